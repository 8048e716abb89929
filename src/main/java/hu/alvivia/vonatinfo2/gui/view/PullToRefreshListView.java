/*
 * Expandable list that watches for a downward drag started while the list sits at its very top. On
 * release it asks a BaseTrainAdapter to reveal its next item. The gesture is tracked across
 * ACTION_DOWN, MOVE and UP through pullArmed and touchStartY. When the adapter reports a reveal,
 * the third visible child slides in and each expanded group shifts one position down. Every event
 * still goes on to the normal list handling.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import hu.alvivia.vonatinfo2.gui.adapter.routeresult.BaseTrainAdapter;

/**
 * Elemeitől 'elcsúsztatható' / lehúzás-kiengedés funkciójú lista
 */
public class PullToRefreshListView extends ExpandableListView {

    /**
     * Y of the ACTION_DOWN in pixels, truncated to int.
     */
    private int touchStartY = 0;

    /**
     * True while the current gesture began at the top and has not moved above its start point.
     */
    private boolean pullArmed = false;

    private PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Arms only if position 0 is the first visible item and its top is not scrolled
                // above the list's edge; an empty list has no child 0 and never arms.
                pullArmed = getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
                touchStartY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger goes above the starting Y, the gesture stays disarmed even if it
                // comes back down.
                pullArmed = pullArmed && touchStartY <= (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                ExpandableListAdapter adapter = getExpandableListAdapter();
                // Needs a net downward move: a press at 100 released at 160 qualifies, but a
                // release at 100 does not. revealNext is called last, only when the other checks
                // pass, and a false result skips the rest.
                if (pullArmed && touchStartY < (int) event.getY() && adapter instanceof BaseTrainAdapter
                        && ((BaseTrainAdapter) adapter).revealNext()) {
                    if (getChildAt(2) != null) {
                        getChildAt(2).startAnimation(getSlideAnimation());
                    }
                    // a kinyitott csoportok egy hellyel lejjebb csúsznak
                    for (int i = adapter.getGroupCount() - 1; i > 0; i--) {
                        if (isGroupExpanded(i - 1)) {
                            expandGroup(i);
                            collapseGroup(i - 1);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every event still reaches ExpandableListView, so scrolling and clicks keep working; the
        // pull logic only observes.
        return super.onTouchEvent(event);
    }

    private Animation getSlideAnimation() {
        Animation inFromLeftAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
        // Replaces the platform animation's default duration with half a second.
        inFromLeftAnimation.setDuration(500);
        return inFromLeftAnimation;
    }


}
