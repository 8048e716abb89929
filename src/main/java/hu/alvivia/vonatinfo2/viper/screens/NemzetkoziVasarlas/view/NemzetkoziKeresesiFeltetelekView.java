/*
 * Shows route search conditions in a RecyclerView inside a collapsible panel: either the full list
 * from RouteConditionDao or only the adapter's selected conditions. It also keeps a list of
 * checked conditions, unique by id, whose size is shown as a count. Tapping the expander flips
 * expanded and may collapse the panel first; after a delay it rebuilds the adapter through
 * loadItems and expands the panel again. The view must sit three layout levels below a
 * NemzetkoziVasarlasView, whose scroll view, active filters and services view it reaches through
 * getParent chains; the FilterManager callbacks the adapter uses are passed on to that services
 * view.
 */
package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.RouteConditionDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.RouteFilterAdapter;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.model.RouteCondition;

import java.util.ArrayList;
import java.util.List;

public class NemzetkoziKeresesiFeltetelekView extends LinearLayout implements RouteFilterAdapter.FilterManager {

    private Context context;
    public LinearLayout expandableGrid;
    public LinearLayout gridParent;
    /**
     * True while the full condition list is shown; each expander click flips it, and while it is
     * true the count text stays empty.
     */
    public Boolean expanded = false;
    public LinearLayout expander;
    public boolean loading;
    /**
     * Set by openExpander and cleared by the next delayed expand, which then skips scrolling the
     * outer scroll view.
     */
    boolean clickPending = false;

    public RouteFilterAdapter adapter;
    public TextView countText;
    public RecyclerView recyclerView;

    /**
     * Conditions added through addCheckedCondition, unique by search condition id; its size feeds
     * the count text.
     */
    public List<RouteCondition> checkedItems;

    public NemzetkoziKeresesiFeltetelekView(Context context, AttributeSet attributes) {
        super(context, attributes, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_nemzetkozi_keresei_feltetelek, this, true);
        recyclerView = findViewById(R.id.feltetelekView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutFrozen(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        gridParent = findViewById(R.id.kerfelt_parent_gridview);

        countText = findViewById(R.id.kerfelt_darab);
        countText.setText("");
        expandableGrid = findViewById(R.id.kerfelt_expandable_gridview);

        expander = findViewById(R.id.kerfelt_expander);

        expander.setClickable(true);

        expander.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if this view is not nested exactly three
                // levels below a NemzetkoziVasarlasView.
                final NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) getParent().getParent().getParent();
                // The wait before reloading is doubled when opening the panel while the form has
                // active filters. Opening with nothing selected skips the collapse animation and
                // reloads at once; every other case collapses the panel first and reloads after
                // the delay.
                int delay = (!expanded && parent.hasActiveFilters()) ? 382 * 2 : 382;
                if (!expanded && adapter.getSelectedItems().size() == 0) {
                    delay = 0;
                } else {
                    ViewAnimations.collapse(gridParent);
                }
                expanded = !expanded;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // expanded has already been flipped, so true means the panel is being
                        // opened and the full list is loaded; false narrows the list to the
                        // current selection.
                        if (expanded) {
                            loadItems(null);
                        } else {
                            loadItems(adapter.getSelectedItems());
                        }
                        // collapse() removes every child of gridParent, so the grid is put back as
                        // the first child here before the expand animation runs.
                        gridParent.removeAllViews();
                        gridParent.addView(expandableGrid, 0);
                        if (clickPending) {
                            clickPending = false;
                            ViewAnimations.expandAndScroll(gridParent, null);
                        } else {
                            ViewAnimations.expandAndScroll(gridParent, parent.scrollView);
                            // Scrolls the outer view down by the panel's current height after the
                            // expand starts.
                            parent.scrollView.smoothScrollBy(0, gridParent.getHeight());
                        }

                    }
                }, delay);

            }

        });

        checkedItems = new ArrayList<>();
    }

    // null loads every condition, otherwise only the given ones are listed
    public final void loadItems(List<RouteCondition> items) {
        // Passed to the adapter: true when only the given items are listed, false for the full
        // list.
        boolean isCollapsed = true;
        loading = false;
        if (items == null) {
            // Copied so the adapter holds its own list rather than the one RouteConditionDao
            // returns.
            items = new ArrayList<>(RouteConditionDao.fetchOtherRouteConditions());
            isCollapsed = false;
        }

        adapter = new RouteFilterAdapter(items, this, isCollapsed);
        recyclerView.setAdapter(adapter);

        // The count comes from checkedItems, not from the list just loaded.
        setDarabText(checkedItems.size());

    }

    /**
     * Marks the click as coming from code so the delayed expand does not scroll, then runs the
     * expander's click handler.
     */
    public final void openExpander() {
        clickPending = true;
        expander.performClick();
    }

    /**
     * Sets expanded to true, so the next expander click flips it to false and lists only the
     * selected conditions; until then the count text stays empty.
     */
    public final void collapse() {
        gridParent.removeAllViews();
        ViewAnimations.collapse(gridParent);
        expanded = true;
    }

    /**
     * For example, 3 with expanded false gives "3 " followed by the darab string resource; zero or
     * an expanded panel clears the text.
     */
    public void setDarabText(int count) {
        if (count == 0 || expanded) {
            countText.setText("");
        } else {
            String countString = count + " " + context.getString(R.string.darab);
            countText.setText(countString);
        }
    }

    /**
     * When onPassengerClick is true the count update here is skipped, though loadItems still sets
     * it from checkedItems. The current selection stays on screen if there is one; otherwise all
     * conditions are listed.
     */
    public final void refresh(boolean onPassengerClick) {
        if (!onPassengerClick) {
            setDarabText(checkedItems.size());
        }
        if (adapter != null && adapter.getSelectedItems().size() > 0) {
            loadItems(adapter.getSelectedItems());
        } else {
            loadItems(null);
        }
    }

    public final boolean isCheckedCondition(String code) {
        List<RouteCondition> tmpList = getCheckedBeforeChangeSimpAdv();
        for (RouteCondition item : tmpList) {
            // Matches by condition id; a stored condition with a null id throws here.
            if (item.getSearchConditionId().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A condition whose id is already checked is ignored, so adding the same condition twice
     * leaves one entry.
     */
    public final void addCheckedCondition(RouteCondition condition) {
        if (!isCheckedCondition(condition.getSearchConditionId())) {
            checkedItems.add(condition);
        }
    }

    public List<RouteCondition> getCheckedBeforeChangeSimpAdv() {
        return checkedItems;
    }

    /**
     * Needs loadItems to have run first, because adapter is null until then.
     */
    public final void clearAll() {
        adapter.items.clear();
        checkedItems.clear();
    }

    /**
     * The services panel belongs to the form's services view; the conditions adapter refreshes it
     * through these three.
     */
    private NemzetkoziSzolgaltatasokView servicesView() {
        return ((NemzetkoziVasarlasView) getParent().getParent().getParent()).servicesView;
    }

    @Override
    public void refreshCarClasses(boolean forced) {
        servicesView().refreshCarClasses(forced);
    }

    @Override
    public LinearLayout getServicesGridParent() {
        return servicesView().gridParent;
    }

    @Override
    public LinearLayout getServicesExpandable() {
        return servicesView().expandableGrid;
    }
}
