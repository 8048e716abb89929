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
import hu.alvivia.vonatinfo2.data.dao.ListMapper;
import hu.alvivia.vonatinfo2.gui.widget.ViewAnimator;
import hu.alvivia.vonatinfo2.model.SearchCondition;
import hu.alvivia.vonatinfo2.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class NemzetkoziKeresesiFeltetelekView extends LinearLayout {

    private Context context;
    public LinearLayout expandableGrid;
    public LinearLayout gridParent;
    public Boolean expanded = false;
    public LinearLayout expander;
    public boolean loading;
    boolean clickPending = false;

    public SearchConditionAdapter adapter;
    public TextView countText;
    public RecyclerView recyclerView;

    public List<SearchCondition> checkedItems;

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
                // Assumes this view sits exactly three levels below a NemzetkoziVasarlasView; any
                // other nesting fails the cast.
                final NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) getParent().getParent().getParent();
                // Opening while filters are active waits 764 ms, every other case 382 ms.
                int delay = (!expanded && parent.hasActiveFilters()) ? 382 * 2 : 382;
                // With nothing selected, opening skips the collapse and rebuilds at once.
                if (!expanded && adapter.getSelectedConditions().size() == 0) {
                    delay = 0;
                } else {
                    ViewAnimator.collapse(gridParent);
                }
                // Flipped before the runnable runs, so it reads the new state: open shows every
                // condition, closed only the selected ones.
                expanded = !expanded;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (expanded) {
                            loadItems(null);
                        } else {
                            loadItems(adapter.getSelectedConditions());
                        }
                        gridParent.removeAllViews();
                        gridParent.addView(expandableGrid, 0);
                        // A click from openExpander expands without scrolling; a real tap scrolls
                        // the parent by the grid height.
                        if (clickPending) {
                            clickPending = false;
                            ViewAnimator.expand(gridParent, null);
                        } else {
                            ViewAnimator.expand(gridParent, parent.scrollView);
                            parent.scrollView.smoothScrollBy(0, gridParent.getHeight());
                        }

                    }
                }, delay);

            }

        });

        checkedItems = new ArrayList<>();
    }

    // null loads every condition, otherwise only the given ones are listed
    public final void loadItems(List<SearchCondition> items) {
        boolean isCollapsed = true;
        loading = false;
        NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) getParent()
                .getParent().getParent();
        if (items == null) {
            // Copied so the adapter holds its own list rather than the one ListMapper returns.
            items = new ArrayList<>(ListMapper.getList(UserSession.getCurrent()));
            isCollapsed = false;
        }

        adapter = new SearchConditionAdapter(items, parent, this, isCollapsed);
        recyclerView.setAdapter(adapter);

        setDarabText(checkedItems.size());

    }

    public final void openExpander() {
        clickPending = true;
        // Runs the same handler as a tap; the flag is cleared once the delayed rebuild reads it.
        expander.performClick();
    }

    public final void collapse() {
        gridParent.removeAllViews();
        ViewAnimator.collapse(gridParent);
        expanded = true;
    }

    public void setDarabText(int count) {
        // Hidden while open or at zero; 3 shows as 3 followed by the darab string.
        if (count == 0 || expanded) {
            countText.setText("");
        } else {
            String countString = count + " " + context.getString(R.string.darab);
            countText.setText(countString);
        }
    }

    /**
     * Keeps showing the selection if there is one, else the full list; onPassengerClick only skips
     * the count update.
     */
    public final void refresh(boolean onPassengerClick) {
        if (!onPassengerClick) {
            setDarabText(checkedItems.size());
        }
        if (adapter != null && adapter.getSelectedConditions().size() > 0) {
            loadItems(adapter.getSelectedConditions());
        } else {
            loadItems(null);
        }
    }

    public final boolean containsCode(String code) {
        List<SearchCondition> tmpList = getCheckedBeforeChangeSimpAdv();
        for (SearchCondition item : tmpList) {
            // Matches by code; a stored condition with a null code throws here.
            if (item.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    public final void addChecked(SearchCondition condition) {
        if (!containsCode(condition.getCode())) {
            checkedItems.add(condition);
        }
    }

    public List<SearchCondition> getCheckedBeforeChangeSimpAdv() {
        return checkedItems;
    }

    public final void clearAll() {
        // adapter must exist, that is loadItems has run, or this throws.
        adapter.checkedConditions.clear();
        checkedItems.clear();
    }

}
