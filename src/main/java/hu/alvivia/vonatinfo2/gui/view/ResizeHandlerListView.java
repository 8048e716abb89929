/*
 * List view that, after the base size handling, calls one optional listener each time its
 * dimensions change. It passes itself so the listener can adapt to the new size.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Lista, amely méretváltozáskor értesíti a figyelőjét
 */
public class ResizeHandlerListView extends ListView {

    public interface OnResizeListener {

        void onResize(ListView listView);

    }

    /**
     * Holds at most one listener: setting another replaces it, and null turns notification off.
     */
    private OnResizeListener resizeListener = null;

    private ResizeHandlerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResizeHandlerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(this);
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }
}
