/*
 * Shows the last summary screen of a trip purchase before payment: billing details, agreement
 * links, the ticket group in a grid, and the amount due. Each onResume reads the current trip and
 * ticket data from VonatInfo, merges ticket items into a per-route map keyed by route and age
 * group, builds one TripGroup for the PassengerAdapter grid, and works out the price strings. The
 * bankcard button needs the agreement switch on and a nonzero price. If the trip is not yet
 * submitted, it queues an OrderRequest, and onPaymentResult, acting as TicketListener, goes on to
 * BankcardActivity or handles a price change or repeated failures. Agreement links swap the
 * summary layout for an embedded WebView, and onBackPressed swaps it back before normal back
 * handling.
 */
package hu.alvivia.vonatinfo2.gui.activity.trip_summary;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.SwitchCompat;
import android.support.v4.widget.DrawerLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.api.TicketListener;
import hu.alvivia.vonatinfo2.api.RequestQueue;
import hu.alvivia.vonatinfo2.api.request.CardPaymentEvent;
import hu.alvivia.vonatinfo2.api.request.OrderRequest;
import hu.alvivia.vonatinfo2.api.request.PaymentFailureEvent;
import hu.alvivia.vonatinfo2.api.Notice;
import hu.alvivia.vonatinfo2.db.dao.DocumentFinder;
import hu.alvivia.vonatinfo2.db.dao.PassCacheStore;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.db.dao.HelpManager;
import hu.alvivia.vonatinfo2.model.pass.BerletPassengerItem;
import hu.alvivia.vonatinfo2.model.product.ProductItem;
import hu.alvivia.vonatinfo2.model.OrderRequestData;
import hu.alvivia.vonatinfo2.model.TicketOrder;
import hu.alvivia.vonatinfo2.model.PassengerEntry;
import hu.alvivia.vonatinfo2.model.TicketItem;
import hu.alvivia.vonatinfo2.model.Trip;
import hu.alvivia.vonatinfo2.model.TripGroup;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.ContractDocument;
import hu.alvivia.vonatinfo2.util.DebugLog;
import hu.alvivia.vonatinfo2.util.TicketSessionHelper;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.CalendarUtil;
import hu.alvivia.vonatinfo2.util.LoadingIndicator;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingListActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyVasarlasActivity;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrPaymentActivity;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.summary.PassengerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements TicketListener so that order and payment notices reach onPaymentResult; onMessage and
 * onStateChanged are left empty.
 */
public class NemzetkoziTripSummaryActivity extends BaseActivity implements TicketListener {
    // ========== 상수 ==========
    private static final String TAG = "NemzetkoziTripSummaryActivity";

    // ========== 멤버 변수 ==========
    SwitchCompat acceptSwitch;
    /**
     * Id read from ActivityLauncher on each resume; if it is blank, the screen backs out.
     */
    String billingId;
    /**
     * Loaded from billingId; null means no name, address or billing-change listener is shown.
     */
    BillingAddress billingInfo;
    private MenuItem pdfMenuItem;
    /**
     * Set to "kartya" or "Mobilpayment" by the two payment buttons; nothing in this class reads it
     * afterwards.
     */
    String paymentMethod;
    /**
     * Integer part of the amount from calculatePrice(trip, false). The payment buttons compare it
     * with "0", and openBankcardPayment passes it as the price extra.
     */
    String priceText = "";
    /**
     * Document picked by the last agreement link tapped; the PDF menu item reads its PDF URL, so
     * it must be set before that item is shown.
     */
    private ContractDocument userAgreement;
    private LinearLayout tripSummaryLayout;
    private WebView webView;
    private LinearLayout webViewLayout;
    /**
     * Outer key is a route key ending in "#0"; the inner map is keyed by buildTicketKey and holds
     * one merged copy per ticket, with a count of passengers.
     */
    public LinkedHashMap<String, LinkedHashMap<String, TicketItem>> ticketsByRoute;
    public List<TripGroup> summaryItems;
    public GridView passengerList;
    public PassengerAdapter passengerAdapter;
    /**
     * Set when the user declines the changed-price dialog; a later PaymentFailureEvent then
     * restarts the app at once instead of showing the error dialog.
     */
    boolean tooManyFailures = false;



    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here; the lint warning about locking orientation is suppressed on
        // this method.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When the app state was not set up (for example after the process was recreated), the
        // session is restored before the layout is inflated.
        if (!VonatInfo.initialized) {
            restoreSession();
        }
        setContentView(R.layout.activity_nemzetkozi_trip_summary);
        setTitle(getString(R.string.activity_trip_summary_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        setLoading();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.tripSummaryLayout = (LinearLayout) findViewById(R.id.trip_summary_layout);
        this.acceptSwitch = (SwitchCompat) findViewById(R.id.switchAccept);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.webViewLayout = (LinearLayout) findViewById(R.id.web_view_layout);
        this.billingId = ActivityLauncher.getBillingId();
        AppSettings.clearPending();
        // The tickets hint is hidden unless HelpManager reports the "helpTicketsSummary" key as
        // shown; the payment buttons mark that key.
        if (!HelpManager.isShown("helpTicketsSummary")) {
            findViewById(R.id.ticketsHint).setVisibility(View.GONE);
        }
        // Without a current trip there is nothing to summarise: an error dialog is shown, and its
        // positive button (which == -1 is DialogInterface.BUTTON_POSITIVE) opens
        // JegyVasarlasActivity.
        if (VonatInfo.getCurrentTrip() == null) {
            DialogUtils.showDialog(this, R.string.error, R.string.trip_summery_unsuccessful, R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (which == -1) {
                        Intent intent = new Intent(NemzetkoziTripSummaryActivity.this, JegyVasarlasActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            Trip trip = VonatInfo.getCurrentTrip().getTrip();
            VonatInfo.setTrip(trip);
            Button bankcardPayment = (Button) findViewById(R.id.button_bankcard_payment);
            // The label depends on isBankcardPayment, which also decides below whether the tap
            // goes straight to card payment or through an order request first.
            bankcardPayment.setText(getString(VonatInfo.isBankcardPayment() ? R.string.trip_summary_bankcard_payment_button : R.string.payment));
            bankcardPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The button is disabled at once so a repeated tap cannot start a second
                    // order; each early exit re-enables it when its dialog's positive button is
                    // pressed.
                    v.setEnabled(false);
                    if (!acceptSwitch.isChecked()) {
                        DialogUtils.showDialog(NemzetkoziTripSummaryActivity.this, R.string.info, R.string.user_agreement_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    v.setEnabled(true);
                                }
                            }
                        });
                        return;
                    }
                    // The check compares the string form of the integer amount, so any amount
                    // below 1 (for example 0.4 becoming "0") is treated as zero.
                    if (priceText.equals("0")) {
                        DialogUtils.showDialog(NemzetkoziTripSummaryActivity.this, R.string.info, R.string.zero_price, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    v.setEnabled(true);
                                }
                            }
                        });
                        return;
                    }
                    // Clears the loading flag that onDestroy checks, so leaving this screen for
                    // payment does not hide the loader or clear the session there.
                    LoadingIndicator.setLoading(false);
                    paymentMethod = "kartya";
                    try {
                        // The button comes back after 5000 ms whatever path is taken below, so a
                        // stuck order request does not leave it disabled.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                v.setEnabled(true);
                            }
                        }, 5000L);
                        if (!VonatInfo.isBankcardPayment()) {
                            NemzetkoziTripSummaryActivity activity = NemzetkoziTripSummaryActivity.this;
                            HelpManager.markShown("helpTicketsSummary");
                            // A trip that is not yet submitted is first sent as an order with the
                            // billing id and "Kartya"; the next step then comes from
                            // onPaymentResult. An already submitted trip goes straight to
                            // BankcardActivity.
                            if (!VonatInfo.getCurrentTrip().isSubmitted()) {
                                OrderRequestData data = TicketSessionHelper.createOrderData(activity.billingId, "Kartya");
                                OrderRequest orderRequest = new OrderRequest(data);
                                RequestQueue.getInstance().submit(orderRequest, activity.getString(R.string.order_in_progress));
                                return;
                            }
                            activity.openBankcardPayment();
                            return;
                        }
                        // In bankcard payment mode no order request is made here; ActivityLauncher
                        // starts the card payment directly.
                        ActivityLauncher.startCardPayment(NemzetkoziTripSummaryActivity.this);
                    } catch (Exception e) {
                        DebugLog.log("NemzetkoziTripSummaryActivity.init.onClick.1", e);
                    }
                }
            });
            ((Button) findViewById(R.id.button_payment_nmfr)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    v.setEnabled(false);
                    // The mobile payment path runs the same agreement and zero-price checks, but
                    // without the five-second delay; it re-enables the button at once and opens
                    // NmfrPaymentActivity.
                    paymentMethod = "Mobilpayment";
                    if (!acceptSwitch.isChecked()) {
                        DialogUtils.showDialog(NemzetkoziTripSummaryActivity.this, R.string.info, R.string.user_agreement_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    v.setEnabled(true);
                                }
                            }
                        });
                    } else if (priceText.equals("0")) {
                        DialogUtils.showDialog(NemzetkoziTripSummaryActivity.this, R.string.info, R.string.zero_price, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    v.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        v.setEnabled(true);
                        HelpManager.markShown("helpTicketsSummary");
                        Intent intent = new Intent(NemzetkoziTripSummaryActivity.this, NmfrPaymentActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // A blank id or an id that loads no address calls onBackPressed, but the method keeps
            // running, so every later use of billingInfo checks it for null.
            if (!CollectionUtils.isBlank(this.billingId)) {
                this.billingInfo = ActivityLauncher.loadBillingAddress(this.billingId);
                if (this.billingInfo == null) {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
            // The mobile payment button and its spacing view are hidden here, leaving the bankcard
            // button as the visible payment action.
            findViewById(R.id.button_payment_nmfr).setVisibility(View.GONE);
            findViewById(R.id.buttons_gap).setVisibility(View.GONE);
            TextView billingName = (TextView) findViewById(R.id.billing_name_text);
            if (this.billingInfo != null) {
                billingName.setText(this.billingInfo.getName());
            }
            LinearLayout navigateToBilling = (LinearLayout) findViewById(R.id.trip_summary_billing_layout);
            navigateToBilling.setVisibility(View.VISIBLE);
            if (this.billingInfo != null) {
                navigateToBilling.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Once the order is submitted, the billing address is fixed and only a
                        // message is shown. Otherwise the user goes to BillingListActivity, and
                        // this activity finishes so that a fresh one is built from the new
                        // selection.
                        if (VonatInfo.getCurrentTrip().isSubmitted()) {
                            DialogUtils.showMessage(getString(R.string.bill_address_cannot_change), NemzetkoziTripSummaryActivity.this);
                            return;
                        }
                        LoadingIndicator.setLoading(false);
                        Intent i = new Intent(NemzetkoziTripSummaryActivity.this, BillingListActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
            if (this.billingInfo != null) {
                ((TextView) findViewById(R.id.billing_address_text)).setText(ActivityLauncher.formatAddress(this.billingInfo));
            }
            // Each call adds one clickable span to the same user_agreement TextView; the three
            // link texts must appear in that view's text or no span is set for them.
            setupAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_szerz_felt), "SZERZODESES_FELT");
            setupAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_szerz_felt_egyedi), "NEMZ_SZERZODESES_FELT");
            setupAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_adatkez_tajek), "ADATKEZELESI_TAJ");
            this.passengerList = (GridView) findViewById(R.id.utasok_list);
            List<TicketItem> ticketItems = VonatInfo.getTicketData().getTicketItems();
            LinkedHashMap<String, LinkedHashMap<String, TicketItem>> routeMap = new LinkedHashMap<>();
            // Builds the route map. Each key of an item is "route#ageGroup"; a key without "#"
            // would make parts[1] throw, and a non-numeric age group makes parseInt throw.
            if (ticketItems != null) {
                for (TicketItem item : ticketItems) {
                    item.refresh();
                    for (String routeKey : item.getKeys()) {
                        String[] parts = routeKey.split("#");
                        String routePart = parts[0];
                        int ageGroup = Integer.parseInt(parts[1]);
                        // A key with an age group above zero never gets its own group. It is
                        // counted into the matching "route#0" group, and only if that group and a
                        // ticket under the same ticket key already exist; otherwise it is skipped.
                        if (ageGroup > 0) {
                            String adultKey = routePart + "#0";
                            LinkedHashMap<String, TicketItem> adultTickets = routeMap.get(adultKey);
                            if (adultTickets != null) {
                                String ticketKey = buildTicketKey(item, adultKey);
                                TicketItem adultItem = adultTickets.get(ticketKey);
                                if (adultItem != null) {
                                    // Example: a ticket already in "A#0" with count 1 and unit
                                    // price 1500, and an item with key "A#1" on the same ticket
                                    // key, gives count 2 and sumPrice 3000. The unit price is cut
                                    // to a long before multiplying.
                                    adultItem.setCount(adultItem.getCount() + 1);
                                    adultItem.setReserved(1);
                                    item.setReserved(1);
                                    adultItem.setSumPrice((float) (adultItem.getUnitPrice().longValue() * adultItem.getCount()));
                                    adultItem.setTotalPrice(adultItem.getUnitFee().longValue() * adultItem.getCount());
                                    adultTickets.put(buildTicketKey(item, adultKey), adultItem);
                                    routeMap.put(adultKey, adultTickets);
                                }
                            }
                        } else {
                            // An age group of zero starts or extends that route's group. The first
                            // item per ticket key is stored as a JSON copy with count 1, so the
                            // source item in ticketItems is not changed except for its reserved
                            // flag.
                            LinkedHashMap<String, TicketItem> adultGroup = routeMap.get(routeKey);
                            if (adultGroup != null) {
                                String ticketKey = buildTicketKey(item, routeKey);
                                // A second adult item with the same ticket key on the same route
                                // is ignored, so adult items do not raise the count.
                                if (adultGroup.get(ticketKey) == null) {
                                    TicketItem newItem = (TicketItem) JsonUtils.copy(item);
                                    newItem.markNew();
                                    newItem.setCount(1);
                                    newItem.setReserved(1);
                                    item.setReserved(1);
                                    newItem.setSumPrice((float) (newItem.getUnitPrice().longValue() * newItem.getCount()));
                                    newItem.setTotalPrice(newItem.getUnitFee().longValue() * newItem.getCount());
                                    adultGroup.put(buildTicketKey(newItem, routeKey), newItem);
                                    routeMap.put(routeKey, adultGroup);
                                }
                            } else {
                                LinkedHashMap<String, TicketItem> newGroup = new LinkedHashMap<>();
                                TicketItem newItem = (TicketItem) JsonUtils.copy(item);
                                newItem.markNew();
                                newItem.setCount(1);
                                newItem.setReserved(1);
                                item.setReserved(1);
                                newItem.setSumPrice((float) (newItem.getUnitPrice().longValue() * newItem.getCount()));
                                newItem.setTotalPrice(newItem.getUnitFee().longValue() * newItem.getCount());
                                newGroup.put(buildTicketKey(newItem, routeKey), newItem);
                                routeMap.put(routeKey, newGroup);
                            }
                        }
                    }
                }
            }
            // Only the merged map is kept here. The grid below is built from the raw ticketItems
            // list, not from this map.
            this.ticketsByRoute = routeMap;
            this.summaryItems = new ArrayList<>();
            TripGroup tripGroup = new TripGroup();
            // The group title is the phone number of the passenger entry chosen by
            // getLatestContactPhone.
            tripGroup.setTitle(getLatestContactPhone());
            tripGroup.setItems(ticketItems);
            tripGroup.setTotal(TicketSessionHelper.calculatePrice(trip, true).getAmount().floatValue());
            // Takes the first route name of the first ticket item as the group's route name, so
            // ticketItems must hold at least one item with a route name.
            tripGroup.setRouteName((String) ticketItems.get(0).getRouteNames().get(0));
            summaryItems.add(tripGroup);
            // The shown amount uses calculatePrice with true and shadows the field. The field, set
            // two lines later, uses false, and that value is the one checked for zero and passed
            // on to payment.
            String priceText = String.valueOf(TicketSessionHelper.calculatePrice(trip, true).getAmount().intValue());
            // The trip's stored price is set from the false variant, the same one kept in the
            // priceText field.
            VonatInfo.getCurrentTrip().getTrip().setPrice(TicketSessionHelper.calculatePrice(trip, false));
            this.priceText = String.valueOf(TicketSessionHelper.calculatePrice(trip, false).getAmount().intValue());
            if (priceText.equals("")) {
                priceText = getString(R.string.activity_trip_summary_ha_0_ft);
            } else {
                priceText = PriceFormatter.format(Integer.parseInt(priceText));
            }
            ((TextView) findViewById(R.id.price_summ)).setText(priceText);
            ((TextView) findViewById(R.id.price_summ)).setContentDescription(getString(R.string.fizetendo_kedvezmennyel) + ", " + priceText);

            this.passengerAdapter = new PassengerAdapter(this, this.summaryItems, VonatInfo.getCurrentTrip());
            if (this.passengerList != null) {
                this.passengerList.setAdapter(this.passengerAdapter);
                // Grid children do not exist until after layout, so 500 ms later the first visible
                // item's ViewHolder is bound again with adapter item 0, if it exists and has a
                // container.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!CollectionUtils.isBlank(billingId) || billingInfo != null) {
                            PassengerAdapter adapter = passengerAdapter;
                            ViewGroup passengerList = NemzetkoziTripSummaryActivity.this.passengerList;
                            if (passengerList != null && passengerList.getChildAt(0) != null && passengerList.getChildAt(0).getTag() != null && ((PassengerAdapter.ViewHolder) passengerList.getChildAt(0).getTag()).container != null) {
                                ((PassengerAdapter.ViewHolder) passengerList.getChildAt(0).getTag()).bind(adapter.getItem(0));
                            }
                        }
                    }
                }, 500L);
            }
            HelpManager.markShown("helpRouteResult");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when the screen is really finishing while the loader is on. An unsubmitted or
        // missing trip just hides the loader; a submitted trip has its ticket session cleared
        // instead.
        if (LoadingIndicator.isLoading() && isFinishing()) {
            if (VonatInfo.getCurrentTrip() == null || !VonatInfo.getCurrentTrip().isSubmitted()) {
                LoadingIndicator.hide();
            } else {
                TicketSessionHelper.clearSession();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the current agreement's PDF URL in an outside viewer. A negative request code
        // means no result comes back, so this acts like startActivity.
        if (id == R.id.item_pdfszerzodes) {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(this.userAgreement.getPdfUrl()));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivityForResult(viewIntent, -1);
            return true;
        } else if (id != 16908332) {
            return false;
        } else {
            onBackPressed();
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdfszerzodes, menu);
        this.pdfMenuItem = menu.findItem(R.id.item_pdfszerzodes);
        // The PDF item starts hidden and is shown only when an agreement link with a PDF URL has
        // been opened.
        this.pdfMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onBackNavigate() {
        // Toolbar back goes through onBackPressed so that an open agreement page is closed before
        // the activity is left.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While an agreement page is shown, back only returns to the summary, hides the PDF item
        // and loads a blank page so the old document is not kept on screen.
        if (this.webViewLayout.getVisibility() == View.VISIBLE) {
            this.webViewLayout.setVisibility(View.GONE);
            this.tripSummaryLayout.setVisibility(View.VISIBLE);
            this.pdfMenuItem.setVisible(false);
            this.webView.loadUrl("about:blank");
            return;
        }
        // Clears the loading flag before leaving so onDestroy does not hide the loader or clear
        // the session.
        LoadingIndicator.setLoading(false);
        super.onBackPressed();
    }


    @Override
    public final void onPaymentResult(Notice result, boolean success) {
        // Only notices with the success flag and a non-null result are handled. Within those, the
        // result's own isSuccess value splits the normal path from the failed-order path.
        if (success && result != null) {
            if (result.isSuccess()) {
                // A successful card payment event opens BankcardActivity with the priceText field
                // as its extra.
                if (result instanceof CardPaymentEvent) {
                    ActivityLauncher.launchWithExtra( this, BankcardActivity.class, this.priceText);
                }
                // A successful order for a trip now marked submitted continues toward card
                // payment, after syncing pass data and checking for a price change.
                if (result instanceof OrderRequest && VonatInfo.getCurrentTrip().isSubmitted()) {
                    // Pass data is stored and each passenger gets the trip id and passenger rules
                    // only when order data exists and its version differs from the cached pass
                    // with the same pass code.
                    if (!(VonatInfo.getPaymentState().getOrderData() == null || PassCacheStore.find(VonatInfo.getPaymentState().getOrderData().passCode).version == VonatInfo.getPaymentState().getOrderData().version)) {
                        PassCacheStore.store(VonatInfo.getPaymentState().getOrderData());
                        for (BerletPassengerItem passenger : VonatInfo.getPaymentState().getOrderData().passengers) {
                            passenger.setTripId(VonatInfo.getPaymentState().getOrderData().tripId);
                            PassengerRuleApplier.apply(passenger);
                        }
                    }
                    // When the price changed, the user must confirm. The positive button goes on
                    // to bankcard payment; any other button sets tooManyFailures and clears the
                    // ticket session.
                    if (VonatInfo.getPaymentState().hasPriceChanged()) {
                        String message = getString(R.string.different_discounted_price_msg) + " " + TicketSessionHelper.getCurrency() + " " + getString(R.string.different_discounted_price_msg_end);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    openBankcardPayment();
                                    return;
                                }
                                tooManyFailures = true;
                                TicketSessionHelper.clearSession();
                            }
                        };
                        DialogUtils.showDialog( this, getString(R.string.inform), message, getString(R.string.different_discounted_price_pay), getString(R.string.different_discounted_price_cancel), listener, false);
                    } else {
                        openBankcardPayment();
                    }
                }
                if (result instanceof PaymentFailureEvent) {
                    // After a declined price change, a failure restarts at once. Otherwise an
                    // error dialog is shown, and its positive button resets Analytics2 and
                    // restarts from the start activity.
                    if (tooManyFailures) {
                        Analytics2.reset();
                        restartToStart();
                        return;
                    }
                    String message2 = getString(R.string.too_many_unsuccessful_payment);
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (which == -1) {
                                Analytics2.reset();
                                restartToStart();
                            }
                        }
                    };
                    DialogUtils.showDialog( this, getString(R.string.error), message2, getString(R.string.button_ok), null, listener2, true);
                }
            } else if (result instanceof OrderRequest) {
                OrderRequest orderRequest = (OrderRequest) result;
                if (orderRequest.order != null) {
                    TicketOrder order = (TicketOrder) orderRequest.order;
                    if (order.products != null && order.products.size() == 1 && ((ProductItem) order.getProducts().get(0)).getCode().equals(TicketSessionHelper.PRODUCT_CODE)) {
                        startActivity(new Intent(this, JegyVasarlasActivity.class));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Scans the passengers of the first ticket item. The running date starts at now and moves to
     * each entry's time that compares later, so the date key of the latest entry in the future
     * wins.
     */
    private static String getLatestContactPhone() {
        List<TicketItem> items = VonatInfo.getTicketData().getTicketItems();
        String group = "";
        Date date = new Date();
        for (PassengerEntry entry : items.get(0).getPassengers()) {
            // getTimeSeconds holds seconds as text; for example "90" becomes 90000 ms. A
            // non-numeric value makes parseLong throw.
            if (CalendarUtil.compare(new Date(Long.parseLong(entry.getTimeSeconds()) * 1000L), date) > 0) {
                group = entry.getDateKey();
                date.setTime(Long.parseLong(entry.getTimeSeconds()) * 1000L);
            }
        }
        // Returns the phone of the first entry whose date key matches the chosen one, or "" when
        // none matches.
        for (PassengerEntry entry : items.get(0).getPassengers()) {
            if (entry.getDateKey().equals(group)) {
                return entry.getPhone();
            }
        }
        return "";
    }

    private void setupAgreementLink(String linkText, final String fileName) {
        // The link opens the document found for fileName inside this screen's WebView and hides
        // the summary. It also sets userAgreement, which the PDF menu item reads.
        ClickableSpan link = new ClickableSpan() {
            @Override
            public final void onClick(View v) {
                userAgreement = DocumentFinder.find(fileName);
                webView.loadUrl(userAgreement.getWebUrl());
                pdfMenuItem.setVisible(userAgreement.getPdfUrl() != null);
                webViewLayout.setVisibility(View.VISIBLE);
                tripSummaryLayout.setVisibility(View.GONE);
            }

            @Override
            public final void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in opaque blue (-16776961 is 0xFF0000FF) with no underline.
                ds.setUnderlineText(false);
                ds.setColor(-16776961);
            }
        };
        linkSpans((TextView) findViewById(R.id.user_agreement), new String[]{linkText}, new ClickableSpan[]{link});
    }

    final void openBankcardPayment() {
        // The price extra is the priceText field, the amount from calculatePrice with false.
        Intent intent = new Intent( getBaseContext(), BankcardActivity.class);
        intent.putExtra( BankcardActivity.EXTRA_PRICE, this.priceText);
        startActivity(intent);
    }

    /**
     * The loop runs once, so only the first link text and span are used. A new SpannableString
     * copies the spans already on the view's text, so repeated calls add up on the same TextView.
     */
    private static void linkSpans(TextView textView, String[] linkTexts, ClickableSpan[] clickableSpans) {
        SpannableString spanString = new SpannableString(textView.getText());
        for (int i = 0; i <= 0; i++) {
            ClickableSpan clickableSpan1 = clickableSpans[0];
            String linkText1 = linkTexts[0];
            int startIndex = textView.getText().toString().indexOf(linkText1);
            if (startIndex != -1) {
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge would
                // not join the link. The span covers the first place the link text occurs.
                spanString.setSpan(clickableSpan1, startIndex, linkText1.length() + startIndex, 33);
            }
        }
        // A highlight colour of 0 is transparent, so tapping a link leaves no coloured highlight;
        // LinkMovementMethod is what makes the spans respond to taps.
        textView.setHighlightColor(0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    final void restartToStart() {
        Intent i = new Intent(this, Analytics2.getStartActivity());
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so the start activity becomes the
        // only screen and this one is finished as well.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private static String buildTicketKey(TicketItem ticket, String routeKey) {
        // With the new key scheme the route is left out: the key is the ticket code plus the
        // suffix, or the group identifier when there is no suffix. The old scheme gives, for
        // example, "T1" and "A#0" → "T1_A#0".
        if (UserSession.usesNewKey()) {
            StringBuilder sb = new StringBuilder().append(ticket.getTicketCode());
            String s = ticket.getSuffix();
            return sb.append(s != null ? "_" + ticket.getSuffix() : "_" + ticket.getGroup().getIdentifier()).toString();
        }
        return ticket.getTicketCode() + "_" + routeKey;
    }

    @Override
    public final void onMessage(Notice notice, String message) {}

    @Override
    public final void onStateChanged(Notice notice, boolean state) {}
}
