/*
 * Shows one status value in a TextView, preferring actualText, then defaultText, then, when asked,
 * the candidate. A shown actual or default text is green when it equals candidate and red
 * otherwise, and the default text is italic. When none of these applies, the view is hidden with
 * GONE.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;

public final class StatusTextUtil {
    public static void showStatus(Context context, TextView view, String candidate, String defaultText, String actualText) {
        // Passes false, so the view is hidden whenever both actualText and defaultText are null.
        showStatusOrGray(context, view, candidate, defaultText, actualText, false);
    }

    public static void showStatusOrGray(Context context, TextView view, String candidate, String defaultText, String actualText, boolean showCandidateFirst) {
        view.setVisibility(View.VISIBLE);
        if (actualText != null) {
            view.setText(actualText);
            // Style 0 is Typeface.NORMAL; the default text below uses 2, which is Typeface.ITALIC.
            // For example, actual "10:05" with candidate "10:00" is shown in normal style and red.
            view.setTypeface(view.getTypeface(), 0);
            if (actualText.equals(candidate)) {
                view.setTextColor(ContextCompat.getColor(context, R.color.c_green));
            } else {
                view.setTextColor(ContextCompat.getColor(context, R.color.c_red));
            }
        } else if (defaultText != null) {
            view.setText(defaultText);
            view.setTypeface(view.getTypeface(), 2);
            if (defaultText.equals(candidate)) {
                view.setTextColor(ContextCompat.getColor(context, R.color.c_green));
            } else {
                view.setTextColor(ContextCompat.getColor(context, R.color.c_red));
            }
        } else if (showCandidateFirst) {
            view.setText(candidate);
            view.setTypeface(view.getTypeface(), 0);
            view.setTextColor(ContextCompat.getColor(context, R.color.c_gray3));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
