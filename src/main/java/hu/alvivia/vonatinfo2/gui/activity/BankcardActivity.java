/*
 * Lets the user pay for the current order with a bank card, or manage saved cards, depending on
 * whether PaymentPoller is busy. onCreate starts fetching the saved card tokens. onResult then
 * fills the list, or, during payment with no saved cards, opens the one-click dialog. Picking a
 * card goes through selectCard, which first places the order with OrderRequest when needed and
 * resumes in onDone, holding the card and save flag in fields meanwhile. startPayment then sends a
 * PaymentRequest or hands off to OTPActivity, and the UriCallback methods onLink and onClose close
 * the spinner and show the outcome.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.callback.UriCallback;
import hu.alvivia.vonatinfo2.request.OrderCancelRequest;
import hu.alvivia.vonatinfo2.request.OrderRequest;
import hu.alvivia.vonatinfo2.request.PayTokenDeleteRequest;
import hu.alvivia.vonatinfo2.request.PayTokenFetchRequest;
import hu.alvivia.vonatinfo2.request.PaymentRequest;
import hu.alvivia.vonatinfo2.request.SalesClosureRequest;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.BankcardAdapter;
import hu.alvivia.vonatinfo2.model.AuthRequest;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.CardData;
import hu.alvivia.vonatinfo2.model.CardData2;
import hu.alvivia.vonatinfo2.model.OfferBundle2;
import hu.alvivia.vonatinfo2.model.PaymentRequest2;
import hu.alvivia.vonatinfo2.model.UserSession;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketOrderUtils;

import java.util.ArrayList;
import java.util.List;

public class BankcardActivity extends BaseActivity implements RequestCallback, UriCallback {
    private static final String TAG = BankcardActivity.class.getSimpleName();
    /**
     * Built from TAG, so the key is ".price_BankcardActivity". Senders must use this constant
     * rather than a literal.
     */
    public static final String PRICE_EXTRA_KEY = ".price" + "_" + TAG;
    /**
     * Unlike the price key, no underscore is inserted, giving ".unavailBankcardActivity".
     */
    public static final String UNAVAIL_EXTRA_KEY = ".unavail" + TAG;
    private ListView cardList;
    private ProgressDialog progressDialog;

    /**
     * saveCard and selectedCard carry the user's choice from selectCard to onDone while an
     * OrderRequest is still running.
     */
    private boolean saveCard;
    private CardData selectedCard;
    /**
     * Read from the launching intent and only forwarded to OTPActivity.
     */
    private String price;
    private BankcardAdapter cardAdapter;
    /**
     * Set only when VonatInfo.usesDvnmfr() is true and a current bill id exists; otherwise it
     * stays null and the billing views are left empty.
     */
    private BillingAddress billingAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance as the static PaymentPoller callback; onDestroy removes it
        // again.
        PaymentPoller.setCallback(this);
        if(!VonatInfo.debugMode) {
            applyReleaseSettings();
        }

        setContentView(R.layout.activity_bankcard);

        // A busy poller means a payment is in progress, so the screen is for choosing a card.
        // Otherwise it only lists saved cards for deletion.
        if(PaymentPoller.isBusy()) {
            setTitle(getString(R.string.select_credit_card));
            setupActionBar();

        } else {
            setTitle(getString(R.string.delete_bankcard));

            // set the layout to only show the list
            findViewById(R.id.hint_and_button_contanier).setVisibility(View.GONE);
            setupDrawer();
        }

        VonatInfo.setResumeFlag(true);

        findViewById(R.id.bankcard_otp).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOneClickDialog();
            }
        });

        boolean otpUnavailable = getIntent().getBooleanExtra(UNAVAIL_EXTRA_KEY, false);
        price = getIntent().getStringExtra(PRICE_EXTRA_KEY);

        cardList = (ListView) findViewById(R.id.bankcard_list);
        // Only starts the fetch. The list is filled later in onResult, which builds cardAdapter.
        loadCards();

        LinearLayout billingLayout = (LinearLayout) findViewById(R.id.billing_layout);

        if(!VonatInfo.usesDvnmfr()) {
            billingLayout.setVisibility(View.GONE);
            VonatInfo.setResumeFlag(true);
        } else {
            // An id of -1 means no bill is chosen. TripSummaryActivity is then started without
            // finishing this activity, and billingAddress stays null.
            if(Navigator.getCurrentBillId() != -1) {
                billingAddress = Navigator.findBill(Navigator.getCurrentBillId());
            } else {
                startActivity(new Intent(this, TripSummaryActivity.class));
            }
            billingLayout.setVisibility(View.VISIBLE);

            TextView billingName = (TextView) findViewById(R.id.billing_name_text);
            if (billingAddress != null) {
                billingName.setText(billingAddress.getInvoiceName());
            }

            TextView billingAddressText = (TextView) findViewById(R.id.billing_address_text);
            // The click listener is attached only when an address exists, so an empty billing row
            // does nothing when tapped.
            if (billingAddress != null) {
                billingAddressText.setText(Navigator.formatAddress(billingAddress));
                billingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once the order is placed, the billing address can no longer
                        // be changed from here.
                        if (VonatInfo.getCurrentOrder().isOrderPlaced()) {
                            DialogHelper.showInfoMessage(getString(R.string.bill_address_cannot_change), BankcardActivity.this);
                        } else {
                            Intent intent = new Intent(BankcardActivity.this, BillingListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
        // progressDialog is assigned only here, after loadCards has already been started, which is
        // why dismissProgress checks for null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if(otpUnavailable) {
            DialogHelper.showInfoMessage(getString(R.string.otp_unavailable), this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback only if it still points here, so a newer instance that has
        // registered itself is not unregistered.
        if (PaymentPoller.getCallback() == this) {
            PaymentPoller.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Outside a payment, or when the order exists but is not yet placed, back behaves
        // normally.
        if(PaymentPoller.isBusy()) {
            dismissProgress();
            // A missing order is treated like a placed order. In both cases, back opens
            // the cancel dialog instead of leaving.
            if (VonatInfo.usesDvnmfr() && (VonatInfo.getCurrentOrder() == null ||
                            (VonatInfo.getCurrentOrder() != null && VonatInfo.getCurrentOrder().isOrderPlaced()))) {
                TicketOrderUtils.showCancelDialog(this);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onLink(Uri uri, String errorCode) {
        dismissProgress();
        // For the "ERTEKESITES_LEZARAS_HIBA" code, a yes/no dialog is shown. Yes asks
        // SalesClosureRequest to refresh again; no clears the warning text and opens the network
        // error retry dialog.
        if (errorCode.equals("ERTEKESITES_LEZARAS_HIBA")) {
            runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    DialogHelper.showFourButtonResDialog(BankcardActivity.this, R.string.error_title, R.string.ertekesites_lezarasa_hiba,
                            R.string.yes, R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {

                                        case DialogInterface.BUTTON_POSITIVE:
                                            SalesClosureRequest.refreshErrorCodes();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            VonatInfo.warningText = "";
                                            showNetworkError();
                                            break;
                                    }
                                }
                            });
                }
            });
        } else {
            // Any other code ends the transaction. OK leads to MainActivity when usesDvnmfr() is
            // true, otherwise to TripSummaryActivity, and closes this screen.
            runOnUiThread( new Runnable() {
                public void run() {
                    String message = getString(R.string.transaction_unsuccessful) + "\n\n" + getString(R.string.transaction_unsuccessful_message);
                    DialogHelper.showMixedDialog(BankcardActivity.this,
                            R.string.info, message,
                            R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Intent intent = new Intent(BankcardActivity.this, VonatInfo.usesDvnmfr()?MainActivity.class:TripSummaryActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onClose() {
        dismissProgress();
    }

    @Override
    public void onResult(ApiRequest request, boolean success) {
        // Failed or null results are ignored here, so a failed fetch leaves the list without an
        // adapter.
        if (request != null && success) {

            // A successful delete simply fetches the tokens again, and that fetch rebuilds the
            // adapter through the branch below.
            if (request instanceof PayTokenDeleteRequest) {
                loadCards();
            } else if (request instanceof PayTokenFetchRequest) {
                PayTokenFetchRequest payReq = (PayTokenFetchRequest) request;
                List<CardData> cards = payReq.tokens;
                // A null token list is treated as an empty one, so the count checks below always
                // have an adapter.
                if (cards != null) {
                    cardAdapter = new BankcardAdapter(this, R.layout.bankcard_row, cards);
                } else {
                    cardAdapter = new BankcardAdapter(this, R.layout.bankcard_row, new ArrayList<CardData>());
                }
                // With zero cards there are three outcomes. In manage mode (poller idle), the
                // empty-list view is shown. While paying without Dvnmfr, the one-click dialog
                // opens at once. While paying with Dvnmfr, nothing happens and the user continues
                // through the bankcard_otp button.
                if (cardAdapter.getCount() > 0) {
                    cardList.setAdapter(cardAdapter);
                } else if (!PaymentPoller.isBusy()) {
                    cardList.setVisibility(View.GONE);
                    findViewById(R.id.empty_bankcard_list).setVisibility(View.VISIBLE);
                } else if (!VonatInfo.usesDvnmfr()) {
                    showOneClickDialog();
                }
            }
        }
    }

    @Override
    public void onDone(ApiRequest request, boolean success) {
        // Requires the callback flag, a non-null request and the request's own success flag.
        // Anything else is dropped without feedback.
        if (success && request != null && request.isSuccess()) {
            if (request instanceof OrderRequest) {
                // Continues an order placed by selectCard, using the card and save flag stored
                // there. Orders that are not placed stop here.
                if(VonatInfo.getCurrentOrder().isOrderPlaced()) {
                    startPayment(selectedCard, saveCard);
                }
            } else if (request instanceof OrderCancelRequest) {
                // A successful cancel leaves the payment flow entirely.
                ActivityLauncher.startMainOrMapActivity(this);
            } else if (request instanceof PaymentRequest) {
                // The payment was accepted for processing, so the spinner now shows while its
                // result is awaited. Exceptions from showing it are swallowed, so the flow goes on
                // without the spinner.
                String msg = (getString(R.string.checking_payment));
                try {
                    progressDialog.setMessage(msg);
                    progressDialog.show();
                } catch (Exception e) {
                    // Do nothing.
                }
            }
        }
    }

    public void startPayment(CardData card, boolean saveCard) {
        // With no card and some warning text present, payment moves to OTPActivity and this screen
        // is closed. With no card and no warning text, a plain non-one-click PaymentRequest is
        // sent instead.
        if(card == null && VonatInfo.warningText != null && !VonatInfo.warningText.equals("")) {
            Intent otp = new Intent(this, OTPActivity.class);
            otp.putExtra(OTPActivity.EXTRA_PRICE, price);
            // The one-click flag is passed as the string "false", not as a boolean extra.
            otp.putExtra(OTPActivity.EXTRA_ONE_CLICK, "false");
            startActivity(otp);
            finish();
        } else {
            PaymentRequest2 paymentRequest = buildPaymentRequest(card);
            PaymentRequest request = new PaymentRequest(this, paymentRequest, saveCard);
            String progressMessage = getString(R.string.start_payment);
            RequestManager.getInstance().execute(request, progressMessage);
        }
    }

    /**
     * Starts from the ticket order built by TicketOrderUtils and marks it as card payment. A
     * non-null card makes it a one-click payment carrying that card's number and expiry date. A
     * null card sends no card data and sets oneClick to false.
     */
    private static PaymentRequest2 buildPaymentRequest(CardData card) {
        PaymentRequest2 request = TicketOrderUtils.buildTicketOrder();
        request.setPaymentMode("Kartya");

        if (card != null) {
            CardData2 cardData = new CardData2();
            cardData.setCardNumber(card.getCardNumber());
            // String.valueOf turns whatever type getExpiryDate returns into the string CardData2
            // expects.
            cardData.setExpiryDate(String.valueOf(card.getExpiryDate()));
            request.setCardData(cardData);
            request.setOneClick(true);
        } else {
            request.setOneClick(false);
        }

        return request;
    }

    /**
     * A null card does not clear selectedCard, so a card chosen earlier in this activity is still
     * used. VonatInfo.getCurrentOrder() must be non-null here.
     */
    public void selectCard(CardData card, boolean save) {
        saveCard = save;
        if(card != null) {
            selectedCard = card;
        }

        if (VonatInfo.getCurrentOrder().isOrderPlaced()) {
            startPayment(selectedCard, saveCard);
        } else {
            // Orders that are not placed yet are placed first. The payment then starts from
            // onDone.
            OfferBundle2 offerBundle = OrderManager.buildOrder(Navigator.getCurrentBillId(),"Kartya");
            OrderRequest request = new OrderRequest(offerBundle);

            String progressMessage = getString(R.string.order_in_progress);
            RequestManager.getInstance().execute(request, progressMessage);
        }
    }

    /**
     * Two-step choice. Yes on the first dialog opens a second confirmation, and accepting it pays
     * with save set to true. No on the first dialog pays at once with save set to false. Cancel on
     * the second dialog does nothing. Both paths pass a null card; with Dvnmfr they go through
     * selectCard so the order is placed first, otherwise straight to startPayment.
     */
    public void showOneClickDialog() {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final BankcardActivity activity = BankcardActivity.this;
                        final DialogInterface.OnClickListener oneClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (VonatInfo.usesDvnmfr()) {
                                        activity.selectCard(null, true);
                                    } else {
                                        activity.startPayment(null, true);
                                    }
                                }
                            }
                        };
                        DialogHelper.showFourButtonResDialog(activity, R.string.inform,
                                R.string.confirm_bankpay, R.string.i_accept, R.string.cancel,
                                oneClickListener);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (VonatInfo.usesDvnmfr()) {
                            selectCard(null, false);
                        } else {
                            startPayment(null, false);
                        }
                        break;
                }
            }
        };
        DialogHelper.showFourButtonResDialog(BankcardActivity.this, R.string.info, R.string.confirm_oneclick,
                R.string.yes, R.string.no, listener);
    }

    /**
     * Shows a yes/no confirmation before deleting the given saved card token.
     */
    public void confirmDeleteCard(final CardData cardToDelete) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.confirm));
        String message = getString(R.string.delete_bankcard_msg);
        alert.setMessage(message);

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The card is sent with the session and device identifiers. A successful delete
                // reloads the list in onResult.
                AuthRequest auth = new AuthRequest();
                auth.setLanguage(VonatInfo.getLanguage2());
                auth.setUserId(VonatInfo.getSessionToken());
                auth.setToken(SessionManager.getToken());
                auth.setUaid(DeviceIdUtil.getDeviceId());
                auth.setCardData(cardToDelete);
                PayTokenDeleteRequest payTokenDeleteRequest = new PayTokenDeleteRequest(auth);
                String progressMessage = getString(R.string.deleting_card);
                RequestManager.getInstance().execute(payTokenDeleteRequest, progressMessage);
            }
        });

        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
                // cardAdapter exists here because rows, and so delete actions, only appear after
                // onResult has built it.
                cardAdapter.holder.deleteSpinner.setSelection(-1);
            }
        });

        alert.create();
        alert.show();
    }

    /**
     * Starts the async token fetch with the current language, session token, device id and user
     * id. The list is filled only in onResult.
     */
    private void loadCards() {
        UserSession userSession = new UserSession();
        userSession.setLanguage(VonatInfo.getLanguage2());
        userSession.setToken(SessionManager.getToken());
        userSession.setUaid(DeviceIdUtil.getDeviceId());
        userSession.setUserId(VonatInfo.getSessionToken());

        PayTokenFetchRequest payTokenFetchRequest = new PayTokenFetchRequest(userSession);

        String progressMessage = getString(R.string.downloading_card_data);
        RequestManager.getInstance().execute(payTokenFetchRequest, progressMessage);
    }

    /**
     * Safe to call at any time, including before onCreate has created the dialog or when it is
     * already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A retry loop. "Again" refreshes only when the network is available, and otherwise shows this
     * same dialog again. It has no negative button.
     */
    public void showNetworkError() {
        runOnUiThread( new Runnable() {
            public void run() {
                final AlertDialog.Builder b1 = new AlertDialog.Builder(BankcardActivity.this);
                b1.setTitle(R.string.error_title);
                b1.setMessage(R.string.no_internet_connection);
                b1.setPositiveButton(R.string.again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if(RequestManager.getInstance().isNetworkAvailable()) {
                            SalesClosureRequest.refreshErrorCodes();
                        } else {
                            showNetworkError();
                        }
                    }
                });
                b1.create();
                b1.show();

            }
        });
    }

}
