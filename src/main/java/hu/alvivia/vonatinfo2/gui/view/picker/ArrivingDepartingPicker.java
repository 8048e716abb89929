/*
 * Wraps a two-option radio pair so a form can read and write the choice as the text "DEPARTING" or
 * "ARRIVING", and can show or hide the whole row. Through DbCodeTag it exposes its view tag as a
 * code, and getValue, setValue and reset store, restore and default the choice.
 */
package hu.alvivia.vonatinfo2.gui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;

public class ArrivingDepartingPicker extends LinearLayout implements DbCodeTag {
    private RadioButton departingButton;
    private RadioButton arrivingButton;

    public ArrivingDepartingPicker(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.component_arrival_departure_picker, this, true);

        departingButton = (RadioButton)findViewById(R.id.button_departing);
        arrivingButton = (RadioButton)findViewById(R.id.button_arriving);
    }

    public void setVisible(boolean show) {
        if (show) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Returns the empty string when neither button is checked.
     */
    public String getValue() {
        String value = "";
        if (departingButton.isChecked()) {
            value = "DEPARTING";
        } else if (arrivingButton.isChecked()) {
            value = "ARRIVING";
        }
        return value;
    }

    @Override
    public void setValue(String value) {
        if ("DEPARTING".equals(value)) {
            departingButton.setChecked(true);
        } else if ("ARRIVING".equals(value)) {
            arrivingButton.setChecked(true);
        } else {
            departingButton.setChecked(false);
            arrivingButton.setChecked(false);
        }
    }

    @Override
    public final void reset() {
        // The default choice is departing.
        departingButton.setChecked(true);
    }

    @Override
    public String getTagAsDbCode() {
        return "" + getTag();
    }
}
