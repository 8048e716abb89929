package hu.alvivia.vonatinfo2.request;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.ReservationResult;
import hu.alvivia.vonatinfo2.util.OverReservationManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends a reservation-cancel model object as JSON to the cancel endpoint and, on any non-null
 * reply, switches the over-reservation state off. The nested response type maps the
 * per-reservation results and notices. processResponse shows an optional debug toast, stops the
 * over-reservation timer, and clears the pending items when at least one cancellation result came
 * back. The class shares its simple name with the model type it sends, which is why the model is
 * written with its full package name.
 */
public final class ReservationCancelRequest extends ApiRequest
{
    // Final members
    private final static String CANCEL_URL = VonatInfo.secureUrl + "FoglalasLemondas";

    // Request data, response fields, members
    private hu.alvivia.vonatinfo2.model.ReservationCancelRequest requestData;



    public ReservationCancelRequest(hu.alvivia.vonatinfo2.model.ReservationCancelRequest r)
    {
        requestData = r;
        responseClass = ReservationCancelResponse.class;
    }



    class ReservationCancelResponse implements ListProvider
    {
        @SerializedName("LemondasEredmenyek")
        List<ReservationResult> cancellationResults;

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
        URL url = new URL(CANCEL_URL);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data) {

        // Notify user - for testing purposes (VonatInfo.debugMode == true)
        if (VonatInfo.debugMode) {

            // Posting to the main looper makes the view inflation and the toast run on the main
            // thread, whatever thread processResponse is called on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = LayoutInflater.from(VonatInfo.getAppContext());
                    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) null);
                    ImageView image = (ImageView) layout.findViewById(R.id.image);
                    image.setImageResource(R.drawable.ic_action_about);
                    TextView text = (TextView) layout.findViewById(R.id.message);
                    text.setText("DEBUG: Helyfoglalás lemondása meghívva.");
                    Toast toast = new Toast(VonatInfo.getAppContext());
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            });
        }

        final ReservationCancelResponse response = (ReservationCancelResponse) data;

        if (response != null) {

            String resStr = "";
            // The state is switched off and the timer stopped for every non-null reply, even one
            // with no cancellation results.
            OverReservationManager.setOverReservationActive(false);
            OverReservationManager.stopOverReservationTimer();

            if (response.cancellationResults != null) {
                for (final ReservationResult r : response.cancellationResults) {
                    // Each result adds at least the two-character separator, so the string is
                    // non-empty exactly when the list has one or more entries; for example, one
                    // result with id A1 and result X gives "A1: X".
                    resStr += r.getReservationId() + ": " + r.getResult();
                }
            }

            if (resStr.length() > 0) {
                // Pending items are cleared only when at least one result came back; an empty or
                // missing list keeps them.
                OverReservationManager.setPendingItems(null);
            }
        }
    }

}
