/*
 * Builds a collapsible date-and-time selector for route search from a date picker, a quarter-hour
 * time picker and an arriving/departing picker, all inflated from one layout. The constructor sets
 * the selectable date window from a stored advance-booking limit. It wires the expander to switch
 * between the full pickers and a one-line summary in dateText, and seeds both pickers from the
 * saved route-search state or from the current time. While collapsed, dateText shows the date
 * string and time text joined by updateDisplayText, which runs again on every collapse.
 */
package hu.alvivia.vonatinfo2.gui.view.mainTabRoute;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.gui.view.picker.ArrivingDepartingPicker;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.gui.view.picker.TimePicker;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePicker extends LinearLayout {

    public TextView dateText;

    /**
     * True while expandableLayout sits inside dateTimeParentLayout and the summary text is hidden;
     * setDateAndTimeExpanded changes only this flag, not the views.
     */
    public boolean expanded = false;
    LinearLayout dateTimeParentLayout;
    private Context context;
    private DatePicker datePicker;
    private TimePicker fromTimePicker;
    private ArrivingDepartingPicker arrivingDepartingPicker;

    private RelativeLayout expandableLayout;
    private LinearLayout expander;

    /**
     * The public two-argument constructor delegates here, and the byte parameter only makes the
     * signature distinct. Inflation must come first because every findViewById below looks inside
     * the inflated views.
     */
    private DateTimePicker(Context context, AttributeSet attrs, byte dummy) {
        super(context, attrs, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.date_time_picker, this);

        this.context = context;
        String maxDays = getBelfoldiMaxElovetelOdaNemBerlet();
        // An empty or "0" preference falls back to a 60-day window; any other text must parse as
        // an int, or Integer.parseInt throws NumberFormatException.
        if (maxDays.equals("") || Integer.parseInt(maxDays) == 0) {
            maxDays = "60";
        }

        dateTimeParentLayout = (LinearLayout) findViewById(R.id.idopont_parent_layout);
        expandableLayout = (RelativeLayout) findViewById(R.id.idopont_expandable_layout);
        dateText = (TextView) findViewById(R.id.date_text);

        expander = (LinearLayout) findViewById(R.id.idopont_expander);
        expander.setClickable(true);
        expander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    if (expanded) {
                        ViewAnimations.collapse(dateTimeParentLayout);
                        expanded = false;
                        dateText.setVisibility(VISIBLE);
                        updateDisplayText();
                    }

                    // Clearing the parent before re-adding expandableLayout at index 0 keeps that
                    // layout attached exactly once, whatever the parent held before.
                    dateTimeParentLayout.removeAllViews();
                    dateTimeParentLayout.addView(expandableLayout, 0);
                    ViewAnimations.expandAndScroll(dateTimeParentLayout, null);
                    expanded = true;
                    dateText.setVisibility(GONE);
                } else {
                    // Collapsing shows the summary again and rebuilds it, so it reflects whatever
                    // was picked while the pickers were open.
                    ViewAnimations.collapse(dateTimeParentLayout);
                    expanded = false;
                    dateText.setVisibility(VISIBLE);
                    updateDisplayText();
                }
            }
        });


        datePicker = (DatePicker) findViewById(R.id.picker_date);
        Calendar maxDate = DateUtils2.newBudapestCalendar();

        GregorianCalendar today = DateUtils2.newBudapestCalendar();
        // Calendar.set is lenient here, so an overflowing day rolls forward. On the 25th of a
        // 30-day month with a 60-day limit the day becomes 85, which lands in the month after
        // next.
        maxDate.set(maxDate.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(maxDays));
        datePicker.setMaxDateInMls(maxDate.getTime().getTime());
        // minDate is the same Calendar object as maxDate, so the maximum must be read into
        // milliseconds before this reset. The minimum is today minus 30 days, rolling back into an
        // earlier month when the day goes below 1.
        Calendar minDate = maxDate;
        minDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 30);
        datePicker.setMinDateInMls(minDate.getTime().getTime());
        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(long selectedDate) {

                Date d1 = new Date(selectedDate);
                Date d2 = new Date(System.currentTimeMillis());

                long daysBetween;
                // The earlier instant is passed first, so daysBetween always gets a start that
                // comes before its end, whichever direction the selection lies.
                if ( selectedDate >= System.currentTimeMillis()) {   //if the selected date is in the future
                    daysBetween = DateUtils2.daysBetween(d2, d1);
                } else {
                    daysBetween = DateUtils2.daysBetween(d1, d2);
                }
                // A selected date a positive number of days away, in the past or the future,
                // starts at 00:00; otherwise the time picker takes the current time floored to a
                // quarter hour.
                if (daysBetween > 0 && fromTimePicker != null) {
                    fromTimePicker.setTime(0, 0);
                } else {
                    setTimePickerValue(System.currentTimeMillis());
                }
            }
        });

        fromTimePicker = (TimePicker) findViewById(R.id.time_picker_from);
        // The 15-minute interval matches the quarter-hour flooring done in setTimePickerValue.
        fromTimePicker.setTimePickerInterval(15);
        fromTimePicker.setName("idopont");

        arrivingDepartingPicker = (ArrivingDepartingPicker) findViewById(R.id.arriving_departing_picker);

        // expanded is still false at this point, so the pickers start open only when
        // RouteSearchLayout.simpleSearchEnabled is true and start collapsed otherwise.
        if (expanded || !RouteSearchLayout.simpleSearchEnabled) {
            dateTimeParentLayout.removeAllViews();
            expanded = false;
        } else {
            dateTimeParentLayout.removeAllViews();
            dateTimeParentLayout.addView(expandableLayout, 0);
            ViewAnimations.expandAndScroll(dateTimeParentLayout, null);
            expanded = true;
        }

        if (RouteSearchLayout.hasSavedState()) {
            Long dateTimeSaved = RouteSearchLayout.savedState.getLong(RouteSearchLayout.PREF_PREFIX + ".DATE");
            // A stored value of 0 counts as no date, so both pickers fall back to the current
            // time.
            if (Long.valueOf(0L).equals(dateTimeSaved)) {
                dateTimeSaved = new Date().getTime();
            }
            setTimePickerValue(dateTimeSaved);
            getDatePicker().setTimeInMillis(dateTimeSaved);

        } else {
            // Without saved state, both pickers start from the current instant read through a
            // Budapest calendar.
            Calendar cal = DateUtils2.newBudapestCalendar();
            cal.setTime(new Date());
            Long dateTimeSaved = cal.getTimeInMillis();
            setTimePickerValue(dateTimeSaved);
            getDatePicker().setTimeInMillis(dateTimeSaved);
        }

        updateDisplayText();
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, (byte) 0);
    }

    /**
     * Floors the minute of the given instant, read in Budapest time, to 0, 15, 30 or 45 and keeps
     * the hour: 14:37 becomes 14:30, and 09:14 becomes 09:00.
     */
    public void setTimePickerValue(long date) {
        Calendar cal = DateUtils2.newBudapestCalendar();
        cal.setTimeInMillis(date);
        int minute = cal.get(Calendar.MINUTE);
        int minuteValue = 0;
        if (minute >= 45) {
            minuteValue = 45;
        } else if (minute >= 30) {
            minuteValue = 30;
        } else if (minute >= 15) {
            minuteValue = 15;
        }
        fromTimePicker.setTime(cal.get(Calendar.HOUR_OF_DAY), minuteValue);
    }

    @SuppressLint("SetTextI18n")
    public final void updateDisplayText() {
        dateText.setText(datePicker.getTimeStr() + " " + fromTimePicker.getText());
    }

    /**
     * Reads the limit as a string from the "MY_PREFS_NAME" preferences in mode 0 (MODE_PRIVATE),
     * returning "60" when the key is absent.
     */
    public String getBelfoldiMaxElovetelOdaNemBerlet() {
        final String PREFS_NAME = "MY_PREFS_NAME";
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        final String BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET = "BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET";

        String belfoldiMaxElovetelOdaNemBerlet = settings.getString(BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET, "60");

        return belfoldiMaxElovetelOdaNemBerlet;
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public TimePicker getFromTimePicker() {
        return fromTimePicker;
    }

    public void setDateAndTimeExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public LinearLayout getIdopontParentLayout() {
        return dateTimeParentLayout;
    }

    public RelativeLayout getIdopontExpandableLayout() {
        return expandableLayout;
    }

    public LinearLayout getIdopontExpander() {
        return expander;
    }

    public ArrivingDepartingPicker getArrivingDepartingPicker() {
        return arrivingDepartingPicker;
    }
}
