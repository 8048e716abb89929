/*
 * Dialog listener that renames the route shown by a RouteAdapter row holder.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.DialogInterface;

import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.model.RouteValue;

final class RouteNameDialogListener implements DialogInterface.OnClickListener {

  final RouteAdapter.RouteViewHolder holder;
  final String routeName;

  RouteNameDialogListener(RouteAdapter.RouteViewHolder holder, String routeName) {
    this.holder = holder;
    this.routeName = routeName;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Only the positive button acts. The name view and the cached RouteValue change only after
    // RoutePropertyDao reports that the ROUTE_NAME write succeeded, so a failed write leaves the
    // old name shown.
    if (i == DialogInterface.BUTTON_POSITIVE) {
      if (RoutePropertyDao.updateRouteProperty(holder.routeId, "ROUTE_NAME", routeName)) {
        holder.nameView.setText(routeName);

        if (holder.adapter.getItem(holder.position) != null) {
          ((RouteValue) holder.adapter.getItem(holder.position)).setValue(routeName);
        }
      }
    }
  }
}
