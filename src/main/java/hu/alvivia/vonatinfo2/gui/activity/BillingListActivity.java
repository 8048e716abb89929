/*
 * Lists the user's saved billing addresses, re-fetching them with InvoiceDataRequest on every
 * resume so changes made in BillingDataActivity appear on return. While PaymentPoller is busy, the
 * screen is part of the payment flow: with no addresses it opens the data form directly, and
 * leaving may ask for confirmation. Back and the add button clear OverReservationManager's
 * placeable flag. onDestroy sends an over-reservation cancel only when that flag is still set as
 * the activity finishes.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.InvoiceDataRequest;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.BillingListAdapter;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.PaymentRequest;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.List;

public class BillingListActivity extends BaseActivity implements RequestCallback {

    private List<BillingAddress> billingAddresses;
    private boolean returnToBankcard;

    /**
     * Callers mark the trip-summary origin by putting this key with the key's own value,
     * "BACK_TO_TRP_SUMMARY", as the extra.
     */
    public static String BACK_TO_TRIP_SUMMARY_EXTRA = "BACK_TO_TRP_SUMMARY";
    private boolean fromTripSummary = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_list);
        setTitle(getString(R.string.activity_billing_list_title));

        if(PaymentPoller.isBusy()) {
            setupActionBar();
        } else {
            setupDrawer();
        }
        if (getIntent().getStringExtra(BACK_TO_TRIP_SUMMARY_EXTRA) != null && getIntent().getStringExtra(BACK_TO_TRIP_SUMMARY_EXTRA).equals(BACK_TO_TRIP_SUMMARY_EXTRA)) {
            fromTripSummary = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint shows only when its help entry is active and a payment is in progress.
        if(!HelpForPassengerDao.isHelpActive("helpSelectBillingAddress") || !PaymentPoller.isBusy()) {
            findViewById(R.id.select_billing_address_hint).setVisibility(View.GONE);
        }
        // Hidden until onResult has a list to show.
        findViewById(R.id.billing_list_border).setVisibility(View.GONE);

        // The request carries the session token, language, token and device id. Its result arrives
        // in onResult.
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setUserId(VonatInfo.getSessionToken());
        paymentRequest.setLanguage(VonatInfo.getLanguage2());
        paymentRequest.setToken(SessionManager.getToken());
        paymentRequest.setDeviceId(DeviceIdUtil.getDeviceId());

        InvoiceDataRequest invoiceDataRequest = new InvoiceDataRequest(paymentRequest);
        String progressMessage = getString(R.string.downloading_billing_data);
        RequestManager.getInstance().execute(invoiceDataRequest, progressMessage);

        Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillingData();
            }
        });
        // When set and the fetch finds no bills, onResult leaves this screen with onBackPressed.
        returnToBankcard = getIntent().getBooleanExtra(BillingDataActivity.RETURN_ACTION, false);
    }

    @Override
    public void onFailure(ApiRequest request, String message) {
        // ignore
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cancel is sent only when the activity is really finishing and the placeable flag has
        // not been cleared. Back and openBillingData both clear it first, so those exits never
        // send it.
        if(OverReservationManager.isPlaceable() && isFinishing()) {
            OverReservationManager.sendCancelRequest();
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag before any navigation keeps onDestroy from sending the
        // over-reservation cancel.
        OverReservationManager.setPlaceable(false);
        if(PaymentPoller.isBusy()) {
            if (hasBillingAddresses()) {
                showSelectAddressDialog();
            } else {
                startActivity(new Intent(this, TripSummaryActivity.class));
                finish();
            }
        } else {
            super.onBackPressed();
        }
        if(hasBillingAddresses() && PaymentPoller.isBusy()) {
            showSelectAddressDialog();
        } else if(fromTripSummary) {
            startActivity(new Intent(this, TripSummaryActivity.class));
            finish();
        }  else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResult(ApiRequest request, boolean success) {
        if (request != null && success) {
            if(request.isSuccess() && request instanceof InvoiceDataRequest) {
                // Bills are read from Navigator, not from the request object.
                billingAddresses = Navigator.getBills();

                // A non-null but empty list still gets an adapter and a visible border. Only a
                // null list takes the fallback. For example, with a null list, no return flag and
                // a busy poller, the billing data form opens at once.
                if (billingAddresses != null) {
                    BillingListAdapter adapter = new BillingListAdapter(getBaseContext(),
                            R.layout.billing_list_row, billingAddresses, this);
                    findViewById(R.id.billing_list_border).setVisibility(View.VISIBLE);
                    ListView billingList = (ListView) findViewById(R.id.billing_list);
                    billingList.setAdapter(adapter);
                } else {
                    if (returnToBankcard) {
                        onBackPressed();
                    } else if(PaymentPoller.isBusy()) {
                        openBillingData();
                    }
                }
            }
        }
    }

    @Override
    public void onDone(ApiRequest request, boolean success) {
        // A successful response does nothing. A null or failed one is treated like pressing back.
        if (request != null && request.isSuccess()) {
        } else {
            onBackPressed();
        }
    }

    public void openBillingData() {
        OverReservationManager.setPlaceable(false);
        Intent i = new Intent(this, BillingDataActivity.class);
        // NO_HISTORY keeps the form off the back stack, and onResume here reloads the list when
        // the user comes back.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    /**
     * True only when no bill is chosen yet and at least one address exists. For example, a current
     * bill id of 3 gives false whatever the list holds.
     */
    private boolean hasBillingAddresses() {
        return Navigator.getCurrentBillId() == -1
                && !(billingAddresses == null || billingAddresses.size() <= 0);
    }

    private void showSelectAddressDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.confirm);
        alert.setMessage(R.string.szamlazasi_cim_kivalasztas);

        // Yes leaves without a selection: to TripSummaryActivity when opened from there, otherwise
        // through the superclass back, bypassing this class's override. No keeps the user on the
        // list.
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (fromTripSummary) {
                    Intent intent = new Intent(BillingListActivity.this, TripSummaryActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    BillingListActivity.super.onBackPressed();
                }
            }
        });

        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.create();
        alert.show();
    }

}
