/*
 * A date and time selector: it inflates its layout, limits the date picker to a window from two
 * days back to a configured number of days ahead, and steps the time picker by 15 minutes. A click
 * on the expander moves the expandable layout into the parent layout or collapses it, and
 * dateTimeExpanded tracks which. The starting value comes from RouteSearchLayout's saved state,
 * then from a time stored by Analytics2, and otherwise from the current time. refreshText writes
 * the summary into dateText.
 */
package hu.alvivia.vonatinfo2.gui.view.vasarlasTab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.MenupontHelper;
import hu.alvivia.vonatinfo2.util.PrefsStore;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.gui.view.picker.ArrivingDepartingPicker;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.gui.view.picker.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimePicker extends LinearLayout {


    /**
     * When true, locales other than Hungarian show the chosen time next to the date in the title.
     */
    private boolean showTimeInTitle = true;

    private Context context;
    private LinearLayout parentLayout;
    private RelativeLayout expandableLayout;
    private LinearLayout expander;
    private DatePicker datePicker;
    private TimePicker fromTimePicker;
    private ArrivingDepartingPicker arrivingDepartingPicker;
    public boolean dateTimeExpanded = false; // jelenleg time picker is fent van-e vagy sem
    public TextView dateText, timeText;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.date_time_picker, this);

        this.context = context;

        String maxNap = getMaxNap(); // hány napra lehet előre elővételt csinálni
        String maxNapDefault = "60";
        // An empty or zero value falls back to 60 days. A non-numeric value makes parseInt throw.
        if (maxNap.equals("") || Integer.parseInt(maxNap) == 0)
        {
            maxNap = maxNapDefault;
        }

        parentLayout = (LinearLayout) findViewById(R.id.idopont_parent_layout);
        expandableLayout = (RelativeLayout) findViewById(R.id.idopont_expandable_layout);
        dateText = (TextView) findViewById(R.id.date_text);
        timeText = (TextView) findViewById(R.id.time);

        expander = (LinearLayout) findViewById(R.id.idopont_expander);
        expander.setClickable(true);
        expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When collapsed, the parent is emptied and given the expandable layout, and the
                // date summary is hidden. When expanded, the parent collapses and the summary is
                // shown again and refreshed.
                if (!dateTimeExpanded) {
                    collapse();
                    parentLayout.removeAllViews();
                    parentLayout.addView(expandableLayout, 0);
                    ViewAnimations.expandAndScroll(parentLayout, null);
                    dateTimeExpanded = true;
                    dateText.setVisibility(GONE);
                } else {
                    ViewAnimations.collapse(parentLayout);
                    dateTimeExpanded = false;
                    dateText.setVisibility(VISIBLE);
                    refreshText();
                }
            }
        });

        datePicker = (DatePicker) findViewById(R.id.picker_date);

        Calendar max = DateUtils2.newBudapestCalendar();
        GregorianCalendar tod = DateUtils2.newBudapestCalendar();
        // The month and day come from today and the year from max. The day is pushed ahead by
        // maxNap, and the lenient calendar carries any overflow into later months: day 30 plus 60
        // lands about two months on. The time of day stays at the current time.
        max.set(max.get(Calendar.YEAR), tod.get(Calendar.MONTH), tod.get(Calendar.DATE)
                + Integer.parseInt(maxNap));
        datePicker.setMaxDateInMls(max.getTime().getTime());
        // min is the same Calendar object as max. The maximum's millisecond value has already been
        // passed on, so resetting the object to two days before today does not change it.
        Calendar min = max;
        min.set(tod.get(Calendar.YEAR), tod.get(Calendar.MONTH), tod.get(Calendar.DATE) - 2);
        datePicker.setMinDateInMls(min.getTime().getTime());

        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(long dateInMls) {
                Date date1 = new Date(dateInMls);
                Date date2 = new Date(System.currentTimeMillis());
                long daysDif;
                // daysDif is the day distance between the selected date and now, whichever of the
                // two comes first.
                if (dateInMls >= System.currentTimeMillis()) {
                    daysDif = DateUtils2.daysBetween(date2, date1);
                } else {
                    daysDif = DateUtils2.daysBetween(date1, date2);
                }
                // Another day starts the time at 00:00. The same day, or a time picker not yet
                // found, takes the current time, rounded by setTimePickerValue.
                if (daysDif > 0 && fromTimePicker != null) {
                    fromTimePicker.setTime(0, 0);
                } else {
                    setTimePickerValue(System.currentTimeMillis());
                }
            }
        });

        fromTimePicker = (TimePicker) findViewById(R.id.time_picker_from);
        // Minutes step by 15, which matches the quarter-hour rounding in setTimePickerValue.
        fromTimePicker.setTimePickerInterval(15);

        fromTimePicker.setName("idopont");


        arrivingDepartingPicker = (ArrivingDepartingPicker) findViewById(R.id.arriving_departing_picker);

        // dateTimeExpanded is still false here, so simple search alone decides whether the view
        // starts expanded or with an empty parent.
        if (!dateTimeExpanded && RouteSearchLayout.simpleSearchEnabled) {
            parentLayout.removeAllViews();
            parentLayout.addView(expandableLayout, 0);
            ViewAnimations.expandAndScroll(parentLayout, null);
            dateTimeExpanded = true;
        } else {
            parentLayout.removeAllViews();
            dateTimeExpanded = false;
        }

        // A saved date of 0 counts as not stored, so it falls through to Analytics2 or the current
        // time.
        boolean isStored = RouteSearchLayout.savedState != null && RouteSearchLayout.savedState.getLong(RouteSearchLayout.PREF_PREFIX + ".DATE") != 0;
        if (isStored) {

            long time = RouteSearchLayout.savedState.getLong(RouteSearchLayout.PREF_PREFIX + ".DATE");
            if (Long.valueOf(0).equals(time))
                time = (new Date()).getTime();
            setTimePickerValue(time);
            getDatePicker().setTimeInMillis(time);
        } else {
            if (Analytics2.hasStoredTime()) {
                setTimePickerValue(Analytics2.getStoredTime());
                getDatePicker().setTimeInMillis(Analytics2.getStoredTime());
            } else {
                @SuppressWarnings("deprecation")
                Calendar cal = DateUtils2.newBudapestCalendar();
                cal.setTime(new Date());
                long time = cal.getTimeInMillis();
                setTimePickerValue(time);
                getDatePicker().setTimeInMillis(time);
            }
        }
        refreshText();
    }

    public void setTimePickerValue(long t) {
        Calendar c = DateUtils2.newBudapestCalendar();
        c.setTimeInMillis(t);
        int minute = c.get(Calendar.MINUTE);
        // Only outside simple search, and without an Analytics2 time, the minute is rounded down
        // to a quarter hour: 37 becomes 30 and 52 becomes 45.
        if (!RouteSearchLayout.simpleSearchEnabled && !Analytics2.hasStoredTime()) {
            if (minute >= 45) {
                minute = 45;
            } else if (minute >= 30) {
                minute = 30;
            } else if (minute >= 15) {
                minute = 15;
            } else {
                minute = 0;
            }
        }
        fromTimePicker.setTime(c.get(Calendar.HOUR_OF_DAY), minute);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshText() {
        String currentLocale = VonatInfo.getLanguage2();
        // In Hungarian only the date is shown. Other locales append the time when
        // showTimeInTitle is set.
        if (currentLocale.equals("HU")) {
            dateText.setText(datePicker.getTimeStr());
        } else {
            dateText.setText(datePicker.getTimeStr() + (showTimeInTitle ? " " + fromTimePicker.getText() : ""));
        }
    }

    @SuppressLint("SetTextI18n")
    public final void refreshDateText() {
        String travelDate = getTravelDate();
        String dateTime = travelDate;
        // The month name may end in a dot, which becomes a dash before splitting. The result holds
        // the year first and the month name, with its leading space, second, so the day is dropped
        // from the text.
        String[] dateTimeArray = dateTime.replace(".", "-").split("-");
        String date = dateTimeArray[0];
        String time = dateTimeArray[1];
        dateText.setText(date + time);
    }

    private String getTravelDate() {
        long edDate = datePicker.getTimeInMillis();

        // Uses the default time zone and locale, not the Budapest calendar used elsewhere. The day
        // is the day of the month plus one.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(edDate);
        int year = c.get(Calendar.YEAR);
        String month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int day = c.get(Calendar.DAY_OF_MONTH) + 1;
        String returnDate = year + "- " + month + "-" + day;
        return returnDate;
    }


    /**
     * Does nothing unless expanded, so calling it again after collapsing changes nothing.
     */
    public final void collapse() {
        if (dateTimeExpanded) {
            ViewAnimations.collapse(parentLayout);
            dateTimeExpanded = false;
            dateText.setVisibility(VISIBLE);
            refreshText();
        }
    }

    /**
     * The season-pass menu point reads the server parameter. Others read a preference that
     * defaults to "60".
     */
    public String getMaxNap() {
        if (MenupontHelper.isBerletMenupont()) {
            return getBelfoldiMaxElovetelOdaBerlet();
        } else {
            return getBelfoldiMaxElovetelOdaNemBerlet();
        }
    }

    public String getBelfoldiMaxElovetelOdaNemBerlet() {

        // Reads from an app-private preferences file. A missing key yields "60", the same value as
        // the constructor's fallback.
        return context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .getString("BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET", "60");
    }

    public String getBelfoldiMaxElovetelOdaBerlet() {

        return PrefsStore.getValue("BELFOLDI_MAX_ELOVETEL_ODA_BERLET");
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public TimePicker getFromTimePicker() {
        return fromTimePicker;
    }

    public long getTimeInMillis() {

        // Returns only the time of day in milliseconds since midnight, without the date: 14:30
        // gives 14*3,600,000 + 30*60,000 = 52,200,000.
        return 3600000L * fromTimePicker.getHourOfDay() + 60000L * fromTimePicker.getMinute();
    }

    public void setDateAndTimeExpanded(boolean dateTimeExpanded) {
        this.dateTimeExpanded = dateTimeExpanded;
    }

    public LinearLayout getIdopontParentLayout() {
        return parentLayout;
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


    public void setFelirat(String feliratNev) {

        timeText.setText(feliratNev);
    }

    public void setTimepickerVisibility(boolean visibility) {

        fromTimePicker.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setArrivingDepartingPickerVisibility(boolean visibility) {

        arrivingDepartingPicker.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setVisibleTimeInTitle(boolean b) {

        showTimeInTitle = b;

        // Changing the title setting also resets the selected date to now before the text is
        // refreshed.
        datePicker.setTimeInMillis(System.currentTimeMillis());
        refreshText();
    }

    public void setMinDateInMls(Long date) {
        datePicker.setMinDateInMls(date);
    }

    public void setMaxDateInMls(Long date) {
        datePicker.setMaxDateInMls(date);
    }

    public TextView getTextInfoViewWhen() {
        return dateText;
    }
}
