/*
 * Draws a train brand sign from two stacked TextViews, route_sign_front and route_sign_back, both
 * using VonatInfo.typeface. The front shows the brand glyph in the brand colour, and the back
 * shows the rectangleChar glyph in the background colour. bindRouteSign pulls these values from a
 * TrainBrand, or hides the view when there is no logo.
 */
package hu.alvivia.vonatinfo2.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.e.model.TrainBrand;

public final class RouteSignBinder {

    /**
     * Code point of the glyph drawn on the back text behind the brand character.
     */
    private static final int rectangleChar = 395;

    public static void bindRouteSign(final View view, final TrainBrand trainBrand) {
        if (view == null) {
            return;
        }

        if (trainBrand != null && trainBrand.getLogo() != null) {
            final String text = trainBrand.getLogo().getFontCode();
            final String backgroundColor = trainBrand.getBackgroundColor();
            final String fontColor = trainBrand.getFontColor();
            // The brand's font colour goes in as brandColor, and 0 asks for the default text size.
            setRouteSign(view, text, fontColor, backgroundColor, 0);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void setRouteSign(final View view, final String brandCharCode, final String brandColor,
            final String backgroundColor, final float textSizeSp) {
        if (view == null) {
            return;
        }

        final TextView frontText = (TextView) view.findViewById(R.id.route_sign_front);
        final TextView backText = (TextView) view.findViewById(R.id.route_sign_back);
        final StringBuilder builder = new StringBuilder();

        frontText.setTypeface(VonatInfo.typeface);
        backText.setTypeface(VonatInfo.typeface);

        // A size of 0 means the default of 22 sp, which both texts use.
        final float nz = textSizeSp == 0 ? 22 : textSizeSp;

        // Both texts are emptied first, so a view bound before shows nothing stale when the new
        // values are missing.
        frontText.setText("");
        if (brandCharCode != null && !brandCharCode.equals("")) {
            // brandCharCode must be a decimal code point string; for example, "65" gives 'A'.
            builder.append((char) Integer.valueOf(brandCharCode).intValue());
            frontText.setText(builder.toString());
            frontText.setTextSize(TypedValue.COMPLEX_UNIT_SP, nz);

            if (brandColor != null && !brandColor.equals("")) {
                // A colour that does not parse is ignored, and the text keeps its previous colour.
                try {
                    frontText.setTextColor(Color.parseColor("#" + brandColor));
                } catch (final Exception ignored) {
                    // ignored
                }
            }

            // The view is made visible only when there is a glyph. Otherwise its visibility is
            // left as it was, for example GONE from an earlier bind.
            view.setVisibility(View.VISIBLE);
        }

        backText.setText("");
        if (backgroundColor != null && !backgroundColor.equals("")) {
            // The builder still holds the brand glyph, so it is emptied before the rectangle
            // character is added.
            builder.delete(0, builder.length());
            backText.setText(builder.append((char) Integer.valueOf(rectangleChar).intValue()).toString());
            backText.setTextSize(TypedValue.COMPLEX_UNIT_SP, nz);
            backText.setTextColor(Color.parseColor("#" + backgroundColor));
        }
    }
}
