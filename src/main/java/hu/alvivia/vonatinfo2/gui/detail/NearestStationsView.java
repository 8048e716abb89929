/*
 * Builds a full-size vertical panel from the search_station_nearest layout, with a station list
 * and a progress bar. The list is fed by a NearestStationListAdapter that starts empty. Callers
 * give stations to setStations, which sorts them and replaces the adapter's contents. showLoading
 * and showStations switch between the two, each leaving exactly one of the list and the spinner
 * visible.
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
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.NearestStationListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View that lists the nearest stations together with a progress spinner.
 */
public final class NearestStationsView extends LinearLayout {

    public NearestStationListAdapter nearestAdapter;
    private ProgressBar progressBar;
    private ListView stationsList;

    public NearestStationsView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels, rounded to the nearest whole pixel. At density 1.5 this is 7.5
        // + 0.5 = 8.
        int padding = (int) (5 * density + 0.5f);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.c_white));
        LayoutInflater.from(context).inflate(R.layout.search_station_nearest, this, true);
        stationsList = (ListView) findViewById(R.id.stations_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ArrayList<Station> stationList = new ArrayList<>();
        nearestAdapter = new NearestStationListAdapter(context, stationList);
        stationsList.setAdapter(nearestAdapter);
    }

    public void setStations(List<Station> stationList) {
        // Sorts the caller's own list in place, so it must be mutable and its elements mutually
        // comparable. The caller sees the new order too.
        Collections.sort(stationList);
        nearestAdapter.clear();
        nearestAdapter.addAll(stationList);
    }

    public void showLoading() {
        stationsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showStations() {
        stationsList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
