/*
 * Builds the summary of the current order and starts card payment from it. Each time the screen
 * resumes, it groups the session tickets by selected id, prices each group, shows the passenger
 * card and billing data, and attaches agreement links that open documents in an in-screen web
 * view. The payment button checks the agreement switch and a non-zero price, then either sends an
 * OrderRequest or, when the order is already placed, opens BankcardActivity directly. onResult
 * continues that flow once an OrderRequest, InvoiceDataRequest or PaymentLimitRequest completes.
 * State is shared through static holders such as VonatInfo, OrderManager, UserSession and
 * OverReservationManager, and the placeable flag there decides whether onDestroy deletes the order
 * and sends a cancel request.
 */
package hu.alvivia.vonatinfo2.viper.screens.HelyiTripSummary.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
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
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.InvoiceDataRequest;
import hu.alvivia.vonatinfo2.request.OrderRequest;
import hu.alvivia.vonatinfo2.request.PaymentLimitRequest;
import hu.alvivia.vonatinfo2.db.dao.DocumentFinder;
import hu.alvivia.vonatinfo2.db.dao.ExtraFieldNames;
import hu.alvivia.vonatinfo2.db.dao.PassCacheStore;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.ContractDocument;
import hu.alvivia.vonatinfo2.model.ListItem;
import hu.alvivia.vonatinfo2.model.OfferBundle2;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.PassengerDataHolder;
import hu.alvivia.vonatinfo2.model.Price;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.ImageUtils;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PassSelection;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingListActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyVasarlasActivity;
import hu.alvivia.vonatinfo2.gui.view.CircleImageView;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TripPassengersAdapter;
import hu.alvivia.vonatinfo2.viper.screens.HelyiBerletIgSelect.view.HelyiBerletIgSelectActivity;
import hu.alvivia.vonatinfo2.viper.screens.HelyiRouteResult.view.HelyiRouteResultActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trip summary screen: shows grouped tickets, passenger and billing data and agreement links, and
 * starts card payment. Request results arrive through RequestCallback.
 */
public class HelyiTripSummaryActivity extends BaseActivity implements RequestCallback {
    /**
     * One ListItem per group key from groupedTrips, rebuilt in onResume and handed to
     * TripPassengersAdapter.
     */
    public List<ListItem> tripGroups;
    private static final String TAG = "HelyiTripSummaryActivity";
    /**
     * String form of the current bill id, taken from Navigator only when usesDvnmfr is false. It
     * is parsed with Integer.parseInt both for buildOrder and for findBill, so a null value makes
     * those calls throw NumberFormatException.
     */
    String paymentCardId;

    /**
     * Assigned in onCreateOptionsMenu; the link handlers and onBackPressed toggle its visibility.
     */
    MenuItem pdfMenuItem;
    /**
     * The document opened by the most recent agreement link tap; the PDF menu action reads its PDF
     * URL.
     */
    ContractDocument selectedDocument;
    BillingAddress billingAddress;
    String paymentType;
    LinearLayout tripSummaryLayout, layoutWebViewContainer;
    WebView webView;
    SwitchCompat agreementSwitch;
    public GridView tripGrid;
    public TripPassengersAdapter adapter;
    /**
     * Outer key is a selected id of the form "dstId#0", and the inner key comes from buildTripKey.
     * Both maps are LinkedHashMaps, so the rows keep the order in which tickets were first met.
     */
    public LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> groupedTrips;
    /**
     * Discounted package price as an integer string, filled in onResume. It starts empty, so the
     * zero-price check cannot match before then, and it is passed as the price extra to card
     * payment.
     */
    String priceVal = "";

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When the app is not initialized, handleUninitializedApp is called, but onCreate still
        // goes on to set the layout and title.
        if (!VonatInfo.initialized) {
            handleUninitializedApp();
        }

        setContentView(R.layout.activity_helyi_trip_summary);

        setTitle(getString(R.string.activity_trip_summary_title));

    }

    @Override
    public void onResume() {
        super.onResume();
        // All screen setup lives in onResume, so it runs again every time the screen comes back to
        // the foreground. Listeners, groups and adapters are rebuilt on each return, for example
        // after the bill list or card payment.
        setupDrawer();

        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        tripSummaryLayout = findViewById(R.id.trip_summary_layout);
        agreementSwitch = findViewById(R.id.switchAccept);
        webView = findViewById(R.id.web_view);
        layoutWebViewContainer = findViewById(R.id.web_view_layout);

        // When usesDvnmfr is true, paymentCardId is not assigned here, so the blank check further
        // down sends the user back.
        if (!VonatInfo.usesDvnmfr())
            paymentCardId = String.valueOf(Navigator.getCurrentBillId());

        PaymentPoller.cancel();

        findViewById(R.id.ticketsHint).setVisibility(View.GONE);

        // Without a current order, an error dialog is shown whose OK button opens
        // JegyVasarlasActivity. The return skips all remaining setup, including the payment button
        // listener.
        if (VonatInfo.getCurrentOrder() == null) {
            DialogHelper.showTwoButtonResDialog(HelyiTripSummaryActivity.this, R.string.error, R.string.trip_summery_unsuccessful,
                    R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(HelyiTripSummaryActivity.this, JegyVasarlasActivity.class);

                                startActivity(intent);
                            }
                        }
                    });

            return;
        }

        final TicketPackage t = VonatInfo.getCurrentOrder().getDeparture();

        // The departure package becomes the session, and its tickets are the ones grouped below.
        VonatInfo.setSession(t);


        Button buttonBankcardPayment = (Button) findViewById(R.id.button_bankcard_payment);
        buttonBankcardPayment.setText(getString(VonatInfo.usesDvnmfr() ? R.string.trip_summary_bankcard_payment_button : R.string.payment));

        buttonBankcardPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled at once so repeated taps cannot send a second order. It
                // is enabled again by the OK button of either dialog or by the runnable five
                // seconds later.
                v.setEnabled(false);

                if (!agreementSwitch.isChecked()) {
                    DialogHelper.showTwoButtonResDialog(HelyiTripSummaryActivity.this, R.string.info, R.string.user_agreement_error,
                            R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        v.setEnabled(true);
                                    }
                                }
                            });
                    return;
                }
                // "0" means the discounted total computed in onResume is zero, so payment is
                // refused.
                if (priceVal.equals("0")) {
                    DialogHelper.showTwoButtonResDialog(HelyiTripSummaryActivity.this, R.string.info, R.string.zero_price,
                            R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        v.setEnabled(true);
                                    }
                                }
                            });
                    return;
                }

                // Clearing placeable before leaving keeps onDestroy from deleting the order and
                // cancelling the reservation while payment is in progress.
                OverReservationManager.setPlaceable(false);

                paymentType = "kartya";

                try {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 5000);

                    if (!VonatInfo.usesDvnmfr()) {
                        HelpForPassengerDao.setHintPassive("helpTicketsSummary");

                        // An order already submitted in this session goes straight to card
                        // payment. Otherwise the order is sent first, and onResult opens
                        // card payment once it succeeds.
                        if (VonatInfo.getCurrentOrder().isOrderPlaced())
                            openBankcardPayment();
                        else {
                            // Entitled and eszig users reach the same buildOrder call, with the
                            // parsed card id and "Kartya" as the payment type, as all other users
                            // do.
                            OfferBundle2 data;
                            if (UserSession.isEszigUser() || UserSession.isEntitledUser()) {
                                //igényjogosult
                                data = OrderManager.buildOrder(Integer.parseInt(paymentCardId), "Kartya");
                            } else {
                                //normál
                                data = OrderManager.buildOrder(Integer.parseInt(paymentCardId), "Kartya");
                            }

                            final OrderRequest r = new OrderRequest(data);

                            // The request runs with a progress message, and its outcome arrives in
                            // onResult, which opens card payment once the order is placed.
                            RequestManager.getInstance().execute(r, getString(R.string.order_in_progress));
                        }
                    } else {
                        // On the usesDvnmfr path no order is built here; control passes to
                        // Navigator.loadData.
                        Navigator.loadData(HelyiTripSummaryActivity.this);
                    }
                } catch (Exception e) {
                    // Failures are only logged, for example a NumberFormatException from parsing a
                    // null card id. The button then comes back through the delayed runnable.
                    Logger.logException("HelyiTripSummaryActivity.init.onClick.1", e);
                }
            }
        });

        // Entitled or eszig users see the eszig card when an eszig name is present, and the pass
        // card otherwise. Other users see neither card.
        if (UserSession.isEszigUser() || UserSession.isEntitledUser()) {
            if (OrderManager.getPassengerData().getEszigName() != null) {
                findViewById(R.id.eszig_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.eszig_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once the order is placed, the data can no longer be edited, so only an
                        // info message appears. Before that, going back returns to the previous
                        // screen to change it.
                        if (VonatInfo.getCurrentOrder().isOrderPlaced())
                            DialogHelper.showInfoMessage(getString(R.string.megrendeles_leadasa_utani_dialog), HelyiTripSummaryActivity.this);
                        else {
                            onBackPressed();
                        }
                    }
                });

                PassengerDataHolder ph = OrderManager.getPassengerData();
                TextView azonosito_tv = findViewById(R.id.eszig_azonosito);
                azonosito_tv.setText(ph.getEszigName());

                // Name and birth date are always added first, so the list has at least two entries
                // and the empty branch below is not reached here.
                List<String> adatok = new ArrayList<>();
                adatok.add(getString(R.string.eszig_teljes_nev) + ": " + ph.getName());
                adatok.add(getString(R.string.eszig_szuletesi_datum) + ": " + ph.getBirthDate());

                for (BerletPassengerItem item1 : OrderManager.getPassengerData().getCards()) {
                    adatok.add(item1.getCode() + ": " + item1.getValue());
                }

                if (adatok.size() > 0) {
                    findViewById(R.id.eszig_kiegeszitoadat_layout).setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.simple_list_item, adatok);

                    ListView lv = (ListView) findViewById(R.id.eszig_kiegeszitoadat_listview);
                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (VonatInfo.getCurrentOrder().isOrderPlaced())
                                DialogHelper.showInfoMessage(getString(R.string.megrendeles_leadasa_utani_dialog), HelyiTripSummaryActivity.this);
                            else {
                                onBackPressed();
                            }
                        }
                    });
                } else {
                    findViewById(R.id.eszig_kiegeszitoadat_layout).setVisibility(View.GONE);
                }
            }
            else {
                showBerletigazolvanyCard();
            }
        }

        // A blank card id or an unknown bill triggers onBackPressed. Execution still continues
        // after that call, which is why every later use of billingAddress is null-checked.
        if (!CollectionUtils.isBlank(paymentCardId)) {
            billingAddress = Navigator.findBill(Integer.parseInt(paymentCardId));

            if (billingAddress == null) {
                // error
                onBackPressed();
            }
        } else {
            // error
            onBackPressed();
        }

        TextView billingName = (TextView) findViewById(R.id.billing_name_text);

        if (billingAddress != null) {
            billingName.setText(billingAddress.getInvoiceName());
        }

        LinearLayout billingLayout = (LinearLayout) findViewById(R.id.trip_summary_billing_layout);

        // The billing section is made visible even when no billing address was found, leaving its
        // texts empty.
        billingLayout.setVisibility(View.VISIBLE);

        if (billingAddress != null) {
            billingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VonatInfo.getCurrentOrder().isOrderPlaced())
                        DialogHelper.showInfoMessage(getString(R.string.bill_address_cannot_change), HelyiTripSummaryActivity.this);
                    else {
                        // Placeable is cleared before finishing so that onDestroy does not cancel
                        // the reservation when the bill list replaces this screen.
                        OverReservationManager.setPlaceable(false);

                        Intent intent = new Intent(HelyiTripSummaryActivity.this, BillingListActivity.class);

                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        if (billingAddress != null) {
            TextView billingAddressTextView = (TextView) findViewById(R.id.billing_address_text);

            billingAddressTextView.setText(Navigator.formatAddress(billingAddress));
        }

        // Each call reads the view's current text, and SpannableString copies spans from a Spanned
        // source, so links added by earlier calls survive the later ones.
        addAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_szerz_felt), "SZERZODESES_FELT");
        addAgreementLink(getString(R.string.belfoldi_berlet_nemzetkozi_tersegi_adatkez_tajek), "ADATKEZELESI_TAJ");

        TextView userAgreementTextView = (TextView) findViewById(R.id.user_agreement);

        // This span does the same as the one built in addAgreementLink for the "SZERZODESES_FELT"
        // key, but it is attached to the general agreement link text.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The handler shows the document in the web view, hides the summary, and shows the
                // PDF menu item only when a PDF URL exists. onBackPressed reverses these steps.
                selectedDocument = DocumentFinder.find("SZERZODESES_FELT");
                webView.loadUrl(selectedDocument.getUrl());
                pdfMenuItem.setVisible(selectedDocument.getPdfUrl() != null);
                layoutWebViewContainer.setVisibility(View.VISIBLE);
                tripSummaryLayout.setVisibility(View.GONE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };

        // applyClickableSpans also sets a transparent highlight and LinkMovementMethod, which are
        // needed for taps on the span to register.
        applyClickableSpans(userAgreementTextView, new String[]{getString(R.string.userAgreement_general_link)}, new ClickableSpan[]{clickableSpan});

        tripGrid = findViewById(R.id.utasok_list);
        // Besides building the groups, groupTrips resets and reselects seats on the session
        // tickets themselves.
        groupedTrips = groupTrips(VonatInfo.getSession().getTickets());

        tripGroups = new ArrayList<>();

        // The compound assignment below casts the sum to int, so fractions of each row are
        // dropped. For example, 0 + 450.5 gives 450.
        int originalPrice = 0;
        for (Map.Entry<String, LinkedHashMap<String, TicketItem3>> entry : groupedTrips.entrySet()) {
            LinkedHashMap<String, TicketItem3> map = entry.getValue();

            float originalPriceRow = 0;
            List<TicketItem3> list = new ArrayList<>();

            for (Map.Entry<String, TicketItem3> entryMap : map.entrySet()) {
                Price currentTripPrice = new Price();

                TicketItem3 item = entryMap.getValue();

                // calculatePrice fills the fresh Price for this ticket, and its amount overwrites
                // the extraRate that groupTrips had set to unit price times quantity.
                OrderManager.calculatePrice(true, currentTripPrice, item);

                item.setExtraRate(currentTripPrice.getAmount().floatValue());

                list.add(item);

                originalPriceRow += item.getExtraRate();
            }

            ListItem group = new ListItem();
            // The title is the route name of the first ticket when that name is non-blank;
            // otherwise the first ticket's name is used.
            group.setTitle(!CollectionUtils.isEmpty(list) && list.get(0) != null && list.get(0).getRoute() != null && !CollectionUtils.isBlank(list.get(0).getRoute().getRouteName()) ? list.get(0).getRoute().getRouteName() : list.get(0).getName());
            group.setItems(list);
            // Progress carries the row's price total and the subtitle carries the group key.
            group.setProgress(originalPriceRow);

            originalPrice += originalPriceRow;

            group.setSubtitle(entry.getKey());

            tripGroups.add(group);
        }

        // Passing true to getPriceInfo gives the original price and false gives the discounted
        // one. The discounted amount is stored on the departure package and in priceVal.
        Price originalPriceInfo = OrderManager.getPriceInfo(t, true);

        String originalPriceString = String.valueOf(originalPriceInfo.getAmount().intValue());

        VonatInfo.getCurrentOrder().getDeparture().setDiscountedPackagePrice(String.valueOf(OrderManager.getPriceInfo(t, false).getAmount().intValue()));

        final Price priceInfo = OrderManager.getPriceInfo(t, false);

        priceVal = String.valueOf(priceInfo.getAmount().intValue());

        String result;

        if (originalPriceString.equals("")) {
            result = getString(R.string.activity_trip_summary_ha_0_ft);
        } else {
            // The text shown is the original-price amount, formatted by PriceFormatter.
            result = PriceFormatter.formatPrice(Integer.parseInt(originalPriceString));
        }

        TextView cost = (TextView) findViewById(R.id.price_summ);
        cost.setText(result);
        cost.setContentDescription(getString(R.string.fizetendo_kedvezmennyel) + ", " + result);

        // The package price is the truncated sum of row totals computed above, not the value
        // returned by getPriceInfo.
        t.setPackagePrice(originalPrice);

        adapter = new TripPassengersAdapter(this, tripGroups);

        if (tripGrid != null) {
            tripGrid.setAdapter(adapter);

            // After 500 ms the first row is clicked when either the card id or the billing address
            // is present, so the row is already expanded as the screen appears.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    if (!CollectionUtils.isBlank(paymentCardId) || billingAddress != null) {
                        // If the payment card and the billing address is filled then should be expand immediately so
                        // the billing information can be seen
                        TripPassengersAdapter.clickFirstRow(tripGrid);
                    }
                }
            };

            handler.postDelayed(r, 500);
        }
        HelpForPassengerDao.setHintPassive("helpRouteResult");
    }

    /**
     * Card payment gets priceVal, the discounted integer price string, as its price extra.
     */
    void openBankcardPayment() {
        Intent i = new Intent(getBaseContext(), BankcardActivity.class);
        i.putExtra(BankcardActivity.PRICE_EXTRA_KEY, priceVal);
        startActivity(i);
    }

    /**
     * Adds a link for the given text to the user agreement text view, which opens the matching document in the web view.
     */
    private void addAgreementLink(final String fullText, final String documentKey) {
        // The span covers only the first occurrence of fullText in the agreement text. When the
        // text is absent, no link is added.
        TextView section = (TextView) findViewById(R.id.user_agreement);

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                selectedDocument = DocumentFinder.find(documentKey);
                webView.loadUrl(selectedDocument.getUrl());
                pdfMenuItem.setVisible(selectedDocument.getPdfUrl() != null);
                layoutWebViewContainer.setVisibility(View.VISIBLE);
                tripSummaryLayout.setVisibility(View.GONE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };
        applyClickableSpans(section, new String[]{fullText}, new ClickableSpan[]{cs});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when placeable is still set and the activity is really finishing, not
        // being recreated. In that case the order is always deleted.
        if (OverReservationManager.isPlaceable() && isFinishing()) {
            // The flag is computed before deleteOrder runs, so the cancel request goes out only
            // when no order existed or it had not been placed.
            boolean orderNotSubmitted = VonatInfo.getCurrentOrder() == null || (VonatInfo.getCurrentOrder() != null && !VonatInfo.getCurrentOrder().isOrderPlaced());
            OrderManager.deleteOrder();
            if (orderNotSubmitted)
                OverReservationManager.sendCancelRequest();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_pdfszerzodes) {
            // selectedDocument is set by a link tap, and the menu item is visible only when that
            // document has a PDF URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedDocument.getPdfUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // A negative request code means no result is delivered back to onActivityResult.
            startActivityForResult(intent, -1);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.pdfszerzodes, menu);
        pdfMenuItem = menu.findItem(R.id.item_pdfszerzodes);
        // The item stays hidden until a document with a PDF URL is opened.
        pdfMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While a document is open, back closes it, blanks the web view and stays on this screen
        // instead of leaving.
        if (layoutWebViewContainer.getVisibility() == View.VISIBLE) {
            layoutWebViewContainer.setVisibility(View.GONE);
            tripSummaryLayout.setVisibility(View.VISIBLE);
            pdfMenuItem.setVisible(false);
            webView.loadUrl("about:blank");
            return;
        }

        // Placeable is cleared so that leaving by back does not trigger deletion or cancellation
        // in onDestroy.
        OverReservationManager.setPlaceable(false);
        super.onBackPressed();
    }

    private static void applyClickableSpans(TextView textView, String[] targetStrings, ClickableSpan[] clickableSpans) {
        // Wraps the current text, keeping any spans it already carries.
        SpannableString ss = new SpannableString(textView.getText());
        // Only index 0 of each array is processed, and every caller passes one-element arrays.
        for (int i = 0; i <= 0; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String targetString = targetStrings[i];
            // The first occurrence is used, with an exclusive end. For example, the target "terms"
            // in "Accept the terms" spans indexes 11 to 16.
            int startIndexOfLink = textView.getText().toString().indexOf(targetString);
            if (startIndexOfLink != -1) {
                ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each selected id looks like "dstId#distance". Distance-0 ids start or extend groups keyed by
     * that id. Positive distances add one to the quantity of the matching ticket in the "dstId#0"
     * group. Null input gives an empty map.
     */
    private static LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> groupTrips(List<TicketItem3> trips) {
        LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> groups = new LinkedHashMap<>();

        if (trips == null)
            return groups;

        for (TicketItem3 ti : trips) {
            // Seats on the source ticket are cleared first, then one seat is selected for each id
            // that lands in a group. Ids that are skipped leave no seat selected.
            ti.deselectAllSeats();

            for (String km : ti.getSelectedIds()) {
                // An id without '#' throws ArrayIndexOutOfBoundsException, and a non-numeric
                // distance throws NumberFormatException.
                String[] split = km.split("#");
                String dstId = split[0];
                int dist = Integer.parseInt(split[1]);

                // For example, "A#2" folds into group "A#0". This works only if "A#0" was already
                // grouped earlier, by this ticket or by a previous one.
                if (dist > 0) {
                    String ntDstId = dstId + "#" + 0;

                    LinkedHashMap<String, TicketItem3> map = groups.get(ntDstId);
                    if (map != null) {
                        // When the group map or the keyed ticket is missing, the positive-distance
                        // id is dropped without effect.
                        TicketItem3 groupTicket = map.get(buildTripKey(ti, ntDstId));

                        if (groupTicket != null) {
                            groupTicket.setQuantity(groupTicket.getQuantity() + 1);
                            groupTicket.selectSeats(1);
                            ti.selectSeats(1);
                            // Both totals are recomputed from the new quantity. For example, a
                            // unit price of 300 at quantity 2 gives 600, and the discounted rate
                            // follows the same rule.
                            groupTicket.setExtraRate((float) (groupTicket.getUnitPrice().longValue() * groupTicket.getQuantity()));
                            groupTicket.setDiscountRate(groupTicket.getDiscountedUnitPrice().longValue() * groupTicket.getQuantity());
                            // Putting the same object back under the same key leaves the
                            // LinkedHashMap order unchanged.
                            map.put(buildTripKey(ti, ntDstId), groupTicket);
                            groups.put(ntDstId, map);
                        }
                    }
                } else {
                    LinkedHashMap<String, TicketItem3> map = groups.get(km);

                    if (map != null) {
                        TicketItem3 groupTicket = map.get(buildTripKey(ti, km));

                        // Only the first distance-0 id per trip key creates a group ticket. A
                        // later id with the same key adds nothing and selects no seat.
                        if (groupTicket == null) {
                            // The group entry is made with JsonUtils.copyObject and its selected
                            // seats are cleared, so its seat and quantity counts start from one.
                            groupTicket = (TicketItem3) JsonUtils.copyObject(ti);
                            groupTicket.clearSelectedSeats();
                            groupTicket.setQuantity(1);
                            groupTicket.selectSeats(1);
                            ti.selectSeats(1);
                            groupTicket.setExtraRate((float) (groupTicket.getUnitPrice().longValue() * groupTicket.getQuantity()));
                            groupTicket.setDiscountRate(groupTicket.getDiscountedUnitPrice().longValue() * groupTicket.getQuantity());
                            map.put(buildTripKey(groupTicket, km), groupTicket);
                            groups.put(km, map);
                        }
                    } else {
                        // First time this key is seen: a new group is created holding the copy
                        // with quantity 1.
                        map = new LinkedHashMap<>();
                        TicketItem3 groupTicket = (TicketItem3) JsonUtils.copyObject(ti);
                        groupTicket.clearSelectedSeats();
                        groupTicket.setQuantity(1);
                        groupTicket.selectSeats(1);
                        ti.selectSeats(1);
                        groupTicket.setExtraRate((float) (groupTicket.getUnitPrice().longValue() * groupTicket.getQuantity()));
                        groupTicket.setDiscountRate(groupTicket.getDiscountedUnitPrice().longValue() * groupTicket.getQuantity());
                        map.put(buildTripKey(groupTicket, km), groupTicket);
                        groups.put(km, map);
                    }
                }
            }
        }

        return groups;
    }

    /**
     * With ticket id keys, the result is name plus booking id, or plus offer reference id when the
     * booking id is null. Otherwise it is name plus selected id, for example "Adult_A#0".
     */
    private static String buildTripKey(TicketItem3 ti, String km) {
        if (UserSession.useTicketIdKey())
            return ti.getName() + "_" + (ti.getBookingId() != null ? ti.getBookingId() : ti.getOfferReferenceId());
        else
            return ti.getName() + "_" + km;
    }

    @Override
    public final void onDone(ApiRequest n, boolean success) {
    }

    @Override
    public final void onFailure(ApiRequest n, String text) {
    }

    @Override
    public final void onResult(ApiRequest n, boolean success) {
        // Both the callback flag and the request's own isSuccess must hold for the success branch
        // to run.
        if (success && n != null) {
            if (n.isSuccess()) {
                if (n instanceof InvoiceDataRequest) {
                    // After invoice data succeeds, Navigator opens the bill flow toward
                    // BankcardActivity with priceVal.
                    Navigator.openBill(HelyiTripSummaryActivity.this, BankcardActivity.class, priceVal);
                }
                if (n instanceof OrderRequest) {
                    // Nothing happens unless the order is now marked as placed.
                    if (VonatInfo.getCurrentOrder().isOrderPlaced()) {
                        if (PassSelection.getSelected() != null) {
                            // When the cached remote version differs from the selected pass, the
                            // pass is saved, and each extra passenger item is tagged with the pass
                            // id and saved.
                            if (PassCacheStore.find(PassSelection.getSelected().id).remoteVersion != PassSelection.getSelected().remoteVersion) {
                                PassCacheStore.save(PassSelection.getSelected());
                                for (BerletPassengerItem passenger : PassSelection.getSelected().extras) {
                                    passenger.setPassId(PassSelection.getSelected().id);
                                    PassengerRuleApplier.save(passenger);
                                }
                            }
                        }
                        // When the payable price differs, a confirm dialog shows it. Pay opens
                        // card payment, and any other button deletes the order.
                        if (OrderManager.hasPriceDifference()) {
                            String msg = getString(R.string.different_discounted_price_msg) + " " + OrderManager.getPayablePrice() + " " + getString(R.string.different_discounted_price_msg_end);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                        openBankcardPayment();
                                    else
                                        OrderManager.deleteOrder();
                                }
                            };
                            DialogHelper.showConfirmDialog(HelyiTripSummaryActivity.this, getString(R.string.inform), msg, getString(R.string.different_discounted_price_pay), getString(R.string.different_discounted_price_cancel), listener);
                        } else {
                            openBankcardPayment();
                        }
                    }
                }
                // A successful limit response means too many failed payments. OK clears the
                // selection and restarts from the start activity on a cleared task.
                if (n instanceof PaymentLimitRequest) {
                    String msg = getString(R.string.too_many_unsuccessful_payment);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Analytics2.clearSelection();

                                Intent intent = new Intent(HelyiTripSummaryActivity.this, Analytics2.getStartActivity());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                    };
                    DialogHelper.showDialogWithCancel(HelyiTripSummaryActivity.this, getString(R.string.error), msg, R.string.button_ok, listener, null, true);
                }

                // Successful requests end here; the branch below handles only an unsuccessful
                // OrderRequest.
                return;
            } else if (n instanceof OrderRequest) {
                OrderRequest request = (OrderRequest) n;
                if (request.result != null) {
                    OrderDetails order = (OrderDetails) request.result;
                    // Only a single-receipt result redirects. A line ticket goes to
                    // JegyVasarlasActivity, a route ticket or pass goes to
                    // HelyiRouteResultActivity, and any other type leaves the screen as it is.
                    if (order.getReceipts() != null && order.getReceipts().size() == 1) {
                        TicketDocument item = order.getReceipts().get(0);
                        if (item.getReceiptType().equals(OrderManager.PRODUCT_LINE_TICKET)) { //Vonaljegy estén vonaljegy találkozóhoz visz
                            Intent intent = new Intent(this, JegyVasarlasActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (item.getReceiptType().equals(OrderManager.PRODUCT_ROUTE_TICKET) || item.getReceiptType().equals(OrderManager.PRODUCT_ROUTE_PASS)) {
                            Intent intent = new Intent(this, HelyiRouteResultActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the pass card with its id, name, birth date, extra fields and photo. Tapping the card
     * or a list row opens pass selection unless the order has already been placed.
     */
    private void showBerletigazolvanyCard() {
        findViewById(R.id.berletigazolvany_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.berletigazolvany_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VonatInfo.getCurrentOrder().isOrderPlaced())
                    DialogHelper.showInfoMessage(getString(R.string.megrendeles_leadasa_utani_dialog), HelyiTripSummaryActivity.this);
                else {
                    Intent intent = new Intent(HelyiTripSummaryActivity.this, HelyiBerletIgSelectActivity.class);
                    // Pass selection opens with NO_HISTORY and this screen finishes, so returning
                    // rebuilds the summary from scratch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            }
        });

        PassengerDataHolder ph = OrderManager.getPassengerData();
        TextView berletigazolvany_azonosito_tv = findViewById(R.id.berletigazolvany_azonosito);
        berletigazolvany_azonosito_tv.setText(ph.getPassId());

        List<String> adatok = new ArrayList<>();
        adatok.add(getString(R.string.berletigazolvany_teljes_nev) + ": " + ph.getName());
        adatok.add(getString(R.string.berletigazolvany_szuletesi_datum) + ": " + ph.getBirthDate());
        // Only cards with a non-blank value are listed, labelled with their ExtraFieldNames name
        // when one exists and with the raw code otherwise.
        if (OrderManager.getPassengerData() != null && OrderManager.getPassengerData().getCards() != null) {
            for (BerletPassengerItem item1 : OrderManager.getPassengerData().getCards()) {
                if (!CollectionUtils.isBlank(item1.getValue())) {
                    if (!CollectionUtils.isBlank(ExtraFieldNames.getName(item1.getCode())))
                        adatok.add(ExtraFieldNames.getName(item1.getCode()) + ": " + item1.getValue());
                    else
                        adatok.add(item1.getCode() + ": " + item1.getValue());
                }
            }
        }

        // Name and birth date are always added, so this branch always runs here.
        if (adatok.size() > 0) {
            findViewById(R.id.berletigazolvany_kiegeszitoadat_layout).setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.simple_list_item, adatok);

            ListView lv = (ListView) findViewById(R.id.berletigazolvany_kiegeszitoadat_listview);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (VonatInfo.getCurrentOrder().isOrderPlaced())
                        DialogHelper.showInfoMessage(getString(R.string.megrendeles_leadasa_utani_dialog), HelyiTripSummaryActivity.this);
                    else {
                        Intent intent = new Intent(HelyiTripSummaryActivity.this, HelyiBerletIgSelectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.berletigazolvany_kiegeszitoadat_layout).setVisibility(View.GONE);
        }

        CircleImageView img = (CircleImageView) findViewById(R.id.ajanlat_fenykep);
        // The passenger photo is converted with ImageUtils.toBitmap into the round image view.
        img.setImageBitmap(ImageUtils.toBitmap(ph.getPhoto()));
    }
}
