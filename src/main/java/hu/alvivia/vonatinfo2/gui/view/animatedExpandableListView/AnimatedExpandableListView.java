package hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can be opened with a short animation of their children. Closing
 * is immediate.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private AnimatedExpandableListAdapter adapter;

    /**
     * Length of the expand animation in milliseconds.
     */
    private int durationTime = 300;
    /**
     * When false, the last group opens without animation and the list scrolls to it instead.
     */
    private boolean useLastGroupAnimation = true;
    /**
     * When true, the view remembers the group it last opened with animation and closes it before
     * the next one opens, so only one such group is open.
     */
    private boolean storeGroupNumber = true;
    private int storedGroup = -1;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            this.adapter.setAnimationDuration(durationTime);
        } else {
            this.adapter = null;
        }
        storedGroup = -1;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
        if (adapter != null) {
            adapter.setAnimationDuration(durationTime);
        }
    }

    public void setUseLastGroupAnimation(boolean useLastGroupAnimation) {
        this.useLastGroupAnimation = useLastGroupAnimation;
    }

    public void setStoreGroupNumber(boolean storeGroupNumber) {
        this.storeGroupNumber = storeGroupNumber;
        storedGroup = -1;
    }

    /**
     * Expands the group; its children are animated unless the group is the last one and the last
     * group animation is off. Returns true if the group was expanded.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (storeGroupNumber) {
            if (storedGroup != -1 && storedGroup != groupPos && isGroupExpanded(storedGroup)) {
                collapseGroup(storedGroup);
            }
            storedGroup = groupPos;
        }

        if (adapter == null) {
            return expandGroup(groupPos);
        }

        boolean lastGroup = groupPos == adapter.getGroupCount() - 1;
        if (lastGroup && !useLastGroupAnimation) {
            return expandGroup(groupPos, true);
        }

        adapter.startExpandAnimation(groupPos);
        boolean expanded = expandGroup(groupPos);
        if (!expanded) {
            adapter.stopExpandAnimation(groupPos);
        }
        return expanded;
    }

    /**
     * Collapses the group at once. Returns true if the group was collapsed.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            adapter.stopExpandAnimation(groupPos);
        }
        if (storeGroupNumber && storedGroup == groupPos) {
            storedGroup = -1;
        }
        return collapseGroup(groupPos);
    }
}
