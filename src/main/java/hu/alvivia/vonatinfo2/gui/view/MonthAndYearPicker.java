/*
 * Spinner-style DatePicker that hides the platform's internal "day" spinner, leaving month and
 * year, and lets callers enable or disable the year spinner.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

public class MonthAndYearPicker extends DatePicker {

    public MonthAndYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSpinnersShown(true);
        setCalendarViewShown(false);
        // The variable holds the id of the "day" spinner. getIdentifier returns 0 when the
        // platform has no such id, and findViewById may still return null, so both are checked
        // before hiding.
        int month_id = Resources.getSystem().getIdentifier("day", "id", "android");

        if (0 != month_id) {
            View month_picker = findViewById(month_id);
            if (null != month_picker) month_picker.setVisibility(View.GONE);
        }
    }

    public void setYearSpinnerEnabled(boolean enabled) {
        int year_id = Resources.getSystem().getIdentifier("year", "id", "android");

        if (0 != year_id) {
            View year_picker = findViewById(year_id);
            if (null != year_picker) year_picker.setEnabled(enabled);
        }
    }

}
