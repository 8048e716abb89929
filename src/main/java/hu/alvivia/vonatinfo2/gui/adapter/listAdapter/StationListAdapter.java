/*
 * Supplies station search rows, reusing views through a holder in the tag, with the matched part
 * of each name underlined and bold. favoriteMode chooses between a favourite icon and a favourite
 * checkbox. One holder listens to both the name and the checkbox: a name tap selects the station
 * in SearchStationActivity after resolving alias ids, and a checkbox tap saves the favourite flag
 * through StationQueries.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.model.Station;

import java.util.List;

public final class StationListAdapter extends StripedArrayAdapter<Station> {

  private LayoutInflater inflater;
  private Context context;

  /**
   * Read on each getView call, so a change shows only after the rows are redrawn.
   */
  public boolean favoriteMode = true;

  public StationListAdapter(Context context, List<Station> stations) {
    super(context, R.layout.search_station_all_list_row, stations);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
  }

  final class StationViewHolder implements View.OnClickListener {

    public TextView nameView;
    Station station;
    CheckBox checkBox;
    LinearLayout favoriteLayout;
    ImageView favoriteIcon;

    @Override
    public void onClick(View v) {

      // The holder serves both the name view and the checkbox; the view's type tells which one was
      // tapped.
      if (!(v instanceof CheckBox)) {
        String stationId = station.getStationId();

        // An alias id such as "123_2" resolves to the part before the first underscore, and that
        // station's name, if found, replaces the shown text.
        if (station.getAlias() != null && station.getAlias().equals("true")) {

          stationId = station.getStationId().split("_")[0];

          if (StationQueries.getStationName(stationId) != null) {
            nameView.setText(StationQueries.getStationName(stationId));
          }

        }
        
        ((SearchStationActivity) context).selectStation(stationId, "" + nameView.getText());

      } else {
        if (station != null) {
          // The box has already toggled, so isChecked gives the new favourite state.
          boolean favoriteStatus = ((CheckBox) v).isChecked();
          StationQueries.updateStationIsFavorite2(station.getStationId(), favoriteStatus);
        }
      }
    }
  };

  @Override
  public View getView(final int pos, View view, ViewGroup parent) {
    final StationViewHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.search_station_all_list_row, parent, false);
      holder = new StationViewHolder();
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.checkBox = (CheckBox) view.findViewById(R.id.favorite_checkbox);
      holder.favoriteLayout = ((LinearLayout) view.findViewById(R.id.favourite_layout));
      holder.favoriteIcon = ((ImageView) view.findViewById(R.id.favourite_icon));

      holder.nameView.setOnClickListener(holder);
      view.setTag(holder);

      holder.checkBox.setOnClickListener(holder);
    } else {
      holder = (StationViewHolder) view.getTag();
    }

    holder.station = getItem(pos);

    // a találat kiemelése aláhúzással és félkövérrel
    StringBuilder fromHtml = new StringBuilder(holder.station != null ? holder.station.getName() : "");
    // getUsageCount is the match start and getRank its length, and both must fall within the name.
    // The closing tags go in first so the start offset stays right; for example, "Budapest" with 0
    // and 4 becomes "<u><b>Buda</b></u>pest".
    if (holder.station != null && holder.station.getUsageCount() >= 0 && holder.station.getRank() >= 0) {
      fromHtml.insert(holder.station.getUsageCount() + holder.station.getRank(), "</b></u>");
      fromHtml.insert(holder.station.getUsageCount(), "<u><b>");
    }

    holder.nameView.setText(VonatInfo.fromHtml(fromHtml.toString()));

    // Favourite mode hides the checkbox and shows the icon only for favourites; otherwise the
    // checkbox carries the flag.
    if (favoriteMode) {
      holder.checkBox.setVisibility(View.GONE);
      holder.favoriteLayout.setVisibility(View.VISIBLE);
      holder.favoriteIcon.setVisibility(holder.station != null && holder.station.getFavorite() ? View.VISIBLE
          : View.INVISIBLE);
    } else {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.favoriteLayout.setVisibility(View.GONE);
      holder.checkBox.setChecked(holder.station != null && holder.station.getFavorite());
    }

    view = setRowBackground(view, pos);
    return view;
  }

}
