/*
 * Polls the status of the pending payment and steers PaymentPoller from the answer.
 * createConnection posts the payment object as JSON. In processResponse, in-progress states and a
 * missing or statusless reply ask the poller to retry. A final state cancels polling. A failure
 * clears pendingPaymentId and, if an OTPActivity is on screen, lets that screen exit. Otherwise,
 * and on success, the poller callback is closed and SalesClosureRequest.refreshErrorCodes is
 * called.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.gui.activity.OTPActivity;
import hu.alvivia.vonatinfo2.model.PaymentCancelRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;
import hu.alvivia.vonatinfo2.util.PaymentPoller;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Az utolsó fizetéshez tartozó státusz lekérdezése.
 * A kapott státusz alapján dől el a fizetés következő lépése.
 */
public final class PaymentStatusRequest extends ApiRequest {
    private static final String url = VonatInfo.secureUrl + "GetFizetesStatusz";

    private PaymentCancelRequest payment;

    public PaymentStatusRequest(PaymentCancelRequest token) {
        this.payment = token;
        responseClass = StatusResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, payment);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object response) {
        StatusResponse statusResponse = (StatusResponse) response;
        if (statusResponse != null) {
            if (statusResponse.getStatus() != null) {
                // Status strings not listed match no case. Since the status is not null, retry is
                // not set either, so such a reply asks for no retry.
                switch (statusResponse.getStatus()) {
                    case "BankbaKuldve":
                    case "VevoreVar": // a fizetés még folyamatban van, tovább kell kérdezni
                        PaymentPoller.setRetry(true);
                        break;
                    case "Sikertelen":
                        VonatInfo.pendingPaymentId = "";
                        PaymentPoller.cancel();
                        // If the payment screen is showing, break skips the success branch, so
                        // onClose and refreshErrorCodes do not run. If it is not showing, control
                        // falls through into the Sikeres case.
                        if (VonatInfo.getCurrentActivity() != null && (VonatInfo.getCurrentActivity() instanceof OTPActivity)) {
                            // az adott activity tájékoztatása, hogy nem sikerült a fizetés
                            OTPActivity activity = (OTPActivity) VonatInfo.getCurrentActivity();
                            activity.exitPayment(true);
                            break;
                        }
                        // ha nincs fizetési képernyő, a fizetés ugyanúgy lezárul, mint sikeres esetben
                    case "Sikeres":
                        PaymentPoller.cancel();
                        if (PaymentPoller.getCallback() != null)
                            PaymentPoller.getCallback().onClose();
                        SalesClosureRequest.refreshErrorCodes();
                        break;
                }
            }
        }

        // értékelhető válasz nélkül újra próbálkozunk
        if (statusResponse == null || statusResponse.getStatus() == null)
            PaymentPoller.setRetry(true);
    }


}
