package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.gui.activity.SearchRouteActivity;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.RouteValue;

import java.util.Collections;
import java.util.List;

/**
 * A kedvenc útvonalak listájának adaptere. Egy sorra kattintva a kiválasztott útvonal azonosítója
 * és neve visszamegy a hívó képernyőnek; hosszú nyomásra az útvonal átnevezhető, törölhető vagy a
 * listában eggyel feljebb tehető.
 */
public final class RouteAdapter extends StripedArrayAdapter<RouteValue> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<RouteValue> routes;

    public RouteAdapter(Context context, List<RouteValue> routes) {
        super(context, android.R.layout.simple_list_item_1, routes);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.routes = routes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RouteViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new RouteViewHolder();
            holder.nameView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.adapter = this;
            convertView.setTag(holder);
            convertView.setOnClickListener(holder);
            convertView.setOnLongClickListener(holder);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        RouteValue route = getItem(position);
        holder.position = position;
        holder.routeId = route.getRouteId();
        holder.nameView.setText(route.getValue());

        return setRowBackground(convertView, position);
    }

    /**
     * Swaps two rows of the list. Only the order on screen changes; the stored routes keep theirs.
     */
    public void swapPositions(int firstIndex, int secondIndex) {
        Collections.swap(routes, firstIndex, secondIndex);
        notifyDataSetChanged();
    }

    /**
     * Removes the row's route from the list and from the stored routes.
     */
    final void deleteRoute(RouteViewHolder holder) {
        RoutePropertyDao.removeByRouteId2(holder.routeId);
        routes.remove(holder.position);
        notifyDataSetChanged();
        ((SearchRouteActivity) context).updateEmptyState();
    }

    /**
     * Asks for the new name of the row's route. A name that another route already has is saved
     * only after a confirmation. The dialog also deletes the route, and moves it one row up.
     */
    final void showRenameDialog(final RouteViewHolder holder) {
        View enterRouteNameView = inflater.inflate(R.layout.dialog_get_route_name, null);
        final TextView routeNameEdit = ((ClearableEditText) enterRouteNameView.findViewById(R.id.enter_route)).getEditText();
        routeNameEdit.setHint("");
        routeNameEdit.setText(holder.nameView.getText());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(enterRouteNameView);
        dialogBuilder.setTitle(R.string.save_route);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String routeName = routeNameEdit.getText() + "";
                RouteNameDialogListener renameListener = new RouteNameDialogListener(holder, routeName);
                if (!RoutePropertyDao.routeNameExists(routeName)) {
                    renameListener.onClick(dialog, which);
                } else {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
                    confirmBuilder.setMessage(R.string.check_route_name);
                    confirmBuilder.setTitle(R.string.check_route_name_title);
                    confirmBuilder.setPositiveButton(R.string.ok, renameListener);
                    confirmBuilder.setNegativeButton(R.string.cancel, renameListener);
                    confirmBuilder.show();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.delete_route, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRoute(holder);
            }
        });
        // The first row has no row above it to swap with.
        if (holder.position > 0) {
            dialogBuilder.setNeutralButton(R.string.move_up,
                    new RouteDialogClickListener(this, holder.position, holder.position - 1));
        }
        dialogBuilder.show();
    }

    static final class RouteViewHolder implements View.OnClickListener, View.OnLongClickListener {
        int routeId;
        TextView nameView;
        RouteAdapter adapter;
        int position;

        /**
         * Returns the route to the calling screen.
         */
        @Override
        public void onClick(View view) {
            Activity activity = (Activity) adapter.context;
            Intent result = new Intent();
            result.putExtra(SearchRouteActivity.EXTRA_ROUTE_ID, routeId);
            result.putExtra(SearchRouteActivity.EXTRA_ROUTE_NAME, nameView.getText() + "");
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }

        @Override
        public boolean onLongClick(View view) {
            adapter.showRenameDialog(this);
            return true;
        }
    }
}
