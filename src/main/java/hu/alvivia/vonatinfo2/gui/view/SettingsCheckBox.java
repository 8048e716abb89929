/*
 * Text view used as a yes/no indicator. setChecked switches its background, text and text colour
 * between a highlighted yes state and a transparent no state, all taken from app resources.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;

public class SettingsCheckBox extends TextView {

    Context context;

    public SettingsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * Stores no checked state of its own; the look is the only record, so callers must keep the
     * boolean themselves and call this after each change.
     */
    public void setChecked(boolean checkedNow) {
        if (checkedNow) {
            this.setBackgroundColor(context.getResources().getColor(R.color.c_blue_light));
            this.setText(getContext().getString(R.string.yes));
            this.setTextColor(ContextCompat.getColor(context, R.color.c_black));
        } else {
            this.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            this.setText(getContext().getString(R.string.no));
            this.setTextColor(ContextCompat.getColor(context, R.color.c_gray3));
        }
    }
}
