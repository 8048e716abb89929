/*
 * Shows the payment partners for the current order and starts a mobile payment with the one the
 * user picks, by chaining requests. onCreate registers the activity as the PaymentPoller callback
 * and asks for the partner list. Results come back in onDone, which fills the inherited services
 * list and rebuilds the adapter. A click fetches more partners, starts a connection for a partner
 * without a link id, or places the order and then pays. The selectedService field must be set
 * before startPayment or the registration URL is built, and the spinner shown after a
 * PaymentRequest is hidden by the poller's onLink or onClose.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.callback.UriCallback;
import hu.alvivia.vonatinfo2.request.ConnectionInitRequest;
import hu.alvivia.vonatinfo2.request.ConnectionsRequest;
import hu.alvivia.vonatinfo2.request.OrderCancelRequest;
import hu.alvivia.vonatinfo2.request.OrderRequest;
import hu.alvivia.vonatinfo2.request.PaymentRequest;
import hu.alvivia.vonatinfo2.request.ResellerListRequest;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ListAdapter;
import hu.alvivia.vonatinfo2.model.OfferBundle2;
import hu.alvivia.vonatinfo2.model.PartnerLink;
import hu.alvivia.vonatinfo2.model.PaymentRequest2;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.TicketOrderUtils;

import java.util.List;

/**
 * Lets the user pick a payment partner for the current order and start a mobile payment with it.
 * Request results arrive in onDone, and payment poller notifications arrive through the
 * UriCallback methods.
 */
public class NmfrPaymentActivity extends NmfrConnectActivity implements RequestCallback, UriCallback {

    /**
     * Cannot be cancelled by the user, so once shown it goes away only through hideProgress, which
     * onLink and onClose call.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Poller notifications (onLink, onClose) reach this activity only while it is the
        // registered callback.
        PaymentPoller.setCallback(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initViews();
        setupActionBar();
        // The list is first built when this request's result reaches onDone.
        requestServices(this);
    }

    /**
     * Handles the appropriate actions on back.
     */
    @Override
    protected void onDestroy()
    {
        // The callback is cleared only if it still points to this instance, so a newer activity
        // that registered itself keeps its registration.
        if (PaymentPoller.getCallback() == this)
        {
            PaymentPoller.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onUpPressed()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // A missing order or an order already placed brings up the cancel dialog; only an order
        // not yet placed allows plain back navigation.
        if ( VonatInfo.getCurrentOrder() == null || (VonatInfo.getCurrentOrder() != null && VonatInfo.getCurrentOrder().isOrderPlaced()) )
        {
            TicketOrderUtils.showCancelDialog(this);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Processes the result of a finished request.
     *
     * @param request Request that produced the response
     * @param success True if the execution was successful, false if not
     */
    @Override
    public final void onDone(final ApiRequest request, final boolean success)
    {
        // Failed or unsuccessful requests take no action here, and onFailure and onResult are
        // empty, so errors leave the screen as it is.
        if ( request != null && success && request.isSuccess() )
        {
            if ( request instanceof ResellerListRequest )
            {
                final ResellerListRequest myRequest = (ResellerListRequest) request;
                // The reseller result is passed first and the current list second, the reverse
                // order of the call in NmfrRegistrationActivity.
                mergeServices(myRequest.resellers, services);
                refreshList();
            }
            else if ( request instanceof ConnectionsRequest )
            {
                final ConnectionsRequest myRequest = (ConnectionsRequest) request;
                if ( myRequest.connections != null )
                {
                    // A null connection list adds nothing, but the trailing entry below is still
                    // appended.
                    services.addAll(myRequest.connections);
                }
                final List<PartnerLink> items = services;
                // This entry has only a name and acts as the "more" button: the click listener
                // recognises it by comparing the name with the same string resource.
                final PartnerLink plus = new PartnerLink();
                plus.setName(getString(R.string.activity_mobilpay_btn_tovabbiak));
                items.add(plus);
                refreshList();
            }
            else if ( request instanceof ConnectionInitRequest )
            {
                final String connectionId = ((ConnectionInitRequest)request).connectionId;
                // With no id, nothing opens. Otherwise the id is appended to the partner URL, e.g.
                // URL "U" and id "42" give "U?RegId=42"; selectedService was set by the click
                // listener before the request.
                if ( connectionId != null && !connectionId.equals("") )
                {
                    final Intent i = new Intent(this, NmfrRegistrationWebViewActivity.class);
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_NAME, selectedService.getName());
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_TITLE, getString(R.string.activity_mobilpay_title));
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_URL, selectedService.getUrl() + "?RegId=" + connectionId);
                    startActivity(i);
                }
            }
            else if ( request instanceof OrderRequest )
            {
                // The order is now placed, so payment continues with the partner stored in
                // selectedService when the item was clicked.
                startPayment();
            }
            else if ( request instanceof OrderCancelRequest )
            {
                // A confirmed cancellation leaves the payment flow for the main or map screen.
                ActivityLauncher.startMainOrMapActivity(this);
            }
            else if ( request instanceof PaymentRequest )
            {
                // From here PaymentPoller checks the payment, and the spinner stays until the
                // poller calls onLink or onClose.
                final String message = getString(R.string.checking_payment);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        }
    }

    /**
     * If we got an error or cancel notification hide the progress.
     */
    private void hideProgress()
    {
        // The checks let this be called when no spinner is showing, for example when onClose
        // arrives after onLink.
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Create a new listener and refresh the list.
     */
    private void refreshList()
    {
        // Each refresh builds a fresh listener and updates view visibility before the adapter is
        // set.
        final ListAdapter.OnItemClickListener listener = createItemListener();
        updateVisibility();
        setupAdapter(listener);
    }

    /**
     * Creates OnItemClickListener for the ListAdapter.
     *
     * @return a new OnItemClickListener
     */
    private ListAdapter.OnItemClickListener createItemListener()
    {
        return new ListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(final PartnerLink item)
            {
                // The "more" entry is found by its name, so a real partner with that exact name
                // would also trigger a new fetch.
                if ( item.getName().equals(getString(R.string.activity_mobilpay_btn_tovabbiak)) )
                {
                    requestServices(NmfrPaymentActivity.this, false);
                }
                else if ( item.getLinkId() == null || item.getLinkId().equals("") )
                {
                    final NmfrPaymentActivity activity = NmfrPaymentActivity.this;
                    // Stored before the dialog is built, because both the message and the positive
                    // button read it.
                    activity.selectedService = item;
                    final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setCancelable(false);
                    alert.setTitle(R.string.info);
                    alert.setMessage(getString(R.string.activity_mobilpay_osszekapcsolodaskezdemenyezes_msg_part_one) + " "
                            + selectedService.getName() + " "
                            + getString(R.string.activity_mobilpay_osszekapcsolodaskezdemenyezes_msg_part_two));
                    // Declining is final: the error dialog's only button sends the
                    // over-reservation cancel, opens MainActivity and finishes this activity.
                    alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            final AlertDialog.Builder errorMsgDialog = new AlertDialog.Builder(activity);
                            errorMsgDialog.setCancelable(false);
                            errorMsgDialog.setTitle(R.string.error);
                            errorMsgDialog.setMessage(getString(R.string.activity_mobilpay_osszekapcsolodaskezdemenyezes_msg_no));
                            errorMsgDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    OverReservationManager.sendCancelRequest();
                                    final Intent myIntent = new Intent(activity, MainActivity.class);
                                    activity.startActivity(myIntent);
                                    activity.finish();
                                }
                            });
                            errorMsgDialog.create().show();
                        }
                    });
                    alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            // The ConnectionInitRequest branch of onDone receives the result
                            // and opens the registration page.
                            registerConnection(getString(R.string.activity_mobilpay_fizetesi_szolgaltatok_listaja),
                                    activity.selectedService.getSellerId());
                        }
                    });
                    alert.create().show();
                }
                else
                {
                    // A partner that has a link id can pay directly, once the order is placed.
                    selectedService = item;
                    // Like onBackPressed, a missing order state is handled as an order already placed.
                    if ( VonatInfo.getCurrentOrder() == null || VonatInfo.getCurrentOrder().isOrderPlaced() )
                    {
                        startPayment();
                    }
                    else
                    {
                        // Marks the reservation not placeable before ordering. The OrderRequest
                        // result in onDone then calls startPayment, so payment begins only after
                        // the order succeeds.
                        OverReservationManager.setPlaceable(false);
                        // Uses the same "MobilPayment" mode string that createPaymentRequest sets
                        // on the payment.
                        final OfferBundle2 order = OrderManager.buildOrder(0, "MobilPayment");
                        final OrderRequest req = new OrderRequest(order);
                        RequestManager.getInstance().execute(req,
                                getString(R.string.order_in_progress));
                    }
                }
            }
        };
    }

    @Override
    protected final void initViews()
    {
        super.initViews();
        setTitle(getString(R.string.activity_mobilpay_title));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The side drawer is locked closed so the menu cannot be opened on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Sets the prompt and empty-list texts before any data arrives.
        showEmptyState();
    }

    private void showEmptyState()
    {
        titleView.setVisibility(View.VISIBLE);
        selectPromptView.setText(R.string.activity_mobilpay_fizetesi_szolgaltatot_valasztasa);
        emptyView.setText(R.string.nmfr_connect_nodata);
    }

    private void startPayment()
    {
        // Requires selectedService to be non-null, which both callers guarantee by setting it just
        // before.
        final PaymentRequest2 paymentRequest = createPaymentRequest();
        final PaymentRequest req = new PaymentRequest(this, paymentRequest, false);
        RequestManager.getInstance().execute(req,
                getString(R.string.start_payment));
    }

    private PaymentRequest2 createPaymentRequest()
    {
        final PaymentRequest2 ticketOrder = TicketOrderUtils.buildTicketOrder();
        // The order built by TicketOrderUtils is adjusted for mobile payment with the chosen
        // partner's seller id, a fixed callback URL value and one-click turned off.
        ticketOrder.setPaymentMode("MobilPayment");
        ticketOrder.setSellerId(selectedService.getSellerId());
        ticketOrder.setCallbackUrl("NMFR_FIZETES");
        ticketOrder.setOneClick(false);
        return ticketOrder;
    }

    @Override
    public final void onLink(final Uri uri, final String credentials)
    {
        // Any link reported by the poller is shown as an unsuccessful transaction after the
        // spinner is hidden.
        hideProgress();
        final String message = getString(R.string.transaction_unsuccessful) + "\n\n"
                + getString(R.string.transaction_unsuccessful_message);
        DialogHelper.showMixedDialog(this, R.string.info, message, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button leaves for MainActivity and finishes this activity;
                // other buttons just close the dialog.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    final Intent intent = new Intent(NmfrPaymentActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Results are handled in onDone instead, so these callbacks do nothing.
     */
    @Override
    public final void onFailure(final ApiRequest request, final String result) {}

    @Override
    public final void onResult(final ApiRequest request, final boolean success) {}

    @Override
    public final void onClose()
    {
        // Closing the poller only removes the spinner and leaves the user on the partner list.
        hideProgress();
    }
}
