package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.AppResources;

/**
 * The {@link TrainInformationView} extends {@link LinearLayout}.
 * It shows the vehicle information and specifications of a train.
 */
public final class TrainInformationView extends LinearLayout {

    public ImageView locomotiveImage;

    public LinearLayout uicLayout;
    public TextView    uic;

    public LinearLayout generalInfoLayout;
    public TextView     manufacturer;
    public TextView     manufacturing;
    public TextView     manufactured;
    public TextView     wheelbaseSystem;
    public TextView     track;
    public TextView     maxSpeed;

    public LinearLayout specificationsLayout;
    public TextView     bumperLength;
    public TextView     height;
    public TextView     width;
    public TextView     pivotDistance;
    public TextView     wheelbaseWithinBogie;
    public TextView     wheelbase;
    public TextView     weight;
    public TextView     powerTransmission;
    public TextView     performance;

    public LinearLayout motorCarLayout;
    public TextView     engineType;
    public TextView     wheelDiameter;
    public TextView     seats;
    public TextView     classes;
    public TextView     mode;

    public String manufacturerText;
    public String manufacturingText;
    public String manufacturedText;
    public String wheelbaseSystemText;
    public String trackText;
    public String maxSpeedText;

    public String lengthText;
    public String heightText;
    public String widthText;
    public String pivotDistanceText;
    public String wheelbaseWithinBogieText;
    public String wheelbaseText;
    public String weightText;
    public String powerTransmissionText;
    public String performanceText;

    public String engineTypeText;
    public String wheelDiameterText;
    public String seatsText;
    public String classesText;
    public String modeText;


    /**
     * Looks up every value view and builds each label text once, so callers can pass them straight
     * to setRow.
     */
    public TrainInformationView(Context context) {
        super(context);

        final Resources resources = getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.Layouts.train_information, this, true);

        setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_white));

        locomotiveImage = (ImageView) findViewById(AppResources.Ids.locomotive_image);

        uicLayout = (LinearLayout) findViewById(AppResources.Ids.uic_layout);
        generalInfoLayout = (LinearLayout) findViewById(AppResources.Ids.general_info_layout);
        specificationsLayout = (LinearLayout) findViewById(AppResources.Ids.specifications_layout);
        motorCarLayout = (LinearLayout) findViewById(AppResources.Ids.motor_car_layout);

        uic = (TextView) findViewById(AppResources.Ids.uic);

        // manufacturer -> manufacturing -> manufactured -> wheelbase system -> track
        // -> max speed

        manufacturer = (TextView) findViewById(AppResources.Ids.manufacturer);
        manufacturing = (TextView) findViewById(AppResources.Ids.manufacturing);
        manufactured = (TextView) findViewById(AppResources.Ids.manufactured);
        wheelbaseSystem = (TextView) findViewById(AppResources.Ids.wheelbase_system);
        track = (TextView) findViewById(AppResources.Ids.track);
        maxSpeed = (TextView) findViewById(AppResources.Ids.max_speed);

        // bumper length -> height -> width -> pivot distance -> wheelbase within bogie
        // -> wheelbase -> weight -> power transmission -> performance

        bumperLength = (TextView) findViewById(AppResources.Ids.bumper_length);
        height = (TextView) findViewById(AppResources.Ids.height);
        width = (TextView) findViewById(AppResources.Ids.width);
        pivotDistance = (TextView) findViewById(AppResources.Ids.pivot_distance);
        wheelbaseWithinBogie = (TextView) findViewById(AppResources.Ids.wheelbase_within_bogie);
        wheelbase = (TextView) findViewById(AppResources.Ids.wheelbase);
        weight = (TextView) findViewById(AppResources.Ids.weight);
        powerTransmission = (TextView) findViewById(AppResources.Ids.power_transmission);
        performance = (TextView) findViewById(AppResources.Ids.performance);

        // engine type -> wheel diameter -> seats -> classes -> mode

        engineType = (TextView) findViewById(AppResources.Ids.engine_type);
        wheelDiameter = (TextView) findViewById(AppResources.Ids.wheel_diameter);
        seats = (TextView) findViewById(AppResources.Ids.seats);
        classes = (TextView) findViewById(AppResources.Ids.classes);
        mode = (TextView) findViewById(AppResources.Ids.mode);

        // Every label gets a trailing space, so prefix + value reads "label value" without callers
        // adding a separator.
        manufacturerText = resources.getString(AppResources.Strings.manufacturer) + " ";
        manufacturingText = resources.getString(AppResources.Strings.manufacturing) + " ";
        manufacturedText = resources.getString(AppResources.Strings.manufactured) + " ";
        wheelbaseSystemText = resources.getString(AppResources.Strings.wheelbase_system) + " ";
        trackText = resources.getString(AppResources.Strings.track) + " ";
        maxSpeedText = resources.getString(AppResources.Strings.max_speed_with_colon) + " ";

        lengthText = resources.getString(AppResources.Strings.length_with_colon) + " ";
        heightText = resources.getString(AppResources.Strings.height_with_colon) + " ";
        widthText = resources.getString(AppResources.Strings.width_with_colon) + " ";
        pivotDistanceText = resources.getString(AppResources.Strings.pivotDistance) + " ";
        wheelbaseWithinBogieText = resources.getString(AppResources.Strings.wheelbase_within_bogie) + " ";
        wheelbaseText = resources.getString(AppResources.Strings.wheelbase) + " ";
        weightText = resources.getString(AppResources.Strings.weight) + " ";
        powerTransmissionText = resources.getString(AppResources.Strings.power_transmission) + " ";
        performanceText = resources.getString(AppResources.Strings.performance) + " ";

        engineTypeText = resources.getString(AppResources.Strings.engine_type_with_colon) + " ";
        wheelDiameterText = resources.getString(AppResources.Strings.wheel_diameter) + " ";
        seatsText = resources.getString(AppResources.Strings.number_of_seats) + " ";
        classesText = resources.getString(AppResources.Strings.classes_with_colon) + " ";
        modeText = resources.getString(AppResources.Strings.mode_with_colon) + " ";

        // Fills the parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows or hides a label row together with its value view. A null or empty number hides both.
     * Otherwise the value reads prefix + number + postfix, e.g. "Max speed: " + "120" + " km/h". A
     * null prefix or postfix would be printed as the text "null".
     */
    public static void setRow(LinearLayout row, TextView value, String prefix, String number, String postfix) {
        if (number == null || number.equals("")) {
            row.setVisibility(GONE);
            value.setVisibility(GONE);
        } else {
            row.setVisibility(VISIBLE);
            value.setVisibility(VISIBLE);
            value.setText(prefix + number + postfix);
        }
    }

    /**
     * Integer variant: 0 counts as missing like null, so a real zero value is never shown. The
     * null check comes first, so unboxing for the 0 comparison cannot throw. Passing a bare null
     * literal as number will not compile, because it matches both overloads.
     */
    public static void setRow(LinearLayout row, TextView value, String prefix, Integer number, String postfix) {
        if (number == null || number == 0) {
            row.setVisibility(GONE);
            value.setVisibility(GONE);
        } else {
            row.setVisibility(VISIBLE);
            value.setVisibility(VISIBLE);
            value.setText(prefix + number + postfix);
        }
    }

}
