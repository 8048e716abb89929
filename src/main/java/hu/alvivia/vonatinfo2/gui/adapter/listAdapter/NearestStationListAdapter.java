/*
 * Supplies nearby-station rows, reusing each row view through a holder stored in its tag. Each
 * bind refreshes the holder's station code and name, a kilometre distance and a LatLng tag on the
 * navigation button. A row tap sends the code and the shown name to
 * SearchStationActivity.selectStation, so the context must be that activity.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.model.Station;

import java.text.DecimalFormat;
import java.util.List;

public final class NearestStationListAdapter extends StripedArrayAdapter<Station> {

  private LayoutInflater inflater;
  private DecimalFormat distanceFormat;
  private Context context;

  public NearestStationListAdapter(Context context, List<Station> stations) {
    super(context, R.layout.search_station_nearest_list_row, stations);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The pattern "#.0" drops a zero integer part, so 0.5 formats as ".5"; getView restores the
    // leading zero.
    distanceFormat = new DecimalFormat("#.0");
    this.context = context;
  }

  final class NearestStationViewHolder implements View.OnClickListener {

    public String stationCode;
    public TextView nameView;
    TextView distanceView;
    ImageButton navigationButton;

    @Override
    public void onClick(View v) {
      ((SearchStationActivity) context).selectStation(stationCode, "" + nameView.getText());
    }

  };

  @Override
  public View getView(final int pos, View view, ViewGroup parent) {
    final NearestStationViewHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.search_station_nearest_list_row, parent, false);
      holder = new NearestStationViewHolder();
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.distanceView = (TextView) view.findViewById(R.id.distance);
      holder.navigationButton = (ImageButton) view.findViewById(R.id.start_navigation_button);
      view.setOnClickListener(holder);
      view.setTag(holder);
    } else {
      holder = (NearestStationViewHolder) view.getTag();
    }

    Station station = getItem(pos);
    if (station != null) {
      holder.stationCode = station.getStationId();
      holder.nameView.setText(station.getName());
    }
    // getSortKey is divided by 1000 before the km label, so 2300 shows as "2.3" and a missing
    // station as "0.0". The decimal separator follows the locale, hence the check for both comma
    // and dot.
    String distanceText = distanceFormat.format((station != null ? station.getSortKey() : 0.0) / 1000.0) + " "
        + context.getString(R.string.km_2);
    if (distanceText.charAt(0) == ',' || distanceText.charAt(0) == '.')
      distanceText = "0" + distanceText;
    holder.distanceView.setText(distanceText);

    double lat = 0, lng = 0;
    if (station != null) {
      // Coordinates are integers scaled by 10^8, so 4749800000 becomes 47.498; a missing station
      // tags the button with 0,0.
      lat = station.getLatitude().value.longValue() / 1E8d;
      lng = station.getLongitude().value.longValue() / 1E8d;
    }
    holder.navigationButton.setTag(new LatLng(lat, lng));

    view = setRowBackground(view, pos);
    return view;
  }

}
