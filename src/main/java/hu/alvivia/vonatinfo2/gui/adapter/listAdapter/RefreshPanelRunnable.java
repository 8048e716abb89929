/*
 * Rebuilds the services panel on the UI thread: it clears the grid parent, puts the expandable
 * services view back as its only child, and resizes the parent to fit.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;

final class RefreshPanelRunnable implements Runnable {

    final TicketOptionAdapter adapter;

    RefreshPanelRunnable(TicketOptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.listener.getServicesGridParent().removeAllViews();
        adapter.listener.getServicesGridParent().addView(adapter.listener.getServicesExpandable(), 0);
        ViewAnimations.resizeToContent(adapter.listener.getServicesGridParent());
    }
}
