package hu.alvivia.vonatinfo2.util;

import android.app.Activity;
import android.content.Intent;

import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;

/**
 * Carries the purchase on after a step the server confirmed.
 */
public final class ReservationSync {
    private static final ReservationSync instance = new ReservationSync();

    public static ReservationSync getInstance() {
        return instance;
    }

    /**
     * After a successful seat reservation the passenger data follow, as on the route result
     * screen: at once when logged in, otherwise after the login screen.
     */
    public void sync(Activity activity) {
        if (SessionManager.isLoggedIn()) {
            activity.startActivity(new Intent(activity, PassengerAndDataActivity.class));
            return;
        }
        ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
        SessionManager.requireLogin(activity);
    }

    /**
     * After the pending documents are accepted the start screen opens in a fresh task.
     */
    public void proceed(Activity activity) {
        Intent intent = new Intent(activity, Analytics2.getStartActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
