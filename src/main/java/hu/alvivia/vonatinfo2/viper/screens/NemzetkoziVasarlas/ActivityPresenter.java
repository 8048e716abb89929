package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas;

import android.content.Intent;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.PassengersActivity;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.view.NemzetkoziVasarlasActivity;

/**
 * Actions of the international purchase screen: the over-reservation result it was opened with
 * and the passenger list.
 */
public class ActivityPresenter {
    public final Router router;

    public ActivityPresenter(NemzetkoziVasarlasActivity activity) {
        this.router = new Router(activity);
    }

    /**
     * The over-reservation state is reset, as the main screen does on every creation. A non-empty
     * result means the reservation ran out: the order is deleted, and the reservation is
     * cancelled unless the order had already been placed.
     */
    public void handleExtraReservation(String reservationText) {
        OverReservationManager.stopOverReservationTimer();
        OverReservationManager.setOverReservationActive(false);

        if (reservationText != null && !reservationText.isEmpty()) {
            // Read before deleteOrder runs, so it reflects the order as it was.
            boolean cancelFlag = !(VonatInfo.getCurrentOrder() != null && VonatInfo.getCurrentOrder().isOrderPlaced());

            OrderManager.deleteOrder();
            if (cancelFlag) {
                OverReservationManager.sendCancelRequest();
            }
        }
    }

    /**
     * Opens the passenger list; its result (501) reloads the passengers.
     */
    public void onPassengersClicked() {
        Intent intent = new Intent(router.activity, PassengersActivity.class);
        router.activity.startActivityForResult(intent, 501);
    }
}
