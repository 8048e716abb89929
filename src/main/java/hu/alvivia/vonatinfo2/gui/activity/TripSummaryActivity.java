/*
 * Builds the trip summary screen shown before payment and starts the chosen payment flow. Each
 * onResume reads the current order, makes its departure package the session, and groups the
 * session's tickets per passenger with groupItems. It then adds up the discounted rates into
 * totalPrice and fills the passenger grid. Both payment buttons first check the agreement switch
 * and a nonzero total; card payment either opens BankcardActivity directly or sends an
 * OrderRequest whose result comes back through onResult. The OverReservationManager placeable flag
 * is cleared by the paths that go forward or back, and onDestroy deletes the order, and may send a
 * cancel request, only when that flag is still set and the activity is finishing.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TripPassengersAdapter;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrPaymentActivity;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.ListItem;
import hu.alvivia.vonatinfo2.model.OfferBundle2;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.request.InvoiceDataRequest;
import hu.alvivia.vonatinfo2.request.OrderRequest;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.PriceFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TripSummaryActivity extends BaseActivity implements RequestCallback {
    /**
     * Passed to AcceptActivity as its return extra so it can tell which screen opened it.
     */
    final static String TAG = "TripSummaryActivity";
    /**
     * Set by the button handlers to "kartya" or "Mobilpayment" before the payment flow starts.
     */
    String paymentMethod;

    public TripPassengersAdapter adapter;
    public GridView passengerGrid;
    public List<ListItem> summaryItems;
    /**
     * Outer keys are the group ids from groupItems, shaped "passengerIndex#group"; inner keys come
     * from buildItemKey.
     */
    public LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> groupedItems;

    SwitchCompat acceptSwitch;
    /**
     * Decimal string of the summed discount rates. The value "0" blocks both payment buttons; the
     * initial "" matches no check until onResume computes it.
     */
    String totalPrice = "";
    BillingAddress billingInfo;
    /**
     * Bill id from Navigator in non-Dvnmfr mode, where -1 means no bill has been chosen. In Dvnmfr
     * mode it keeps the int default 0.
     */
    int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Execution goes on to setContentView even after the uninitialized-app handling.
        if (!VonatInfo.initialized) {
            handleUninitializedApp();
        }

        setContentView(R.layout.activity_trip_summary);

        setTitle(getString(R.string.activity_trip_summary_title));
    }

    @Override
    public void onResume() {
        super.onResume();

        setupActionBar();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locks the drawer closed so it cannot be swiped open on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        acceptSwitch = (SwitchCompat) findViewById(R.id.switchAccept);

        if (!VonatInfo.usesDvnmfr()) {
            selectedIndex = Navigator.getCurrentBillId();
        }

        // Runs on every resume, so any payment polling still pending is stopped when this screen
        // returns to the front.
        PaymentPoller.cancel();

        if (!HelpForPassengerDao.isHelpActive("helpTicketsSummary")) {
            findViewById(R.id.ticketsHint).setVisibility(View.GONE);
        }

        // Without an order only the error dialog is shown, and OK leads to MainActivity. The
        // return skips all later setup, so the buttons and grid stay unbound.
        if (VonatInfo.getCurrentOrder() == null) {
            DialogHelper.showTwoButtonResDialog(this, R.string.error, R.string.trip_summery_unsuccessful, R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(TripSummaryActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
            });

            return;
        }

        TicketPackage ticketPackage = VonatInfo.getCurrentOrder().getDeparture();
        // Later code reads the tickets through VonatInfo.getSession(), so the session must be set
        // before the grouping below.
        VonatInfo.setSession(ticketPackage);

        Button buttonNbb = (Button) findViewById(R.id.button_bankcard_payment);
        buttonNbb.setText(getString(VonatInfo.usesDvnmfr() ? R.string.trip_summary_bankcard_payment_button : R.string.payment));
        buttonNbb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is disabled at once to stop repeated taps. Each branch enables it
                // again, either from the dialog's OK or from the 5-second timer.
                view.setEnabled(false);

                if (!acceptSwitch.isChecked()) {
                    DialogHelper.showTwoButtonResDialog(TripSummaryActivity.this, R.string.info, R.string.user_agreement_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                view.setEnabled(true);
                            }
                        }
                    });
                } else if (totalPrice.equals("0")) {
                    DialogHelper.showTwoButtonResDialog(TripSummaryActivity.this, R.string.info, R.string.zero_price, R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                view.setEnabled(true);
                            }
                        }
                    });
                } else {
                    // Clearing the flag means onDestroy will not delete or cancel the order while
                    // the payment screens take over.
                    OverReservationManager.setPlaceable(false);
                    paymentMethod = "kartya";

                    try {
                        // The button comes back after 5000 ms whatever the payment call does.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                            }
                        }, 5000);

                        // Non-Dvnmfr mode places or reuses the order through payByCard; Dvnmfr
                        // mode hands off to Navigator.loadData.
                        if (!VonatInfo.usesDvnmfr()) {
                            payByCard();
                        } else {
                            Navigator.loadData(TripSummaryActivity.this);
                        }
                    } catch (Exception ex) {
                        Logger.logException("TripSummaryActivity.init.onClick.1", ex);
                    }
                }
            }
        });

        Button buttonNmfr = (Button) findViewById(R.id.button_payment_nmfr);
        buttonNmfr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);

                // Unlike the card button, the method is recorded before the agreement and price
                // checks.
                paymentMethod = "Mobilpayment";

                if (!acceptSwitch.isChecked()) {
                    DialogHelper.showTwoButtonResDialog(TripSummaryActivity.this, R.string.info, R.string.user_agreement_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                view.setEnabled(true);
                            }
                        }
                    });
                } else if (totalPrice.equals("0")) {
                    DialogHelper.showTwoButtonResDialog(TripSummaryActivity.this, R.string.info, R.string.zero_price, R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                view.setEnabled(true);
                            }
                        }
                    });
                } else {
                    // Enabled again right away, because this branch moves straight to
                    // NmfrPaymentActivity.
                    view.setEnabled(true);

                    HelpForPassengerDao.setHintPassive("helpTicketsSummary");

                    Intent intent = new Intent(TripSummaryActivity.this, NmfrPaymentActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Non-Dvnmfr mode needs a bill. A -1 index or an unknown bill calls onBackPressed, but the
        // rest of onResume still runs, which is why billingInfo is null-checked below.
        if (!VonatInfo.usesDvnmfr()) {
            if (selectedIndex != -1) {
                billingInfo = Navigator.findBill(selectedIndex);

                if (billingInfo == null) {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }

            // The mobile payment button and its spacer are hidden in this mode, so only card
            // payment remains.
            buttonNmfr.setVisibility(View.GONE);
            findViewById(R.id.buttons_gap).setVisibility(View.GONE);

            TextView billingName = (TextView) findViewById(R.id.billing_name_text);
            if (billingInfo != null) {
                billingName.setText(billingInfo.getInvoiceName());
            }

            LinearLayout billLayout = (LinearLayout) findViewById(R.id.trip_summary_billing_layout);
            billLayout.setVisibility(View.VISIBLE);
            if (billingInfo != null) {
                billLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once the order is placed the billing address can no longer change.
                        // Otherwise the bill list opens and this screen finishes, so it is rebuilt
                        // on return.
                        if (VonatInfo.getCurrentOrder().isOrderPlaced()) {
                            DialogHelper.showInfoMessage(TripSummaryActivity.this.getString(R.string.bill_address_cannot_change), TripSummaryActivity.this);
                        } else {
                            Intent intent = new Intent(TripSummaryActivity.this, BillingListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            if (billingInfo != null) {
                TextView billingAddress = (TextView) findViewById(R.id.billing_address_text);
                billingAddress.setText(Navigator.formatAddress(billingInfo));
            }

            TextView agreementLink = (TextView) findViewById(R.id.user_agreement_button);

            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Clears the placeable flag before leaving for the agreement screen.
                    OverReservationManager.setPlaceable(false);

                    Intent intent = new Intent(TripSummaryActivity.this, AcceptActivity.class);
                    intent.putExtra(AcceptActivity.returnExtra, TAG);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    // Draws the link blue without the default underline.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.BLUE);
                }
            };

            // Parallel arrays of link texts and their spans. The loop puts the span over the first
            // occurrence of the agreement text, and if that text is missing no link is added.
            String[] strings = {getString(R.string.userAgreement_button)};
            ClickableSpan[] clickableSpans = {clickableSpan};

            final SpannableString spannableString = new SpannableString(agreementLink.getText());

            int startPos;

            for (int i = 0; i <= 0; i++) {
                ClickableSpan currentClickableSpan = clickableSpans[0];
                String string = strings[0];
                startPos = agreementLink.getText().toString().indexOf(string);
                if (startPos != -1) {
                    spannableString.setSpan(currentClickableSpan, startPos, startPos + string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
            // highlight hides the tap flash.
            agreementLink.setHighlightColor(Color.TRANSPARENT);
            agreementLink.setMovementMethod(LinkMovementMethod.getInstance());
            agreementLink.setText(spannableString, TextView.BufferType.SPANNABLE);
        }

        passengerGrid = (GridView) findViewById(R.id.utasok_list);

        // With isUniq false, grouping uses getSelectedIds, and items with a quantity are merged
        // into the passenger's #0 group.
        boolean isUniq = false;
        groupedItems = groupItems(VonatInfo.getSession().getTickets(), isUniq);

        summaryItems = new ArrayList<>();
        // The passenger list is indexed by the number in front of each group key, so its order has
        // to match the one the keys were built from.
        List<TicketVO> ticketVos = PassengerStore.fetchAllPassengers2(true);

        int sum = 0;

        for (Map.Entry<String, LinkedHashMap<String, TicketItem3>> groupedItemEntry : groupedItems.entrySet()) {
            // a csoport kulcsának első része az utas indexe
            String line = groupedItemEntry.getKey();
            String[] splittedGrouped = line.split("#");
            // For example, the key "2#1" gives index 2 and the passenger ticketVos.get(2).
            int index = Integer.parseInt(splittedGrouped[0]);

            TicketVO vo = ticketVos.get(index);

            LinkedHashMap<String, TicketItem3> itemMap = groupedItemEntry.getValue();
            // rowSum is a float but sum is an int. sum += rowSum narrows through a cast, so 0 +
            // 1234.5 stores 1234.
            float rowSum = 0;

            List<TicketItem3> items = new ArrayList<>();
            for (Map.Entry<String, TicketItem3> itemMapEntry : itemMap.entrySet()) {
                TicketItem3 item = itemMapEntry.getValue();
                items.add(item);
                rowSum += item.getDiscountRate();

            }
            ListItem i = new ListItem();
            i.setTitle(vo.getName());
            i.setItems(items);
            i.setProgress(rowSum);
            sum += rowSum;
            // The subtitle keeps the raw group key for the adapter.
            i.setSubtitle(groupedItemEntry.getKey());
            summaryItems.add(i);
        }

        totalPrice = String.valueOf(sum);
        String priceText;
        // A zero total gets its own text; any other total is parsed back and formatted as a price.
        if (totalPrice.equals("0")) {
            priceText = getString(R.string.activity_trip_summary_ha_0_ft);
        } else {
            priceText = PriceFormatter.formatPrice(Integer.parseInt(totalPrice));
        }

        ((TextView) findViewById(R.id.price_summ)).setText(priceText);
        // Writes the total back into the package as its discounted price.
        ticketPackage.setDiscountedPackagePrice(String.valueOf(sum));

        adapter = new TripPassengersAdapter(this, summaryItems);
        if (passengerGrid != null) {
            passengerGrid.setAdapter(adapter);

            // Runs after a 500 ms delay instead of right after setAdapter. It clicks the first row
            // only when a bill index or bill data is present.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (selectedIndex != -1 || billingInfo != null) {
                        TripPassengersAdapter.clickFirstRow(passengerGrid);
                    }
                }
            }, 500);
        }

        HelpForPassengerDao.setHintPassive("helpRouteResult");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a finishing activity with the flag still set cleans up, because the forward and
        // back paths clear it. The local order is always deleted; the server cancel goes out only
        // if no order existed or it was never placed.
        if (OverReservationManager.isPlaceable() && isFinishing()) {
            // Evaluated before OrderManager.deleteOrder so it reflects the order as it stood
            // before deletion.
            boolean callCancelOrder = (VonatInfo.getCurrentOrder() == null) || (VonatInfo.getCurrentOrder() != null && !VonatInfo.getCurrentOrder().isOrderPlaced());

            OrderManager.deleteOrder();

            if (callCancelOrder) {
                OverReservationManager.sendCancelRequest();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            return onUpPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Because the flag is cleared here, leaving by back never triggers the cancellation in
        // onDestroy.
        OverReservationManager.setPlaceable(false);
        super.onBackPressed();
    }

    /**
     * Failure and completion callbacks do nothing; only onResult reacts to requests.
     */
    @Override
    public final void onFailure(ApiRequest request, String message) {
    }

    @Override
    public final void onDone(ApiRequest request, boolean status) {
    }

    @Override
    public final void onResult(ApiRequest request, boolean status) {
        // Acts only on a successful request. Invoice data opens the bill flow toward
        // BankcardActivity with the total, and a successful order opens BankcardActivity once the
        // order reports it is placed.
        if (status && request != null && request.isSuccess()) {
            if (request instanceof InvoiceDataRequest) {
                Navigator.openBill(this, BankcardActivity.class, totalPrice);
            }

            if (request instanceof OrderRequest) {
                if (VonatInfo.getCurrentOrder().isOrderPlaced()) {
                    startBankcardActivity();
                }
            }
        }
    }

    /**
     * An order that is already placed goes straight to card payment. Otherwise an order is built
     * from the selected bill with the "Kartya" method and run with a progress message, and the
     * answer arrives in onResult.
     */
    public final void payByCard() {
        HelpForPassengerDao.setHintPassive("helpTicketsSummary");

        if (VonatInfo.getCurrentOrder().isOrderPlaced()) {
            startBankcardActivity();
        } else {
            OfferBundle2 bundle = OrderManager.buildOrder(selectedIndex, "Kartya");

            OrderRequest request = new OrderRequest(bundle);
            RequestManager.getInstance().execute(request, getString(R.string.order_in_progress));
        }
    }

    private void startBankcardActivity() {
        // The total is passed on as the same string that is shown on the summary.
        Intent intent = new Intent(getBaseContext(), BankcardActivity.class); //New activity
        intent.putExtra(BankcardActivity.PRICE_EXTRA_KEY, totalPrice);
        startActivity(intent);
    }

    /**
     * Groups tickets by the ids they carry, each shaped "key#quantity"; an id without '#' or with
     * a non-numeric quantity throws. A quantity-0 id, or any id when isUniq is true, adds a
     * quantity-1 copy to its group unless the group already holds an item with the same item key.
     * With isUniq false, a positive quantity is redirected to "key#0" and only raises the quantity
     * of an existing matching copy. Example: "1#0" then "1#2" gives group "1#0" with quantity 2;
     * in the reverse order "1#2" finds no group and is skipped.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> groupItems(List<TicketItem3> items, boolean isUniq) {
        LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> groupedItems = new LinkedHashMap<>();

        if (items == null) {
            return groupedItems;
        }

        for (TicketItem3 item : items) {
            // Seat selections are reset first, so the selectSeats(1) calls below count up from
            // zero in this pass.
            item.deselectAllSeats();

            for (String selectedId : isUniq ? item.getGroupIds() : item.getSelectedIds()) {
                String[] ss = selectedId.split("#");
                String id = ss[0];
                int quantity = Integer.parseInt(ss[1]);

                if (quantity > 0 && !isUniq) {
                    selectedId = id + "#0"; // darabszámmal rendelkező tételt az utas alapértelmezett (#0) csoportjához adjuk hozzá
                    LinkedHashMap<String, TicketItem3> mapItems = groupedItems.get(selectedId);

                    if (mapItems != null) {
                        TicketItem3 nti = mapItems.get(buildItemKey(item));

                        if (nti != null) {
                            // Raises the existing copy's quantity and selects one more seat on
                            // both the copy and the source item.
                            nti.setQuantity(nti.getQuantity() + 1);
                            nti.selectSeats(1);
                            item.selectSeats(1);

                            //a szeparálás miatt ismét frissíteni kell az elemeket
                            nti.setExtraRate(nti.getUnitPrice() * nti.getQuantity());
                            nti.setDiscountRate(nti.getDiscountedUnitPrice() * nti.getQuantity());

                            mapItems.put(buildItemKey(item), nti);
                            groupedItems.put(selectedId, mapItems);
                        }
                    }
                } else {
                    LinkedHashMap<String, TicketItem3> mapItems = groupedItems.get(selectedId);

                    if (mapItems != null) {
                        TicketItem3 nti = mapItems.get(buildItemKey(item));

                        if (nti == null) {
                            // Works on a copy, so the grouped entry gets its own quantity and
                            // rates; its seats are cleared so it starts with exactly one selected
                            // seat.
                            nti = (TicketItem3) JsonUtils.copyObject(item);

                            nti.clearSelectedSeats();
                            nti.setQuantity(1);
                            nti.selectSeats(1);
                            item.selectSeats(1);

                            //a szeparálás miatt ismét frissíteni kell az elemeket
                            nti.setExtraRate(nti.getUnitPrice() * nti.getQuantity());
                            nti.setDiscountRate(nti.getDiscountedUnitPrice() * nti.getQuantity());

                            // The key comes from the copy, but it equals the key built from the
                            // source item because name, train number and route are copied with it.
                            mapItems.put(buildItemKey(nti), nti);
                            groupedItems.put(selectedId, mapItems);
                        }
                    } else {
                        mapItems = new LinkedHashMap<>();

                        // A group seen for the first time starts with a single quantity-1 copy of
                        // the item.
                        TicketItem3 nti = (TicketItem3) JsonUtils.copyObject(item);

                        nti.clearSelectedSeats();
                        nti.setQuantity(1);
                        nti.selectSeats(1);
                        item.selectSeats(1);

                        //a szeparálás miatt ismét frissíteni kell az elemeket
                        nti.setExtraRate(nti.getUnitPrice() * nti.getQuantity());
                        nti.setDiscountRate(nti.getDiscountedUnitPrice() * nti.getQuantity());

                        mapItems.put(buildItemKey(nti), nti);
                        groupedItems.put(selectedId, mapItems);
                    }
                }
            }
        }

        return groupedItems;
    }

    /**
     * Items on the same train share a key, so they merge within a group. Without a train number
     * the route key is used, so "A" on train "512" gives "A_512".
     */
    private static String buildItemKey(TicketItem3 ticketItem) {
        return ticketItem.getName() + "_" + (ticketItem.getTrainNumber() != null ? ticketItem.getTrainNumber() : ticketItem.getRoute().getRouteKey());
    }
}
