/*
 * Gathers the views and localized label prefixes for a vehicle detail screen. The screen is
 * grouped into UIC, general information, specifications and motor-car sections. The constructor
 * inflates the layout, looks up every container and value view into public fields, and builds each
 * label prefix from a string resource plus a trailing space. The static setRow helpers join a
 * prefix, a value and a suffix into a value view, then show or hide that view together with a
 * container depending on whether the value is present.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;

/**
 * The {@link TrainInformationView} extends {@link LinearLayout}.
 * It shows the vehicle information and specifications of a train.
 */
public final class TrainInformationView extends LinearLayout {

    public ImageView locomotiveImage;

    /**
     * Containers whose visibility setRow can switch together with a value view.
     */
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

    /**
     * Label prefixes built once in the constructor. Each ends with a space, so a value can be
     * appended directly: a prefix "P ", value "120" and suffix " km/h" give "P 120 km/h".
     */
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


    public TrainInformationView(Context context) {
        super(context);

        final Resources resources = getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must be attached to this view before the findViewById calls below, because
        // those calls search only this view's children.
        inflater.inflate(R.layout.train_information, this, true);

        setBackgroundColor(context.getResources().getColor(R.color.c_white));

        locomotiveImage = (ImageView) findViewById(R.id.locomotive_image);

        uicLayout = (LinearLayout) findViewById(R.id.uic_layout);
        generalInfoLayout = (LinearLayout) findViewById(R.id.general_info_layout);
        specificationsLayout = (LinearLayout) findViewById(R.id.specifications_layout);
        motorCarLayout = (LinearLayout) findViewById(R.id.motor_car_layout);

        uic = (TextView) findViewById(R.id.uic);

        // manufacturer -> manufacturing -> manufactured -> wheelbase system -> track
        // -> max speed

        manufacturer = (TextView) findViewById(R.id.manufacturer);
        manufacturing = (TextView) findViewById(R.id.manufacturing);
        manufactured = (TextView) findViewById(R.id.manufactured);
        wheelbaseSystem = (TextView) findViewById(R.id.wheelbase_system);
        track = (TextView) findViewById(R.id.track);
        maxSpeed = (TextView) findViewById(R.id.max_speed);

        // bumper length -> height -> width -> pivot distance -> wheelbase within bogie
        // -> wheelbase -> weight -> power transmission -> performance

        bumperLength = (TextView) findViewById(R.id.bumper_length);
        height = (TextView) findViewById(R.id.height);
        width = (TextView) findViewById(R.id.width);
        pivotDistance = (TextView) findViewById(R.id.pivot_distance);
        wheelbaseWithinBogie = (TextView) findViewById(R.id.wheelbase_within_bogie);
        wheelbase = (TextView) findViewById(R.id.wheelbase);
        weight = (TextView) findViewById(R.id.weight);
        powerTransmission = (TextView) findViewById(R.id.power_transmission);
        performance = (TextView) findViewById(R.id.performance);

        // engine type -> wheel diameter -> seats -> classes -> mode

        engineType = (TextView) findViewById(R.id.engine_type);
        wheelDiameter = (TextView) findViewById(R.id.wheel_diameter);
        seats = (TextView) findViewById(R.id.seats);
        classes = (TextView) findViewById(R.id.classes);
        mode = (TextView) findViewById(R.id.mode);

        // Strings are resolved once here, so setRow calls only concatenate and never touch
        // resources.
        manufacturerText = resources.getString(R.string.manufacturer) + " ";
        manufacturingText = resources.getString(R.string.manufacturing) + " ";
        manufacturedText = resources.getString(R.string.manufactured) + " ";
        wheelbaseSystemText = resources.getString(R.string.wheelbase_system) + " ";
        trackText = resources.getString(R.string.track) + " ";
        maxSpeedText = resources.getString(R.string.max_speed_with_colon) + " ";

        lengthText = resources.getString(R.string.length_with_colon) + " ";
        heightText = resources.getString(R.string.height_with_colon) + " ";
        widthText = resources.getString(R.string.width_with_colon) + " ";
        pivotDistanceText = resources.getString(R.string.pivotDistance) + " ";
        wheelbaseWithinBogieText = resources.getString(R.string.wheelbase_within_bogie) + " ";
        wheelbaseText = resources.getString(R.string.wheelbase) + " ";
        weightText = resources.getString(R.string.weight) + " ";
        powerTransmissionText = resources.getString(R.string.power_transmission) + " ";
        performanceText = resources.getString(R.string.performance) + " ";

        engineTypeText = resources.getString(R.string.engine_type_with_colon) + " ";
        wheelDiameterText = resources.getString(R.string.wheel_diameter) + " ";
        seatsText = resources.getString(R.string.number_of_seats) + " ";
        classesText = resources.getString(R.string.classes_with_colon) + " ";
        modeText = resources.getString(R.string.mode_with_colon) + " ";

        // Fills the parent in both directions; this is set after inflation and replaces any params
        // the view had.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Text overload. It hides both the container and the value view when the text is null or
     * empty. Otherwise it shows both and writes prefix, value and postfix joined with no extra
     * separator: "X " + "3.2" + " m" gives "X 3.2 m". Prefix and postfix are concatenated as
     * given, so a null one prints as "null".
     */
    public static void setRow(LinearLayout row, TextView value, String prefix, String number, String postfix) {
        // Only the exact empty string counts as missing; a value made only of spaces is still
        // shown.
        if (number == null || number.equals("")) {
            row.setVisibility(GONE);
            value.setVisibility(GONE);
        } else {
            // Both branches set visibility explicitly, so a row hidden by an earlier call becomes
            // visible again once a value arrives.
            row.setVisibility(VISIBLE);
            value.setVisibility(VISIBLE);
            value.setText(prefix + number + postfix);
        }
    }

    /**
     * Integer overload. Zero is treated like null and hides the row, so a value of 0 is never
     * displayed. Any other number, including a negative one, is written as decimal text: 160 with
     * postfix " km/h" gives prefix + "160 km/h".
     */
    public static void setRow(LinearLayout row, TextView value, String prefix, Integer number, String postfix) {
        // The null check comes first, so unboxing for the comparison with 0 only happens on a
        // non-null Integer.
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
