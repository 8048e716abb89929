/*
 * Panel built like the nearest-stations panel, but from the search_train_nearest layout, with a
 * SearchTrainNearestAdapter over Train2 items. setTrains sorts the given trains and swaps them
 * into the adapter. showLoading and showTrains each leave exactly one of the train list and the
 * progress bar visible.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.e.model.Train2;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.SearchTrainNearestAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays the nearest trains alongside a progress indicator.
 */
public final class NearestTrainsView extends LinearLayout {

    public SearchTrainNearestAdapter nearestAdapter;
    private ProgressBar progressBar;
    private ListView trainsList;

    public NearestTrainsView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // 5 dp in pixels with rounding: at density 3.0, 15 + 0.5 truncates to 15.
        int padding = (int) (5 * density + 0.5f);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.c_white));
        LayoutInflater.from(context).inflate(R.layout.search_train_nearest, this, true);
        trainsList = (ListView) findViewById(R.id.train);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ArrayList<Train2> trainList = new ArrayList<>();
        nearestAdapter = new SearchTrainNearestAdapter(context, trainList);
        trainsList.setAdapter(nearestAdapter);
    }

    public void setTrains(List<Train2> trainList) {
        // The passed list is reordered in place by the elements' natural ordering before it
        // replaces the adapter's old items.
        Collections.sort(trainList);
        nearestAdapter.clear();
        nearestAdapter.addAll(trainList);
    }

    public void showLoading() {
        trainsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showTrains() {
        trainsList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
