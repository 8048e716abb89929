/*
 * Dialog button listener that asks a RouteAdapter to swap the two stored positions.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.DialogInterface;

final class RouteDialogClickListener implements DialogInterface.OnClickListener {

  final RouteAdapter routeAdapter;
  final int firstIndex;
  final int secondIndex;

  RouteDialogClickListener(RouteAdapter adapter, int firstIndex, int secondIndex) {
    this.routeAdapter = adapter;
    this.firstIndex = firstIndex;
    this.secondIndex = secondIndex;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // The button index is ignored, so any button wired to this listener performs the swap.
    routeAdapter.swapPositions(firstIndex, secondIndex);
  }

}
