/*
 * Shows a filterable station list. The constructor inflates the layout, registers itself as the
 * watcher of the filter field's text and fills a StationListAdapter with favourites and history
 * from StationQueries. Each edit of the filter reaches afterTextChanged, which refills that same
 * adapter from a name search, or from favourites and history when the text is empty. The
 * allStations flag given to the constructor is passed to every query.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.StationListAdapter;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;

import java.util.List;

/**
 * Station search view with a text filter over the station list.
 */
public final class StationSearchView extends LinearLayout implements TextWatcher {

    private boolean allStations;
    private StationListAdapter stationAdapter;
    private TextView headerText;

    public StationSearchView(Context context, boolean allStations) {
        super(context);
        this.allStations = allStations;
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (5 * scale + 0.5f);
        setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.c_white));
        LayoutInflater.from(context).inflate(R.layout.search_station_all, this, true);
        ((ClearableEditText) findViewById(R.id.filter)).getEditText().addTextChangedListener(this);
        ((ClearableEditText) findViewById(R.id.filter)).setHint(R.string.search);
        headerText = (TextView) findViewById(R.id.header_text);
        ListView stationsList = (ListView) findViewById(R.id.stations_list);
        List<Station> stationList = StationQueries.fetchFavoritesAndHistory(this.allStations);
        stationAdapter = new StationListAdapter(context, stationList);
        stationsList.setAdapter(stationAdapter);

        // When there are stored stations, focus moves to the hidden view and the keyboard is
        // closed. When there are none, the filter text is cleared instead.
        if (stationList.size() != 0) {
            findViewById(R.id.passenger_hidden_view).requestFocus();
            KeyboardUtil.hideKeyboard(context, headerText);
        } else {
            ((ClearableEditText) findViewById(R.id.filter)).clearText();
        }

    }

    /**
     * Only afterTextChanged reacts to edits; this callback and onTextChanged are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Non-empty text runs a name search. Empty text reloads favourites and history, turns on
     * favoriteMode and shows the header. The adapter is cleared before refilling, so old and new
     * results never mix.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        stationAdapter.clear();
        // The whole filter text goes to the name query unchanged. For example, typing "Bu"
        // searches for "Bu" together with the allStations flag.
        List<Station> stationList = editable.length() > 0
            ? StationQueries.fetchStationsByLikeName2(String.valueOf(editable), allStations)
            : StationQueries.fetchFavoritesAndHistory(allStations);
        for (Station station : stationList) {
            stationAdapter.add(station);
        }
        stationAdapter.notifyDataSetChanged();

        // favoriteMode is true only for empty text, and the header is shown in exactly that case.
        stationAdapter.favoriteMode = (editable.length() == 0);

        if (stationAdapter.favoriteMode) {
            headerText.setVisibility(VISIBLE);
        } else {
            headerText.setVisibility(GONE);
        }
    }
}
