/*
 * Shows one date on a button, formatted in Budapest time, and opens the platform date dialog when
 * it is clicked. The picked day goes into a single calendar, is clamped to the optional min and
 * max bounds, is written back to the button and is passed to an optional listener. setMinDateInMls
 * and setMaxDateInMls widen their bounds to whole days so that the dialog and the clamp agree.
 * setTimeInMillis sets the date from code without notifying the listener.
 */
package hu.alvivia.vonatinfo2.gui.view.picker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DatePicker extends LinearLayout implements android.app.DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private Button dateButton;
    private DateFormat df;
    /**
     * Holds the selected date and starts at the current moment; every read and write of the picker
     * goes through this calendar.
     */
    private Calendar calendar = DateUtils2.newBudapestCalendar();
    private Context c;
    private Long maxDate = null;
    private Long minDate = null;
    private OnDateChangedListener listener = null;

    /** When false, clicking the button does not open the date dialog. */
    private boolean iconClickable = true;

    private DatePicker(Context context, AttributeSet attrs, byte empty){
        super(context, attrs);
        c=context;

        LayoutInflater.from(context).inflate(R.layout.component_datepicker, this);

        dateButton = (Button)findViewById(R.id.button_date);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_calendar, 0);
        dateButton.setOnClickListener(this);

        // Uses the locale's default date style, shown in Budapest time whatever the device zone
        // is.
        df = DateFormat.getDateInstance();
        df.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));

        dateButton.setText(df.format(calendar.getTime()));
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, (byte)0);
    }

    @Override
    public void onClick(View v) {
        if (iconClickable == false) return;

        // The dialog opens on the day the calendar currently holds.
        final android.app.DatePickerDialog dpd = new android.app.DatePickerDialog(c,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
                );
        if(maxDate!=null){
            dpd.getDatePicker().setMaxDate(maxDate);
        }
        if(minDate!=null){
            dpd.getDatePicker().setMinDate(minDate);
        }

        // Focus moves to a hidden view and the soft keyboard closes, so no text field keeps input
        // while the dialog is open.
        final View c= findViewById(R.id.hidden_view);
        c.requestFocus();
        KeyboardUtil.hideKeyboard(this.c, v);

        // Opens the dialog in its year view by switching the delegate's current view via reflection
        if(this.c.toString().contains("PassengerAndDataActivity")) {
            // Any exception here is ignored, and the dialog then opens in its default view.
            try {
                Field f = dpd.getDatePicker().getClass().getDeclaredField("mDelegate");
                f.setAccessible(true);
                Object seperate = f.get(dpd.getDatePicker());
                Method m = seperate.getClass().getDeclaredMethod("setCurrentView", int.class);
                m.setAccessible(true);
                m.invoke(seperate, 1);
            } catch (Exception e) {
            }
        }

        dpd.show();
    }


    @Override
    public void onDateSet(android.widget.DatePicker view, int el, int honap, int nap) {
        // Only year, month and day change; the time of day already in the calendar is kept.
        calendar.set(el, honap, nap);
        long newDate = calendar.getTimeInMillis();
        // Below the lower bound, an error dialog shows the rejected date, formatted before the
        // reset, and the calendar moves to minDate; c must be an Activity for the cast.
        if(minDate!=null && newDate < minDate){
            DialogHelper.showIconDialog(null, c.getString(R.string.error), c.getString(R.string.invalid_date)+" "+df.format(calendar.getTime()),(Activity)c);
            calendar.setTimeInMillis(minDate);
        }
        // Tests the same original pick; because the setters keep minDate not after maxDate, at
        // most one of the two clamps can fire.
        if(maxDate!=null && maxDate < newDate){
            DialogHelper.showIconDialog(null,c.getString(R.string.error), c.getString(R.string.invalid_date)+" "+df.format(calendar.getTime()),(Activity)c);
            calendar.setTimeInMillis(maxDate);
        }
        dateButton.setText(df.format(calendar.getTime()));
        // The listener receives the final value, which may have been clamped.
        if(listener!= null) listener.onDateChanged(calendar.getTimeInMillis());
    }

    public void setOnDateChangedListener(OnDateChangedListener listener){
        this.listener= listener;
    }

    public void setTimeInMillis(long time) {
        calendar.setTimeInMillis(time);
        // Normalizes to midnight in the calendar's zone and, unlike onDateSet, never calls the
        // listener.
        setMidnight(calendar);

        dateButton.setText(df.format(calendar.getTime()));
    }

    public long getTimeInMillis(){
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the formatted button text, not a value derived from the calendar.
     */
    public String getTimeStr() {
        return"" + dateButton.getText();
    }
    /**
     *
     * @param l if null maxdate is deleted
     */
    public void setMaxDateInMls(Long l){
        if(l==null){
            maxDate=null;
            return;
        }
        // Uses the device's default zone rather than the Budapest calendar. For example, 10:30 on
        // a day becomes midnight, plus one day, minus 1 ms, which is 23:59:59.999 on that same
        // day, so the whole last day stays selectable.
        Calendar cll= new GregorianCalendar();
        cll.setTimeInMillis(l);
        setMidnight(cll);
        cll.add(Calendar.DAY_OF_MONTH, 1);
        cll.add(Calendar.MILLISECOND, -1);
        l= cll.getTimeInMillis();
        // A bound earlier than the current minDate is ignored, and maxDate then keeps its old
        // value.
        if(minDate == null || minDate<=l) maxDate= l;
    }

    /**
     * @param l if null minDate is deleted
     */
    public void setMinDateInMls(Long l) {
        if (l == null) {
            minDate = null;
            return;
        }
        Calendar cll = new GregorianCalendar();
        cll.setTimeInMillis(l);
        setMidnight(cll);
        // The lower bound is the start of the given day.
        l = cll.getTimeInMillis();
        // Likewise, a lower bound later than maxDate is ignored.
        if (maxDate == null || l<=maxDate) minDate = l;
    }

    private static void setMidnight(Calendar calInstance) {
        calInstance.set(Calendar.HOUR_OF_DAY, 0);
        calInstance.set(Calendar.MINUTE, 0);
        calInstance.set(Calendar.SECOND, 0);
        calInstance.set(Calendar.MILLISECOND, 0);
    }

    public void setIconClickable(boolean clickable) {
        this.iconClickable = clickable;
    }

    public interface OnDateChangedListener{
        public void onDateChanged(long mls);
    }


    public Button getDateButton() {
        return dateButton;
    }
}
