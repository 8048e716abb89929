package hu.alvivia.vonatinfo2.request;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.model.ReservationCancelRequest;
import hu.alvivia.vonatinfo2.util.OverReservationManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a reservation-cancel model object as the extension payload to the extend endpoint and
 * reacts to the per-reservation outcomes. processResponse stops the over-reservation timer first.
 * If every result it inspects is a success, it sets the tick interval to one minute before the
 * earliest new deadline and restarts the timer on the main thread. Otherwise it opens MainActivity
 * with the failure reason as an extra.
 */
public final class ReservationExtendRequest extends ApiRequest
{
    // Final members
    private final static String EXTEND_URL = VonatInfo.secureUrl + "FoglalasHosszabitas";

    // Request data, response fields, members
    private ReservationCancelRequest requestData;



    public ReservationExtendRequest(ReservationCancelRequest r)
    {
        requestData = r;
        responseClass = ReservationExtendResponse.class;
    }



    class ReservationExtendResponse implements ListProvider
    {
        @SerializedName("HosszabitasEredmenye")
        List<hu.alvivia.vonatinfo2.model.ReservationExtendResponse> extensionResults;

        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(EXTEND_URL);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final ReservationExtendResponse response = (ReservationExtendResponse) data;

        // Stop timer
        OverReservationManager.stopOverReservationTimer();

        // If all extension calls are successful, restart timer and finish
        boolean allWentWell = false;
        // getExtendedDeadline is treated as seconds, since it is compared with currentTimeMillis
        // divided by 1000, and the result is in milliseconds; a deadline 600 s from now gives (600
        // − 60) × 1000 = 540000 ms, and the smallest such value over all results is kept.
        long extendDeadlineMillis = 0;
        String reason = "";

        // A null reply returns here with the timer already stopped and nothing restarted.
        if (response == null) return;

        // Run through extension results
        if (response.extensionResults != null)
        for (final hu.alvivia.vonatinfo2.model.ReservationExtendResponse r : response.extensionResults)
        {
            // Keep the earliest new deadline, one minute early, as the tick interval
            if (r.getResult().equals("Sikeres"))
            {
                allWentWell = true;

                if (extendDeadlineMillis == 0 || extendDeadlineMillis > (r.getExtendedDeadline() - System.currentTimeMillis() / 1000 - 60) * 1000)
                    extendDeadlineMillis = (r.getExtendedDeadline() - System.currentTimeMillis() / 1000 - 60) * 1000;

            } else {
                // Any failures met, quit
                allWentWell = false;
                // Kept as the extra passed to MainActivity; the first failure ends the loop, so
                // later results are not looked at.
                reason = r.getResult();

                break;
            }
        }

        // Stays false when the result list is null or empty, so that case also falls through to
        // opening MainActivity, with an empty reason.
        if (allWentWell)
        {
            // Restart timer with the earliest new deadline
            OverReservationManager.setTickInterval(extendDeadlineMillis);

            // The restart is posted to the main looper, so the timer starts on the main thread
            // whatever thread processResponse runs on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OverReservationManager.startOverReservationTimer();
                }
            });

            return;
        }


        // Otherwise start MainActivity
        if (VonatInfo.getCurrentActivity() != null) {
            // Only reached when a current activity exists; otherwise the failure reason is not
            // shown anywhere.
            final Intent pendingIntent = new Intent(VonatInfo.getCurrentActivity(), MainActivity.class);
            pendingIntent.putExtra(MainActivity.reservationExtra, reason);
            VonatInfo.getCurrentActivity().startActivity(pendingIntent);
        }
    }

}
