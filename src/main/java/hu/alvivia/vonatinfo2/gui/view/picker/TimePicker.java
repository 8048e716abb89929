/*
 * Shows an hour and minute on a button and opens the platform time dialog in 24-hour mode when it
 * is clicked. The picked time is stored in two fields and written to the button; setTime does the
 * same from code. The getters read back the stored fields or the button text.
 */
package hu.alvivia.vonatinfo2.gui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;

public class TimePicker extends LinearLayout implements android.app.TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    private Button tb;
    private String name;
    private int hourOfDay = 0;
    private int minute = 0;
    private int interval= 1;
    private Context c;

    private TimePicker(Context context, AttributeSet attrs, byte empty){
        super(context, attrs);
        c=context;
        tb = (Button)LayoutInflater.from(context).inflate(R.layout.component_timepicker, this, false);
        addView(tb);
        tb.setOnClickListener(this);
        // The text starts at 00:00, matching the initial field values.
        tb.setText("00:00");
        name = "";
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context,attrs,(byte)0);
    }

    @Override
    public void onClick(View v) {

        // The dialog opens on the stored time.
        new android.app.TimePickerDialog(c,this,hourOfDay,minute,true).show();
    }


    @Override
    public void onTimeSet(android.widget.TimePicker timePicker, int hour, int min) {
        hourOfDay= hour;
        minute= min;
        // %2d pads the hour with a space, not a zero, so hour 7 and minute 5 give " 7:05".
        tb.setText(String.format("%2d:%02d",hour, min));
    }

    public final void setTime(int hour, int min){
        this.hourOfDay= hour;
        this.minute= min;
        tb.setText(String.format("%2d:%02d",hour, min));
    }
    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * returns the full time in string representation like "HH:MM"
     * @return HH:MM
     */
    public String getText() {
        // Returns the button text, which stays "00:00" until a time is set.
        return""+tb.getText();
    }

    public void setTimePickerInterval(int interval) {
        this.interval = interval;

    }

    public void setName(String str){
        name=str;
    }
}
