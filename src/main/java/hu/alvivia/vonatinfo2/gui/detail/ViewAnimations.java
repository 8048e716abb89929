/*
 * Static helpers that animate a view's height over 382 ms. On each frame they overwrite the view's
 * LayoutParams height and request layout. expandAndScroll grows a view from 1 pixel to its
 * measured height, then scrolls a parent by that height. collapse shrinks a view towards zero and
 * then hides it. resizeToContent moves from the current layout height to the measured one. Every
 * helper needs a view with layout params, and the two measuring helpers also need a parent View
 * whose width is known.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ScrollView;

/**
 * Reusable view animation helpers.
 */
public final class ViewAnimations {

    public static void expandAndScroll(final View elem, final View scrollParent) {
        // Measures at the parent's exact width with unbounded height, giving the full content
        // height before the view is shown.
        elem.measure(View.MeasureSpec.makeMeasureSpec(((View) elem.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = elem.getMeasuredHeight();

        // Heights of 10 pixels or less skip the animation: the view is just shown, and no scroll
        // happens.
        if (initialHeight > 10) {
            // The height is set to 1 before the view becomes visible, so it does not first appear
            // at full size.
            elem.getLayoutParams().height = 1;
            elem.setVisibility(View.VISIBLE);

            Animation animation = new Animation() {
                private boolean scrolled = false;

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Grows linearly until the last frame, which uses the exact measured height.
                    // For example, 200 pixels at time 0.5 gives 100.
                    elem.getLayoutParams().height = (interpolatedTime == 1) ? initialHeight : (int) (initialHeight * interpolatedTime);
                    elem.requestLayout();

                    // The scrolled flag limits the scroll to once, even if the final frame is
                    // applied again. ScrollView and GridView parents scroll smoothly; any other
                    // parent jumps by the view's height.
                    if (interpolatedTime == 1 && scrollParent != null && !scrolled) {
                        scrolled = true;
                        if (scrollParent instanceof ScrollView) {
                            ((ScrollView) scrollParent).smoothScrollBy(0, elem.getHeight());
                        } else if (scrollParent instanceof GridView) {
                            ((GridView) scrollParent).smoothScrollBy(0, elem.getHeight());
                        } else {
                            scrollParent.scrollBy(0, elem.getHeight());
                        }
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(382);
            elem.startAnimation(animation);
        } else {
            elem.setVisibility(View.VISIBLE);
        }
    }

    public static void collapse(final View elem) {
        // Starts from the last measured height, so the view must have been measured already; an
        // unmeasured view starts from 0.
        final int initialHeight = elem.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of set to height 0, so its layout
                // height stays at the last intermediate value.
                if (interpolatedTime == 1) {
                    elem.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly: 200 pixels at time 0.25 gives 200 - 50 = 150.
                    elem.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    elem.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(382);
        elem.startAnimation(animation);
    }

    /**
     * Animates from the current layout height, taken as pixels, to the freshly measured content
     * height. For example, going from 100 to 300 at time 0.25 gives 150. The final frame uses the
     * exact measured target height.
     */
    public static void resizeToContent(final View elem) {
        elem.measure(View.MeasureSpec.makeMeasureSpec(((View) elem.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = elem.getMeasuredHeight();
        final int startHeight = elem.getLayoutParams().height;
        // The view is made visible before the animation starts, so the first frames are drawn even
        // if it was hidden.
        elem.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                elem.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : startHeight + (int) (interpolatedTime * (targetHeight - startHeight));
                elem.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(382);
        elem.startAnimation(animation);
    }
}
