/*
 * Handles a tap on one service radio button in the services list of TicketOptionAdapter. A tap on
 * a checked service unsets it through the adapter's Listener. A tap on an unchecked one picks its
 * car class (or the car class a surcharge belongs to) and marks it checked, or else expands the
 * car classes of its group. The adapter's shared lastUpdateTime throttles the panel rebuild that
 * is then posted through RefreshPanelRunnable.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.os.Handler;
import android.view.View;

import hu.alvivia.vonatinfo2.model.Service;

/**
 * Click handler for a service radio button. It toggles the selection through the adapter's listener,
 * refreshes the affected section, and may post a delayed panel rebuild.
 */
final class OptionClickListener implements View.OnClickListener {

    private final TicketOptionAdapter adapter;
    private final Service service;

    OptionClickListener(TicketOptionAdapter adapter, Service service) {
        this.adapter = adapter;
        this.service = service;
    }

    @Override
    public void onClick(View v) {

        // TicketOptionAdapter sets each radio button's id to the service id, and -1 equals
        // View.NO_ID, so such a click does nothing.
        if (v.getId() == -1) {
            return;
        }
        boolean fullLayoutRefresh = false;
        // getSelectable mirrors the checked state the adapter binds, so this branch handles
        // unchecking. A surcharge tied to a car class also clears the chosen surcharge class
        // first.
        if (service.getSelectable()) {
            if (service.getSurcharge() && !service.getFromWagonClass().equals("")) {
                adapter.listener.setKivalasztottKocsiosztalyFelar("");
            }
            adapter.listener.unsetCarClass(service, true);
        } else {
            if (service.getSurcharge() && !service.getFromWagonClass().equals("")) {
                if (!service.getFromWagonClass().equals("") && adapter.isGroupSelectable(service.getFromWagonClass())) {
                    // Switching to a different car class drops any surcharge chosen under the old
                    // one before the new class is stored.
                    if (!adapter.listener.getKivalasztottKocsiosztaly().equals(service.getFromWagonClass())) {
                        adapter.listener.setKivalasztottKocsiosztalyFelar("");
                    }
                    adapter.listener.setKivalasztottKocsiosztaly(service.getFromWagonClass());
                    fullLayoutRefresh = true;
                } else {
                    adapter.listener.expandCarClassesFor(service.getGroupId());
                }
                adapter.listener.setKivalasztottKocsiosztalyFelar(service.getWagonClass());
            } else if (!service.getSurcharge() && !service.getWagonClass().equals("") && adapter.isGroupSelectable(service.getWagonClass())) {
                if (!adapter.listener.getKivalasztottKocsiosztaly().equals(service.getWagonClass())) {
                    adapter.listener.setKivalasztottKocsiosztalyFelar("");
                }
                adapter.listener.setKivalasztottKocsiosztaly(service.getWagonClass());
                fullLayoutRefresh = true;
            } else {
                adapter.listener.expandCarClassesFor(service.getGroupId());
            }
            adapter.listener.setCarClassChecked(service, true);
            // A car class change needs the whole car-class section redrawn; otherwise only the
            // services section is refreshed.
            if (fullLayoutRefresh) {
                adapter.listener.refreshCarClasses(true);
            } else {
                adapter.listener.refreshServices(false);
            }
        }
        // A refresh is posted only when at least 100 ms have passed since the last one.
        if (adapter.lastUpdateTime <= System.currentTimeMillis() - 100) {

            // The time is stamped before posting, so with the last post at 1000 ms a click at 1050
            // ms skips the post, while one at 1100 ms passes.
            adapter.lastUpdateTime = System.currentTimeMillis();

            // 100 milisec elteltevel kesobbre halasztjuk a view modositasat
            Handler handler = new Handler();
            // The Handler is bound to the looper of the calling thread, the UI thread for click
            // callbacks, so the panel rebuild runs there 100 ms later.
            handler.postDelayed(new RefreshPanelRunnable(adapter), 100);

        }

    }
}
