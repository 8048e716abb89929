package hu.alvivia.vonatinfo2.scroll;

import android.view.View;
import android.widget.AbsListView;

/**
 * An {@link AbsListView.OnScrollListener} which displays or hides a view according to the scroll position
 * of the list.
 * The view is hidden initially and while the list is at its top, and shown once the list is scrolled down.
 */
public final class ScrollVisibilityListener implements AbsListView.OnScrollListener {
    /** The associated view which is to be displayed or hidden */
    private View view;
    /** Indicates the visibility of the view */
    private boolean shown;

    /**
     * Constructs a listener for the given view.
     * @param view the view to display or hide according to list scroll position.
     */
    public ScrollVisibilityListener(View view) {
        this.view = view;

        // The view starts hidden so it stays out of sight until the list is first scrolled; shown
        // keeps this state.
        view.setVisibility(View.INVISIBLE);
        this.shown = false;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index 1 means the first row has just left the screen, so the view is shown here every
        // time.
        if (firstVisibleItem == 1) {
        	// the first item has been scrolled out, show the view
            this.view.setVisibility(View.VISIBLE);
            this.shown = true;
        } else if (firstVisibleItem == 0) {
        	// The scroll is at the very top, hide
            this.view.setVisibility(View.INVISIBLE);
            this.shown = false;
        } else {
        	// scrolled further down, show the view if not yet shown
            if (!shown) {
                // The shown check skips repeated setVisibility calls on every scroll event deeper
                // in the list.
                this.view.setVisibility(View.VISIBLE);
                this.shown = true;
            }
        }
    }

    /**
     * Scroll state changes are ignored; only the first visible position matters.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
