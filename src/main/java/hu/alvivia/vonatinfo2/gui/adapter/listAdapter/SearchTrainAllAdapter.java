/*
 * Shows the full train search results as striped list rows, each with the train label (matched
 * part underlined and bold), its route title and a favourite marker. In favourite mode the marker
 * is a read-only star icon; otherwise it is a checkbox whose clicks store the favourite flag
 * through TrainDao. Tapping the name or route selects the train in SearchTrainActivity: directly
 * when it has one id, or after a dialog of dates when it has several. Each row's AllRowHolder
 * holds the views, the bound TrainRecord and the click handling.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;
import hu.alvivia.vonatinfo2.model.TrainRecord;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public final class SearchTrainAllAdapter extends StripedArrayAdapter<TrainRecord> {

    private LayoutInflater inflater;
    Context context;

    /**
     * Chooses the favourite widget per row: true shows only the star icon, false shows only the
     * editable checkbox. Rows pick up a change on their next getView.
     */
    public boolean favouriteMode = true;

    public SearchTrainAllAdapter(Context context, List<TrainRecord> rows) {
        super(context, R.layout.search_train_all_list_row, rows);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        AllRowHolder holder;

        // Views and listeners are wired once per inflated row; when a row is reused, only the
        // holder's item and the view contents change.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.search_train_all_list_row, parent, false);
            holder = new AllRowHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.routeView = (TextView) rowView.findViewById(R.id.route);
            holder.favoriteCheckBox = (CheckBox)rowView.findViewById(R.id.favorite_checkbox);
            holder.favouriteLayout = (LinearLayout)rowView.findViewById(R.id.favourite_layout);
            holder.favouriteIcon = (ImageView)rowView.findViewById(R.id.favourite_icon);

            holder.nameView.setOnClickListener(holder);
            holder.routeView.setOnClickListener(holder);
            holder.favoriteCheckBox.setOnClickListener(holder);

            rowView.setTag(holder);
        } else {
            holder = (AllRowHolder)rowView.getTag();
        }

        TrainRecord tr = getItem(position);
        // The listeners read this field, so a recycled row acts on the train it currently shows.
        holder.item = tr;

        // underline and bold the matched part of the label
        StringBuilder label = new StringBuilder(tr != null ? tr.getLabelWithNumberText() : null);
        int highlightStart = 0;
        int highlightEnd = 0;
        if (tr != null) {
            if (tr.getPosition() != -1) {
                highlightStart = tr.getPosition();
            }
        }
        highlightEnd += highlightStart + ((tr != null) ? tr.getStopIndex() : 0);
        // The closing tags go in first so that the opening insert at a lower index does not shift
        // them. With position 3 and stop index 4, the closing tags land at 7 and the opening tags
        // at 3, wrapping characters 3 to 6. A position of -1 starts the highlight at 0.
        label.insert(highlightEnd, "</b></u>");
        if (tr != null) {
            if (tr.getPosition() != -1) {
                highlightStart = tr.getPosition();
            }
        }
        label.insert(highlightStart, "<u><b>");
        holder.nameView.setText(VonatInfo.fromHtml(label.toString()));


        String route = tr != null ? tr.getRoute() != null ? tr.getRoute().getTitle() : "" : "";
        holder.routeView.setText(route);

        if (favouriteMode) {
            holder.favoriteCheckBox.setVisibility(View.GONE);
            holder.favouriteLayout.setVisibility(View.VISIBLE);
            holder.favouriteIcon.setVisibility(tr != null && tr.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.favoriteCheckBox.setVisibility(View.VISIBLE);
            holder.favouriteLayout.setVisibility(View.GONE);
            holder.favoriteCheckBox.setChecked(tr != null && tr.isFavorite());
        }

        return setRowBackground(rowView, position);
    }

    /**
     * One holder per row serves as the click listener for the name, route and checkbox views, and
     * as the item listener of the date dialog it opens.
     */
    final class AllRowHolder implements DialogInterface.OnClickListener, View.OnClickListener {

        TextView nameView;
        TextView routeView;
        CheckBox favoriteCheckBox;
        LinearLayout favouriteLayout;
        ImageView favouriteIcon;
        TrainRecord item;

        @Override
        public void onClick(View v) {
            // A CheckBox has already toggled when its click listener runs, so isChecked is the new
            // favourite value written for the train number.
            if (v instanceof CheckBox) {
                if (item != null) {
                    CheckBox checkBox = (CheckBox) v;
                    boolean checked = checkBox.isChecked();
                    TrainDao.setFavorite(item.getTrainNumber(), checked);
                }
            } else {
                if (item != null) {
                    List<String> list = item.getIdList();
                    int size = list.size();
                    // One id selects that run directly; several open a dialog of dates; an empty
                    // id list does nothing.
                    if (size == 1) {
                        ((SearchTrainActivity) context).selectTrain(item.getIdList().get(0), "" + nameView.getText(), item.getTrainNumber());
                    } else if (size > 1) {
                        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
                        List<String> items = new ArrayList<>();
                        // Dates are stored in seconds and scaled to milliseconds, then formatted
                        // in the long style of the default locale.
                        for (Long date : item.getDateList()) {
                            items.add(df.format(date * 1000L));
                        }
                        String[] strings = items.toArray(new String[items.size()]);
                        AlertDialog.Builder adb = new AlertDialog.Builder(context);
                        adb.setTitle(R.string.select_day);
                        // The dialog index is used in the id list, so the dates and the ids must
                        // be in the same order.
                        adb.setItems(strings, this);
                        adb.create().show();
                    }
                }
            }
        }

        /**
         * Selects the run at the chosen index, passing the row's displayed label as plain text.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            ((SearchTrainActivity) context).selectTrain(item.getIdList().get(which), "" + nameView.getText(), item.getTrainNumber());
        }
    }
}
