/*
 * A custom row that shows a label and a yes/no indicator, and keeps a boolean state that is read
 * and written as the strings "true" and "false". The public constructor runs through the byte and
 * char overloads to the one that inflates the layout. Only setChecked restyles the indicator, so
 * writing the public checked field directly leaves the display out of step. Callers use setValue,
 * getValue and reset, which all go through setChecked.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;

public final class CheckBoxView extends RelativeLayout implements DbCodeTag {

    public boolean         checked;
    private TextView        text, indicator;
    private Context context;

    private CheckBoxView(final Context context, final char unused) {
        super(context, null, 0);
        this.context = context;

        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's children become children of this view, so the
        // two findViewById calls below can find them.
        li.inflate(R.layout.custom_checkbox, this, true);

        text = (TextView) findViewById(R.id.text);
        indicator = (TextView) findViewById(R.id.indicator);
    }

    private CheckBoxView(final Context context, final byte unused) {
        this(context, '\0');
    }

    public CheckBoxView(final Context context) {
        this(context, (byte) 0);
    }

    public final void setCheckBoxStr(final String checkBoxStr) {
        this.text.setText(checkBoxStr);
    }

    /**
     * A checked state gives a light blue background, the yes string and black text. An unchecked
     * state gives a transparent background, the no string and gray text.
     */
    public final void setChecked(final boolean checked) {
        this.checked = checked;

        if (this.checked) {
            indicator.setBackgroundColor(context.getResources().getColor(R.color.c_blue_light));
            indicator.setText(getContext().getString(R.string.yes));
            indicator.setTextColor(ContextCompat.getColor(context, R.color.c_black));
        } else {
            indicator.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            indicator.setText(getContext().getString(R.string.no));
            indicator.setTextColor(ContextCompat.getColor(context, R.color.c_gray3));
        }
    }

    public final boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public final void setVisible(final boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public final String getValue() {
        // Concatenation yields "true" or "false", the same strings that setValue accepts back.
        return this.checked + "";
    }

    @Override
    public final void setValue(final String value) {
        // The match ignores case, so "TRUE" checks the box, while null or any other string
        // unchecks it.
        this.setChecked("true".equalsIgnoreCase(value));
    }

    @Override
    public final void reset() {
        this.setChecked(false);
    }

    @Override
    public final String getTagAsDbCode() {
        // Concatenation turns a missing tag into the string "null".
        return getTag() + "";
    }

    public final String getText() {
        return this.text.getText() + "";
    }

}
