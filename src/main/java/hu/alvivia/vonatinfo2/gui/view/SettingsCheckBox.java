package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.AppResources;

public class SettingsCheckBox extends TextView {

    Context context;

    public SettingsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * Changes appearance only: background, yes/no text and text colour. No checked state is kept,
     * so callers must track it themselves.
     */
    public void setChecked(boolean checkedNow) {
        if (checkedNow) {
            this.setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_blue_light));
            this.setText(getContext().getString(AppResources.Strings.yes));
            this.setTextColor(android.support.v4.a.a_2.c(context, AppResources.Colors.c_black));
        } else {
            this.setBackgroundColor(context.getResources().getColor(AppResources.Colors.transparent));
            this.setText(getContext().getString(AppResources.Strings.no));
            this.setTextColor(android.support.v4.a.a_2.c(context, AppResources.Colors.c_gray3));
        }
    }
}
