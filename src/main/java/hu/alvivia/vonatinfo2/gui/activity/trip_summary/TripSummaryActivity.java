/*
 * Shows the ticket order summary before payment and starts the payment. Each onResume binds the
 * views, reads the current order, trip, passenger data and billing address from the shared
 * VonatInfo and TicketSessionHelper state, groups ticket copies per passenger group for the grid,
 * and computes the amount to pay. The card button either enqueues an OrderRequest or moves on
 * directly, and onPaymentResult later opens BankcardActivity with totalAmount. Agreement links
 * swap the summary for an embedded WebView, and onBackPressed swaps it back. The fields are filled
 * in onResume and onCreateOptionsMenu and then read by the click handlers and callbacks, so those
 * must run before any click.
 */
package hu.alvivia.vonatinfo2.gui.activity.trip_summary;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.SwitchCompat;
import android.support.v4.widget.DrawerLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.api.Notice;
import hu.alvivia.vonatinfo2.api.RequestQueue;
import hu.alvivia.vonatinfo2.api.TicketListener;
import hu.alvivia.vonatinfo2.api.requests.CardPaymentEvent;
import hu.alvivia.vonatinfo2.api.requests.OrderRequest;
import hu.alvivia.vonatinfo2.api.requests.PaymentFailedEvent;
import hu.alvivia.vonatinfo2.db.dao.DocumentFinder;
import hu.alvivia.vonatinfo2.db.dao.ExtraFieldNames;
import hu.alvivia.vonatinfo2.db.dao.HelpManager;
import hu.alvivia.vonatinfo2.db.dao.PassCacheStore;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.ContractDocument;
import hu.alvivia.vonatinfo2.model.OrderRequestData;
import hu.alvivia.vonatinfo2.model.PassengerDataHolder;
import hu.alvivia.vonatinfo2.model.PassengerEntry;
import hu.alvivia.vonatinfo2.model.PriceInfo;
import hu.alvivia.vonatinfo2.model.Seat;
import hu.alvivia.vonatinfo2.model.TicketItem;
import hu.alvivia.vonatinfo2.model.TicketOrder;
import hu.alvivia.vonatinfo2.model.Trip;
import hu.alvivia.vonatinfo2.model.TripGroup;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.model.product.ProductItem;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DebugLog;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.ImageUtils;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.util.LoadingIndicator;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.TicketSessionHelper;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingListActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyVasarlasActivity;
import hu.alvivia.vonatinfo2.gui.activity.berlet_tok.BerletIgSelectActivity;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrPaymentActivity;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.tripsummary.PassengerGridAdapter;
import hu.alvivia.vonatinfo2.gui.view.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TripSummaryActivity extends BaseActivity implements TicketListener {

    /**
     * Holds one TripGroup per collected group name. onResume rebuilds it through
     * fillPassengerGroups and then hands it to the grid adapter.
     */
    public List<TripGroup> passengerGroups;
    /**
     * Key of the billing record from ActivityLauncher. It is assigned only outside the bankcard
     * flow, so in that flow it keeps whatever value it already had.
     */
    String billingCode;
    /**
     * Integer string of the amount to pay. It is "" until onResume computes it, is compared with
     * "0" to refuse paying a free order, and is passed on to BankcardActivity.
     */
    String totalAmount = "";
    LinearLayout webViewLayout;
    LinearLayout summaryLayout;
    WebView webView;
    /**
     * Assigned in onCreateOptionsMenu. The link handlers and onBackPressed toggle its visibility,
     * so they rely on the menu already existing.
     */
    MenuItem pdfMenuItem;
    SwitchCompat agreementSwitch;
    /**
     * Written by the two payment buttons as "kartya" or "Mobilpayment".
     */
    String paymentMethod;
    public GridView passengerGrid;
    public PassengerGridAdapter passengerAdapter;
    /**
     * The document opened by the last agreement link tap. The PDF menu item builds its view intent
     * from this document's PDF URL.
     */
    ContractDocument contractDocument;
    /**
     * Loaded from billingCode. It stays null in the bankcard flow or when the lookup finds
     * nothing, which is why the code below checks it repeatedly.
     */
    BillingAddress billingData;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, which is what the lint suppression
        // above refers to.
        setRequestedOrientation(1);
        // The layout is still set after ensureLoggedIn returns, so the screen is built whether or
        // not a login is pending.
        if (!VonatInfo.isLoggedIn) {
            ensureLoggedIn();
        }
        setContentView(R.layout.activity_trip_summary);
        setTitle(getString(R.string.activity_trip_summary_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views and the whole summary are rebound on every resume, so returning from another
        // screen shows fresh order data.
        refreshLoadingState();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(1);
        this.summaryLayout = (LinearLayout) findViewById(R.id.trip_summary_layout);
        this.agreementSwitch = (SwitchCompat) findViewById(R.id.switchAccept);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.webViewLayout = (LinearLayout) findViewById(R.id.web_view_layout);
        if (!VonatInfo.isBankcardFlow()) {
            this.billingCode = ActivityLauncher.getBillingCode();
        }
        AppSettings.initSettings();

        // The tickets hint is hidden while the help key is not marked as shown. Both payment paths
        // mark it as shown later.
        if (!HelpManager.isHelpShown("helpTicketsSummary")) {
            findViewById(R.id.ticketsHint).setVisibility(8);
        }

        // Without a current order there is nothing to summarize. The positive button (-1 is
        // BUTTON_POSITIVE) goes back to JegyVasarlasActivity.
        if (VonatInfo.getCurrentOrder() == null) {
            DialogUtils.showDialog(this, R.string.error, R.string.trip_summery_unsuccessful, R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (which == -1) {
                        Intent TempIntent = new Intent(TripSummaryActivity.this, JegyVasarlasActivity.class);
                        TripSummaryActivity.this.startActivity(TempIntent);
                    }
                }
            });
        } else {
            Trip currentTrip = VonatInfo.getCurrentOrder().getTrip();
            // Copies the order's trip into the global current trip, so that later
            // TicketSessionHelper calls read the same trip.
            VonatInfo.setTrip(currentTrip);
            Button cardButton = (Button) findViewById(R.id.button_bankcard_payment);
            cardButton.setText(getString(VonatInfo.isBankcardFlow() ? R.string.trip_summary_bankcard_payment_button : R.string.payment));
            cardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Disabling the button at once blocks double taps. Each branch re-enables it:
                    // the dialogs on their positive button, and the payment branch after a delay.
                    view.setEnabled(false);
                    if (!agreementSwitch.isChecked()) {
                        DialogUtils.showDialog(TripSummaryActivity.this, R.string.info, R.string.user_agreement_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    view.setEnabled(true);
                                }
                            }
                        });
                    } else if (totalAmount.equals("0")) {
                        DialogUtils.showDialog(TripSummaryActivity.this, R.string.info, R.string.zero_price, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    view.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        LoadingIndicator.setLoading(false);
                        paymentMethod = "kartya";
                        try {
                            Handler handler = new Handler();
                            // Re-enable the button after a short delay
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    view.setEnabled(true);
                                }
                            }, 5000);
                            if (!VonatInfo.isBankcardFlow()) {
                                TripSummaryActivity tripSummaryActivity = TripSummaryActivity.this;
                                HelpManager.markHelpShown("helpTicketsSummary");
                                // An order that has already been submitted skips a new request and
                                // goes straight to card payment with the current totalAmount.
                                if (VonatInfo.getCurrentOrder().isSubmitted()) {
                                    tripSummaryActivity.startBankcardActivity();
                                    return;
                                }
                                // The request builder is chosen by whether the current session
                                // mode equals the default mode. Both builders get the billing code
                                // and the same payment type string.
                                OrderRequestData orderData = UserSession.getCurrentMode().equals(UserSession.getDefaultMode()) ? TicketSessionHelper.buildOrderRequest(tripSummaryActivity.billingCode, "Kartya") : TicketSessionHelper.buildOrderRequestAlt(tripSummaryActivity.billingCode, "Kartya");
                                OrderRequest request = new OrderRequest(orderData);
                                RequestQueue requestQueue = RequestQueue.getInstance();
                                // The request runs asynchronously. onPaymentResult below reacts to
                                // an OrderRequest notice by continuing to card payment.
                                requestQueue.enqueue(request, tripSummaryActivity.getString(R.string.order_in_progress));
                            } else {
                                // In the bankcard flow no order request is sent from here, and
                                // ActivityLauncher picks the next screen.
                                ActivityLauncher.launchNextScreen(TripSummaryActivity.this);
                            }
                        } catch (Exception e) {
                            DebugLog.logError("TripSummaryActivity.init.onClick.1", e);
                        }
                    }
                }
            });

            ((Button) findViewById(R.id.button_payment_nmfr)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    view.setEnabled(false);
                    // Unlike the card button, the method is recorded before the agreement and
                    // price checks.
                    paymentMethod = "Mobilpayment";
                    if (!agreementSwitch.isChecked()) {
                        DialogUtils.showDialog(TripSummaryActivity.this, R.string.info, R.string.user_agreement_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    view.setEnabled(true);
                                }
                            }
                        });
                    } else if (totalAmount.equals("0")) {
                        DialogUtils.showDialog(TripSummaryActivity.this, R.string.info, R.string.zero_price, R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    view.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        // The button is re-enabled immediately because payment continues in
                        // NmfrPaymentActivity and no request is queued here.
                        view.setEnabled(true);
                        HelpManager.markHelpShown("helpTicketsSummary");
                        Intent intent = new Intent(TripSummaryActivity.this, NmfrPaymentActivity.class);
                        TripSummaryActivity.this.startActivity(intent);
                    }
                }
            });

            // When this feature is on, a passenger id selects the identity card panel; without
            // one, the season ticket card is shown instead.
            if (UserSession.isEszigEnabled()) {
                if (TicketSessionHelper.getPassengerData().getId() != null) {
                    findViewById(R.id.eszig_layout).setVisibility(0);

                    findViewById(R.id.eszig_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Once the order has been submitted, a tap only shows an explanation.
                            // Before that, going back lets the user change the passenger data.
                            if (VonatInfo.getCurrentOrder().isSubmitted()) {
                                DialogUtils.showInfoDialog(TripSummaryActivity.this.getString(R.string.megrendeles_leadasa_utani_dialog), TripSummaryActivity.this);
                            } else {
                                TripSummaryActivity.this.onBackPressed();
                            }
                        }

                    });
                    PassengerDataHolder passengerData = TicketSessionHelper.getPassengerData();
                    ((TextView) findViewById(R.id.eszig_azonosito)).setText(passengerData.getId());
                    List<String> dataList = new ArrayList<>();
                    // The name and birth date rows come first, followed by one row per extra
                    // passenger field.
                    dataList.add(getString(R.string.eszig_teljes_nev) + ": " + passengerData.getFullName());
                    dataList.add(getString(R.string.eszig_szuletesi_datum) + ": " + passengerData.getBirthDate());
                    for (BerletPassengerItem item : TicketSessionHelper.getPassengerData().getPassengers()) {
                        dataList.add(item.getLabel() + ": " + item.getValue());
                    }
                    if (dataList.size() > 0) {
                        findViewById(R.id.eszig_kiegeszitoadat_layout).setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, dataList);
                        ListView listView2 = (ListView) findViewById(R.id.eszig_kiegeszitoadat_listview);
                        listView2.setAdapter(dataAdapter);
                        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public final void onItemClick(AdapterView<?> adapterView, View view, int which, long rowId) {
                                if (VonatInfo.getCurrentOrder().isSubmitted()) {
                                    DialogUtils.showInfoDialog(TripSummaryActivity.this.getString(R.string.megrendeles_leadasa_utani_dialog), TripSummaryActivity.this);
                                } else {
                                    TripSummaryActivity.this.onBackPressed();
                                }
                            }
                        });
                    } else {
                        findViewById(R.id.eszig_kiegeszitoadat_layout).setVisibility(View.GONE);
                    }
                } else {
                    showSeasonTicketCard();
                }
            }

            // The billing section is built only outside the bankcard flow.
            if (!VonatInfo.isBankcardFlow()) {
                if (!CollectionUtils.isEmpty(this.billingCode)) {
                    this.billingData = ActivityLauncher.loadBillingAddress(this.billingCode);
                    if (this.billingData == null) {
                        // onBackPressed does not stop this method, so the code below still runs
                        // and has to guard against a null billingData.
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
                // Hiding the NMFR button and its gap means mobile payment is offered only in the
                // bankcard flow.
                findViewById(R.id.button_payment_nmfr).setVisibility(8);
                findViewById(R.id.buttons_gap).setVisibility(8);
                TextView billingNameText = (TextView) findViewById(R.id.billing_name_text);
                if (this.billingData != null) {
                    billingNameText.setText(this.billingData.getName());
                }
                LinearLayout billingAddressLayout = (LinearLayout) findViewById(R.id.trip_summary_billing_layout);
                billingAddressLayout.setVisibility(0);
                if (this.billingData != null) {
                    // Choosing another billing address finishes this screen, so the summary is
                    // rebuilt by a new instance afterwards. Once the order is submitted, the
                    // address is locked.
                    billingAddressLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (VonatInfo.getCurrentOrder().isSubmitted()) {
                                DialogUtils.showInfoDialog(TripSummaryActivity.this.getString(R.string.bill_address_cannot_change), TripSummaryActivity.this);
                                return;
                            }
                            LoadingIndicator.setLoading(false);
                            Intent TempIntent = new Intent(TripSummaryActivity.this, BillingListActivity.class);
                            TripSummaryActivity.this.startActivity(TempIntent);
                            TripSummaryActivity.this.finish();
                        }
                    });
                }
                if (this.billingData != null) {
                    ((TextView) findViewById(R.id.billing_address_text)).setText(ActivityLauncher.formatAddress(this.billingData));
                }
                TextView agreementLink = (TextView) findViewById(R.id.user_agreement);
                // Opens the "SZERZODESES_FELT" document in the embedded WebView in place of the
                // summary. The PDF menu item is shown only when the document has a PDF URL.
                ClickableSpan clickWebView = new ClickableSpan() {
                    @Override
                    public final void onClick(View view) {
                        TripSummaryActivity.this.contractDocument = DocumentFinder.find("SZERZODESES_FELT");
                        TripSummaryActivity.this.webView.loadUrl(TripSummaryActivity.this.contractDocument.getUrl());
                        TripSummaryActivity.this.pdfMenuItem.setVisible(TripSummaryActivity.this.contractDocument.getPdfUrl() != null);
                        TripSummaryActivity.this.webViewLayout.setVisibility(0);
                        TripSummaryActivity.this.summaryLayout.setVisibility(8);
                    }

                    @Override
                    public final void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        // -16776961 is 0xFF0000FF, opaque blue, giving a plain blue link without
                        // an underline.
                        ds.setColor(-16776961);
                    }
                };
                if (agreementLink != null) {
                    setClickableText(agreementLink, new String[]{getString(R.string.userAgreement_general_link)}, new ClickableSpan[]{clickWebView});
                }
            }
            // Both calls put a link span on the same user_agreement TextView. Each call starts
            // from the view's current text, and SpannableString copies existing spans, so the
            // links accumulate. These two links are added in both flows.
            addAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_szerz_felt), "SZERZODESES_FELT");
            addAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_adatkez_tajek), "ADATKEZELESI_TAJ");
            passengerGrid = (GridView) findViewById(R.id.utasok_list);
            List<TicketItem> list = VonatInfo.getOrderData().getTicketItems();

            passengerGroups = new ArrayList<>();
            // Group names are collected first, so grouping follows the order in which the names
            // were discovered. The returned value is the sum of the per-unit amounts of all
            // groups.
            int groupTotal = fillPassengerGroups(list, collectGroupNames(list));
            // calculatePrice is called with true for the displayed total and with false for the
            // trip price and totalAmount. intValue drops any fraction, so 1234.9 becomes "1234".
            String priceSummHaZero = String.valueOf(TicketSessionHelper.calculatePrice(currentTrip, true).getAmount().intValue());
            VonatInfo.getCurrentOrder().getTrip().setPrice(TicketSessionHelper.calculatePrice(currentTrip, false));
            totalAmount = String.valueOf(TicketSessionHelper.calculatePrice(currentTrip, false).getAmount().intValue());
            // String.valueOf of an int is never "", so the formatted price is the text shown here.
            String priceSumm = priceSummHaZero.equals("") ? getString(R.string.activity_trip_summary_ha_0_ft) : PriceFormatter.formatPrice(Integer.parseInt(priceSummHaZero));
            TextView priceSummTextView = (TextView) findViewById(R.id.price_summ);
            priceSummTextView.setText(priceSumm);
            priceSummTextView.setContentDescription(getString(R.string.fizetendo_kedvezmennyel) + ", " + priceSumm);
            currentTrip.setSeatCount(String.valueOf(groupTotal));
            passengerAdapter = new PassengerGridAdapter(this, passengerGroups, VonatInfo.getCurrentOrder());
            if (passengerGrid != null) {
                passengerGrid.setAdapter(passengerAdapter);
                // fitToGrid runs 500 ms after this method returns, and only when a billing code or
                // billing record exists.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!CollectionUtils.isEmpty(billingCode) || billingData != null) {
                            PassengerGridAdapter.fitToGrid(passengerGrid);
                        }
                    }
                }, 500);
            }
            HelpManager.markHelpShown("helpRouteResult");
        }
        // A missing billing record or tax number opens BillingDataActivity.
        // FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack.
        if (CollectionUtils.isEmpty(this.billingData != null ? this.billingData.getTaxNumber() : null)) {
            LoadingIndicator.setLoading(false);
            Intent billingDataIntent = new Intent(this, BillingDataActivity.class);
            billingDataIntent.putExtra(BillingDataActivity.EXTRA_BILLING_ID, billingData.getBillingId());
            billingDataIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(billingDataIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup happens only when the activity is really finishing and the loading indicator is
        // still showing.
        if (!LoadingIndicator.isShowing() || !isFinishing()) {
            return;
        }
        // The session is cleared in every such case, but the indicator is hidden only when there
        // is no order or the order was not submitted.
        boolean isClearSessionNeeded = VonatInfo.getCurrentOrder() == null || (VonatInfo.getCurrentOrder() != null && !VonatInfo.getCurrentOrder().isSubmitted());
        TicketSessionHelper.clearSession();
        if (isClearSessionNeeded) {
            LoadingIndicator.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_pdfszerzodes:
                // The item is visible only after a link has set contractDocument, so
                // contractDocument is set when this runs.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(contractDocument.getPdfUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // A negative request code means no result is returned, so this acts like a plain
                // startActivity.
                startActivityForResult(intent, -1);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdfszerzodes, menu);
        this.pdfMenuItem = menu.findItem(R.id.item_pdfszerzodes);
        // The item starts hidden and is shown only while a document with a PDF URL is open.
        this.pdfMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onBackNavigationHandled() {
        // The toolbar back action is routed through onBackPressed, so it also closes an open
        // document first.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While a document is open, back only returns to the summary and blanks the WebView
        // instead of leaving the screen.
        if (this.webViewLayout.getVisibility() == 0) {
            this.webViewLayout.setVisibility(8);
            this.summaryLayout.setVisibility(0);
            this.pdfMenuItem.setVisible(false);
            this.webView.loadUrl("about:blank");
            return;
        }
        // The loading state is reset before the normal back handling leaves the screen.
        LoadingIndicator.setLoading(false);
        super.onBackPressed();
    }

    @Override
    public final void onNoticeReceived(Notice notice, boolean successful) {
    }

    @Override
    public final void onNoticeMessage(Notice notice, String message) {
    }

    @Override
    public final void onPaymentResult(Notice notice, boolean successful) {
        // Both the callback's success flag and a notice are required. The notice's own
        // isSuccessful then chooses between the success branch and the failure branch.
        if (successful && notice != null) {
            if (notice.isSuccessful()) {
                if (notice instanceof CardPaymentEvent) {
                    // A successful card payment event moves on to BankcardActivity with the
                    // current total.
                    ActivityLauncher.launchActivity(this, BankcardActivity.class, totalAmount);
                }
                if ((notice instanceof OrderRequest) && VonatInfo.getCurrentOrder().isSubmitted()) {
                    // When the cached pass version differs from the order's version, the order is
                    // cached again and each passenger is stamped with the order id before
                    // PassengerRuleApplier runs.
                    if (VonatInfo.getTicketSession().getTicketOrder() != null && PassCacheStore.getCachedPass(VonatInfo.getTicketSession().getTicketOrder().items).version != VonatInfo.getTicketSession().getTicketOrder().version) {
                        PassCacheStore.cacheOrder(VonatInfo.getTicketSession().getTicketOrder());
                        Iterator it = VonatInfo.getTicketSession().getTicketOrder().passengers.iterator();
                        while (it.hasNext()) {
                            BerletPassengerItem passenger = (BerletPassengerItem) it.next();
                            passenger.setOrderId(VonatInfo.getTicketSession().getTicketOrder().orderId);
                            PassengerRuleApplier.apply(passenger);
                        }
                    }
                    // If the session reports a discount difference, the user has to confirm. The
                    // positive button continues to card payment and any other button clears the
                    // session.
                    if (VonatInfo.getTicketSession().hasDiscountDifference()) {
                        String infoText = getString(R.string.different_discounted_price_msg) + " " + TicketSessionHelper.getDiscountName() + " " + getString(R.string.different_discounted_price_msg_end);
                        DialogUtils.showDialog(this, getString(R.string.inform), infoText, getString(R.string.different_discounted_price_pay), getString(R.string.different_discounted_price_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    TripSummaryActivity.this.startBankcardActivity();
                                } else {
                                    TicketSessionHelper.clearSession();
                                }
                            }
                        }, false);
                    } else {
                        startBankcardActivity();
                    }
                }
                // After too many failed payments, OK resets the Analytics2 flow. NEW_TASK together
                // with CLEAR_TASK then starts its next activity on an empty back stack.
                if (notice instanceof PaymentFailedEvent) {
                    String messageText = getString(R.string.too_many_unsuccessful_payment);
                    DialogUtils.showDialog(this, getString(R.string.error), messageText, getString(R.string.button_ok), null, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (which == -1) {
                                Analytics2.resetFlow();
                                Intent intent2 = new Intent(TripSummaryActivity.this, Analytics2.getNextActivityClass());
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                TripSummaryActivity.this.startActivity(intent2);
                                TripSummaryActivity.this.finish();
                            }
                        }
                    }, true);
                }
            } else if (notice instanceof OrderRequest) {
                // A failed order with exactly one item, whose first product code is
                // TYPE_BERLET_CODE, sends the user back to JegyVasarlasActivity and closes this
                // screen.
                OrderRequest orderRequest = (OrderRequest) notice;
                if (orderRequest.data != null) {
                    TicketOrder ticketOrder = orderRequest.data;
                    if (ticketOrder.items != null && ticketOrder.items.size() == 1 && ((ProductItem) ticketOrder.getProducts().get(0)).getCode().equals(TicketSessionHelper.TYPE_BERLET_CODE)) {
                        startActivity(new Intent(this, JegyVasarlasActivity.class));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Turns the first occurrence of linkText in the agreement TextView into a blue, non-underlined
     * link. The link opens the document found under key in the embedded WebView and swaps the
     * summary layout out.
     */
    private void addAgreementLink(String linkText, final String key) {
        ClickableSpan clickWebView = new ClickableSpan() {
            @Override
            public final void onClick(View view) {
                TripSummaryActivity.this.contractDocument = DocumentFinder.find(key);
                TripSummaryActivity.this.webView.loadUrl(TripSummaryActivity.this.contractDocument.getUrl());
                TripSummaryActivity.this.pdfMenuItem.setVisible(TripSummaryActivity.this.contractDocument.getPdfUrl() != null);
                TripSummaryActivity.this.webViewLayout.setVisibility(0);
                TripSummaryActivity.this.summaryLayout.setVisibility(8);
            }

            @Override
            public final void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(-16776961);
            }
        };
        setClickableText((TextView) findViewById(R.id.user_agreement), new String[]{linkText}, new ClickableSpan[]{clickWebView});
    }

    // Splits the tickets per passenger group, fills passengerGroups and returns the summed price
    private int fillPassengerGroups(List<TicketItem> ticketList, ArrayList<String> groupNames) {
        // Collects the per-group copies of the tickets. A ticket shared by two groups yields two
        // copies.
        List<TicketItem> ticketItems = new ArrayList<>();

        // Shared across all groups and tickets, so each seat is assigned to only one group copy.
        ArrayList<Seat> reservedSeats = new ArrayList<>();
        for (String groupName : groupNames) {
            for (TicketItem ticket : ticketList) {
                // Each ticket is refreshed before its group names are read, once for every group
                // name.
                ticket.refresh();
                if (ticket.getPassengerGroupNames().contains(groupName)) {
                    // The deep copy lets the seat, group and price changes below apply only to
                    // this group's copy and leave the order's own item unchanged.
                    TicketItem ticketItem = (TicketItem) JsonUtils.deepCopy(ticket);
                    int seatCount = countSeatsForGroup(ticket, groupName);
                    ArrayList<Seat> items = pickUnusedSeats(ticket, reservedSeats, seatCount);
                    // When not enough free seats are left, pickUnusedSeats returns null and the
                    // copy keeps the seats it was copied with.
                    if (!CollectionUtils.isEmpty(items)) {
                        ticketItem.setSeats((List<Seat>) items);
                    }
                    ticketItem.setSeatCount(seatCount);
                    ArrayList<String> groupNamesList = new ArrayList<>();
                    groupNamesList.add(groupName);
                    ticketItem.setGroupNames(groupNamesList);
                    // Both the amount and the unit price use truncating long division, for example
                    // 1000 / 3 = 333. getCount must not be zero, or the division throws
                    // ArithmeticException.
                    ticketItem.setAmount(ticketItem.getTotalPrice().longValue() / ticketItem.getCount());
                    ticketItem.setUnitPrice(ticketItem.getTotalPrice().longValue() / ((long) ticketItem.getCount()));
                    ticketItems.add(ticketItem);
                }
            }
        }
        int sum = 0;
        for (String groupName2 : groupNames) {
            // The second pass sums each group's copies. It adds the per-unit amount set above, not
            // the priceValue that applyPrice produces.
            float price = 0.0f;
            List<TicketItem> groupedItems = new ArrayList<>();
            for (TicketItem ticket2 : ticketItems) {
                if (ticket2.getPassengerGroupNames().contains(groupName2)) {
                    PriceInfo priceInfo = new PriceInfo();
                    TicketSessionHelper.applyPrice(true, priceInfo, ticket2);
                    ticket2.setPriceValue(priceInfo.getAmount().floatValue());
                    groupedItems.add(ticket2);
                    price += ticket2.getAmount();
                }
            }
            TripGroup tripGroup = new TripGroup();
            // The label is taken from the group's first copy, so each collected name must have
            // matched at least one ticket in the first pass.
            tripGroup.setGroupLabel(resolveGroupLabel(groupedItems.get(0), groupName2));
            tripGroup.setItems(groupedItems);
            tripGroup.setTotal(price);
            // The running sum is cut to int after each group, so group totals of 333.5 and 333.5
            // give 333 and then 667.
            sum = (int) (((float) sum) + price);
            tripGroup.setName(groupName2);
            passengerGroups.add(tripGroup);
        }
        return sum;
    }

    /**
     * Counts the passengers on the ticket whose key matches the group's base name, with '#'
     * suffixes ignored. If the first passenger has a discount, the count is 1. Example: with keys
     * "a#1", "a#2" and "b#1", and the group label belonging to "a#1", the base name is "a" and the
     * result is 2. The passenger list must not be empty.
     */
    private static int countSeatsForGroup(TicketItem ticket, String fullGroupName) {
        List<PassengerEntry> passengerList = ticket.getPassengers();
        if (!CollectionUtils.isEmpty(passengerList.get(0).getDiscount())) {
            return 1;
        }
        int seatCount = 0;
        String baseName = stripHashSuffix(fullGroupName);
        for (PassengerEntry passenger : ticket.getPassengers()) {
            // If several passengers carry this group label, the last one's key decides the base
            // name.
            if (passenger.getGroupLabel().equals(fullGroupName)) {
                baseName = stripHashSuffix(passenger.getKey());
            }
        }
        for (PassengerEntry passenger2 : ticket.getPassengers()) {
            if (baseName.equals(stripHashSuffix(passenger2.getKey()))) {
                seatCount++;
            }
        }
        return seatCount;
    }

    /**
     * Keeps the text before the first '#', so "a#2" becomes "a"; a name without '#' is returned
     * whole.
     */
    private static String stripHashSuffix(String name) {
        return name.split("#")[0];
    }

    /**
     * Returns exactly needed seats that are not yet in reservedSeats and records them there. It
     * returns null if the ticket has no seats or too few free seats. In the second case the seats
     * already picked stay reserved.
     */
    private static ArrayList<Seat> pickUnusedSeats(TicketItem ticket, ArrayList<Seat> reservedSeats, int needed) {
        ArrayList<Seat> selected1 = new ArrayList<>();
        if (!ticket.hasSeats() || ticket.getSeats() == null) {
            return null;
        }
        int picked = 0;
        for (Seat seat : ticket.getSeats()) {
            if (!reservedSeats.contains(seat)) {
                selected1.add(seat);
                reservedSeats.add(seat);
                picked++;
                if (picked == needed) {
                    return selected1;
                }
            }
        }
        return null;
    }

    /**
     * Collects group names in ticket order, without duplicates. A name is added when a passenger
     * on that ticket is discounted, or when no undiscounted passenger in an already collected
     * group has the same type and code. Example: two undiscounted passengers with equal type and
     * code, in groups "A" and then "B", yield only "A".
     */
    private static ArrayList<String> collectGroupNames(List<TicketItem> ticketList) {
        ArrayList<String> names = new ArrayList<>();
        for (TicketItem ticket : ticketList) {
            for (String groupName : ticket.getPassengerGroupNames()) {
                for (PassengerEntry passenger : ticket.getPassengers()) {
                    if (!names.contains(groupName) && (!CollectionUtils.isEmpty(passenger.getDiscount()) || !isSharedWithExisting(ticketList, names, passenger))) {
                        names.add(groupName);
                    }
                }
            }
        }
        return names;
    }

    /**
     * Reports whether any passenger on any ticket belongs to a collected group, has no discount,
     * and matches the given passenger's type and code.
     */
    private static boolean isSharedWithExisting(List<TicketItem> ticketList, ArrayList<String> groupNames, PassengerEntry passenger) {
        for (TicketItem ticket : ticketList) {
            for (PassengerEntry existing : ticket.getPassengers()) {
                if (groupNames.contains(existing.getGroupLabel()) && CollectionUtils.isEmpty(existing.getDiscount()) && existing.getType().equals(passenger.getType()) && existing.getCode().equals(passenger.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first passenger carrying the group label decides the label: its discount name if it has
     * one, otherwise the ticket's group name. The result is "" if no passenger carries that label.
     */
    private static String resolveGroupLabel(TicketItem ticket, String groupName) {
        for (PassengerEntry passenger : ticket.getPassengers()) {
            if (passenger.getGroupLabel().equals(groupName)) {
                if (!CollectionUtils.isEmpty(passenger.getDiscount())) {
                    return passenger.getDiscount();
                }
                return ticket.getGroupName();
            }
        }
        return "";
    }

    /**
     * Sends totalAmount as it stands when called, so this must run after onResume has computed the
     * total.
     */
    final void startBankcardActivity() {
        Intent intent = new Intent(getBaseContext(), BankcardActivity.class);
        intent.putExtra(BankcardActivity.EXTRA_AMOUNT, this.totalAmount);
        startActivity(intent);
    }

    /**
     * The loop runs once, so only title[0] and clicks[0] are applied, at the first occurrence in
     * the text. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. A transparent highlight hides the tap
     * flash, and LinkMovementMethod is what lets the spans receive clicks. If the title is not
     * found, the text is reset without a new span.
     */
    private static void setClickableText(TextView textView, String[] title, ClickableSpan[] clicks) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i <= 0; i++) {
            ClickableSpan clickspan = clicks[0];
            String clickString = title[0];
            int startIndexOfLink = textView.getText().toString().indexOf(clickString);
            if (startIndexOfLink != -1) {
                spannableString.setSpan(clickspan, startIndexOfLink, clickString.length() + startIndexOfLink, 33);
            }
        }
        textView.setHighlightColor(0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Fills the season ticket card from the session passenger data. Tapping the card or one of its
     * rows, before the order is submitted, reopens BerletIgSelectActivity in purchase mode and
     * closes this screen.
     */
    private void showSeasonTicketCard() {
        String labelTemp;
        findViewById(R.id.berletigazolvany_layout).setVisibility(0);
        findViewById(R.id.berletigazolvany_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (VonatInfo.getCurrentOrder().isSubmitted()) {
                    DialogUtils.showInfoDialog(TripSummaryActivity.this.getString(R.string.megrendeles_leadasa_utani_dialog), TripSummaryActivity.this);
                    return;
                }
                Intent intent = new Intent(TripSummaryActivity.this, BerletIgSelectActivity.class);
                // NO_HISTORY keeps the selection screen out of the back stack. Because this
                // activity finishes, a new summary is built after the choice.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("isInPurchaseProcess", true);
                TripSummaryActivity.this.startActivity(intent);
                TripSummaryActivity.this.finish();
            }
        });
        PassengerDataHolder passengerData = TicketSessionHelper.getPassengerData();
        ((TextView) findViewById(R.id.berletigazolvany_azonosito)).setText(passengerData.getBerletId());
        List<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.berletigazolvany_teljes_nev) + ": " + passengerData.getFullName());
        dataList.add(getString(R.string.berletigazolvany_szuletesi_datum) + ": " + passengerData.getBirthDate());
        if (!(TicketSessionHelper.getPassengerData() == null || TicketSessionHelper.getPassengerData().getPassengers() == null)) {
            for (BerletPassengerItem item : TicketSessionHelper.getPassengerData().getPassengers()) {
                // Fields with empty values are skipped. A label is replaced by its ExtraFieldNames
                // translation when one exists, and is otherwise shown raw.
                if (!CollectionUtils.isEmpty(item.getValue())) {
                    if (!CollectionUtils.isEmpty(ExtraFieldNames.translate(item.getLabel()))) {
                        labelTemp = ExtraFieldNames.translate(item.getLabel());
                    } else {
                        labelTemp = item.getLabel();
                    }
                    dataList.add(labelTemp + ": " + item.getValue());
                }
            }
        }
        if (dataList.size() > 0) {
            findViewById(R.id.berletigazolvany_kiegeszitoadat_layout).setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, dataList);
            ListView listView2 = (ListView) findViewById(R.id.berletigazolvany_kiegeszitoadat_listview);
            listView2.setAdapter(dataAdapter);
            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int which, long rowId) {
                    if (VonatInfo.getCurrentOrder().isSubmitted()) {
                        DialogUtils.showInfoDialog(TripSummaryActivity.this.getString(R.string.megrendeles_leadasa_utani_dialog), TripSummaryActivity.this);
                        return;
                    }
                    Intent intent = new Intent(TripSummaryActivity.this, BerletIgSelectActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("isInPurchaseProcess", true);
                    TripSummaryActivity.this.startActivity(intent);
                    TripSummaryActivity.this.finish();
                }
            });
        } else {
            findViewById(R.id.berletigazolvany_kiegeszitoadat_layout).setVisibility(View.GONE);
        }
        // The stored photo bytes are decoded into a bitmap for the round portrait view.
        Bitmap image = ImageUtils.toBitmap(passengerData.getPhotoBytes());
        CircleImageView igazolvanyImage = (CircleImageView) findViewById(R.id.ajanlat_fenykep);
        igazolvanyImage.setImageBitmap(image);
    }
}
