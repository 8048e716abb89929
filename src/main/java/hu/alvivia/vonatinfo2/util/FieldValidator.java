package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.widget.Toast;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;

/**
 * Checks a required form field.
 */
public final class FieldValidator {

    /**
     * True, after a message naming the field, when the field is empty.
     */
    public static boolean hasError(Context context, ClearableEditText field) {
        if (CollectionUtils.isBlank(field.getText())) {
            Toast.makeText(context, context.getString(R.string.field_required) + " " + field.getHint(), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
