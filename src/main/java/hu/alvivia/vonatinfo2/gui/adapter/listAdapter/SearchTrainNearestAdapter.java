/*
 * Lists Train2 rows in stripes, each with a display name, a from-to route built from station
 * names, and a distance. Each row's NearestRowHolder keeps only the train number. A click looks
 * the TrainRecord up again through TrainDao and then selects it in SearchTrainActivity: directly
 * when it has one id, or through a dialog of dates when it has several. Building the route line
 * costs two StationQueries lookups per bound row.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;
import hu.alvivia.vonatinfo2.model.TrainRecord;
import hu.alvivia.vonatinfo2.e.model.Train2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class SearchTrainNearestAdapter extends StripedArrayAdapter<Train2> {

    private LayoutInflater inflater;
    private Context context;

    public SearchTrainNearestAdapter(Context context, List<Train2> rows) {

        super(context, R.layout.search_train_nearest_list_row, rows);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        NearestRowHolder holder;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.search_train_nearest_list_row, parent, false);
            holder = new NearestRowHolder();
            holder.nameView = (TextView)rowView.findViewById(R.id.name);
            holder.routeView = (TextView)rowView.findViewById(R.id.route);
            holder.distanceView = (TextView)rowView.findViewById(R.id.distance);
            // The whole row is the click target, unlike the all-trains list, where the name, route
            // and checkbox each get the listener.
            rowView.setOnClickListener(holder);
            rowView.setTag(holder);
        } else {
            holder = (NearestRowHolder) rowView.getTag();
        }

        Train2 train = getItem(position);
        // Only the train number is kept; a null item leaves an empty number and a blank name.
        holder.trainId = train != null ? train.getTrainNumber() : "";
        holder.nameView.setText(train != null ? train.getDisplayName() : "");

        StringBuilder route = new StringBuilder();
        if (train != null) {
            if (train.getRoute() != null) {
                // Each station code is looked up in its own one-element set, and the name is read
                // from the returned map by that same code.
                HashSet<String> id1 = new HashSet<>();
                id1.add(train.getRoute().getFromStationCode());
                HashMap<String,String> m = StationQueries.fetchNamesByIds(id1);
                HashSet<String> id2 = new HashSet<>();
                id2.add(train.getRoute().getToStationCode());
                HashMap<String,String> n = StationQueries.fetchNamesByIds(id2);
                route.append(m.get(train.getRoute().getFromStationCode()));
                route.append(" - ");
                route.append(n.get(train.getRoute().getToStationCode()));
            }
        }
        holder.routeView.setText(route.toString());

        // The builder is reused for the distance line. A missing train or distance shows as 0.0,
        // followed by a space and the km_3 string.
        route.setLength(0);
        route.append(train != null ? train.getDistance() != null ? train.getDistance() : 0.0 : 0.0)
                .append(" ").append(context.getString(R.string.km_3));
        holder.distanceView.setText(route.toString());

        return setRowBackground(rowView, position);
    }

    final class NearestRowHolder implements DialogInterface.OnClickListener, View.OnClickListener {

        public TextView nameView;
        TextView routeView;
        TextView distanceView;
        public String trainId;

        @Override
        public void onClick(View v) {
            // The record is fetched anew on each click; if TrainDao finds no record for the
            // number, the click does nothing.
            TrainRecord train = TrainDao.getTrain(trainId);
            if (v instanceof CheckBox) {
                if (train != null) {
                    CheckBox checkBox = (CheckBox) v;
                    boolean checked = checkBox.isChecked();
                    TrainDao.setFavorite(train.getTrainNumber(), checked);
                }
            } else {
                if (train != null) {
                    List<String> list = train.getIdList();
                    int size = list.size();
                    if (size == 1) {
                        ((SearchTrainActivity) context).selectTrain(train.getIdList().get(0), "" + nameView.getText(), train.getTrainNumber());
                    } else if (size > 1) {
                        DateFormat df = DateFormat.getDateInstance();
                        List<String> items = new ArrayList<>();
                        for (Long date : train.getDateList()) {
                            // Seconds become milliseconds; the default date style is used here,
                            // not the long style of the all-trains list.
                            items.add(df.format(new Date(date * 1000L)));
                        }
                        String[] strings = items.toArray(new String[items.size()]);
                        AlertDialog.Builder adb = new AlertDialog.Builder(context);
                        adb.setTitle(R.string.select_day_2);
                        adb.setItems(strings, this);
                        adb.create().show();
                    }
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The record is fetched again because the holder stores only the number. The chosen
            // index picks from its id list, in the order of the dates shown.
            TrainRecord tr = TrainDao.getTrain(trainId);
            ((SearchTrainActivity) context).selectTrain(tr.getIdList().get(which), "" + nameView.getText(), tr.getTrainNumber());
        }
    }
}
