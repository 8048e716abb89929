/*
 * Posts a payment form to the secure payment endpoint. When the reply carries a transaction id, it
 * continues one of three ways: card-mode polling for one-click payments, mobile-payment polling
 * when the caller is a particular activity, or otherwise the OTP screen. Both polling paths build
 * a PaymentCancelRequest from session data and the reply's ids and pass it to PaymentPoller. A
 * missing reply or transaction id leads to a general error dialog instead.
 */
package hu.alvivia.vonatinfo2.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.gui.activity.OTPActivity;
import hu.alvivia.vonatinfo2.model.PaymentCancelRequest;
import hu.alvivia.vonatinfo2.model.PaymentRequest2;
import hu.alvivia.vonatinfo2.model.PaymentResponse;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Request making a payment
 */
public final class PaymentRequest extends ApiRequest {
    /**
     * The endpoint is fixed when the class is loaded, from VonatInfo.secureUrl as it is at
     * that moment.
     */
    private static final String paymentUrl = VonatInfo.secureUrl + "Fizetes";

    private PaymentRequest2 paymentForm;
    private boolean otpFlag;
    /**
     * Always an Activity, since the constructor requires one; processResponse casts it back in
     * order to finish it.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param context     context
     * @param paymentForm form
     * @param needOTP     flag passed on to the OTP screen and to the payment polling
     */
    public PaymentRequest(Activity context, PaymentRequest2 paymentForm, boolean needOTP) {
        this.context = context;
        this.paymentForm = paymentForm;
        this.otpFlag = needOTP;
        this.responseClass = PaymentResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaId, String language) throws IOException {
        HttpURLConnection connection = super.openConnection(new URL(paymentUrl));
        sendJson(connection, paymentForm);
        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        PaymentResponse paymentResponse = (PaymentResponse) response;
        if (paymentResponse != null && isValid(paymentResponse)) {
            // One-click payments go straight to polling in card mode, without opening the OTP
            // screen.
            if (paymentForm.getOneClick()) {
                submitPayment(paymentResponse, "Kartya");
            } else {
                // The calling screen is recognized from the text of context.toString(), which by
                // default contains the activity's class name.
                if (context.toString().contains("NmfrPaymentActivity")) {
                    submitPayment(paymentResponse, "MobilPayment");
                } else {
                    // The transaction id is stored globally before OTPActivity starts, and the
                    // calling activity is finished right after the start request.
                    VonatInfo.transactionId = paymentResponse.getTransactionId();
                    Intent intent = new Intent(context, OTPActivity.class);
                    intent.putExtra(OTPActivity.EXTRA_PRICE, paymentForm.getPaidAmount());
                    intent.putExtra(OTPActivity.EXTRA_EXTERNAL_PERSON, paymentResponse.getExternalId());
                    // The flag is passed as a string extra, for example "true", not as a boolean.
                    intent.putExtra(OTPActivity.EXTRA_ONE_CLICK, String.valueOf(otpFlag));
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        }

        // The same validity test is repeated, so the error dialog appears exactly when none of the
        // paths above ran.
        if (paymentResponse == null || !isValid(paymentResponse)) {
            // runOnUiThread posts the dialog to the main thread, where Android requires UI work,
            // whichever thread calls processResponse.
            VonatInfo.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showErrorMessageRes(R.string.pay_error_general, VonatInfo.getCurrentActivity());
                }
            });
        }
    }

    /**
     * A reply counts as valid only when its transaction id is not null.
     */
    private static boolean isValid(PaymentResponse response) {
        return response.getTransactionId() != null;
    }

    private void submitPayment(PaymentResponse paymentResponse, String paymentMode) {
        // Stores the transaction id globally, then fills the cancel request with the session
        // token, the device id, the language and the reply's external and transaction ids.
        // paymentMode chooses card or mobile handling.
        VonatInfo.transactionId = paymentResponse.getTransactionId();
        PaymentCancelRequest cancelRequest = new PaymentCancelRequest();
        cancelRequest.setUserId(VonatInfo.getSessionToken());
        cancelRequest.setToken(SessionManager.getToken());
        cancelRequest.setUaId(DeviceIdUtil.getDeviceId());
        cancelRequest.setPaymentMode(paymentMode);
        cancelRequest.setLanguage(VonatInfo.getLanguage2());
        cancelRequest.setExternalId(paymentResponse.getExternalId());
        cancelRequest.setTransactionId(paymentResponse.getTransactionId());

        // The OTP flag given to the constructor is forwarded unchanged to the poller.
        PaymentPoller.startPolling(null, cancelRequest, otpFlag);
    }
}
