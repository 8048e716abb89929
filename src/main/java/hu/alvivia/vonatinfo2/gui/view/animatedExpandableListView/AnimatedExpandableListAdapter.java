package hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter of an {@link AnimatedExpandableListView}. Subclasses give their children through
 * getRealChildView and getRealChildrenCount; the children of a group opened with
 * expandGroupWithAnimation drop in from the group row when they are first drawn.
 */
public abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Groups whose children still have to play the expand animation.
     */
    private final SparseBooleanArray animatedGroups = new SparseBooleanArray();
    private int duration = 300;

    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent);

    public abstract int getRealChildrenCount(int groupPosition);

    final void setAnimationDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The next drawing of the group's children animates them.
     */
    final void startExpandAnimation(int groupPosition) {
        animatedGroups.put(groupPosition, true);
    }

    final void stopExpandAnimation(int groupPosition) {
        animatedGroups.delete(groupPosition);
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);

        if (animatedGroups.get(groupPosition)) {
            // Grows from the top edge, so the rows seem to unfold below the group row.
            Animation animation = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(duration);
            view.startAnimation(animation);

            if (isLastChild) {
                stopExpandAnimation(groupPosition);
            }
        }
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
