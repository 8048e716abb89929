/*
 * Lets the user choose refundable tickets of one or more journeys and submits a refund for them.
 * onCreate loads the journeys, then requestTicket and onResult fetch ticket data one journey at a
 * time. When the last response arrives, the fetched tickets are paired with stored seats in order
 * and the grid of passengers with refundable seats is built. The refund button leads through
 * startRefund to a RefundRequest. A successful refund can then send one TicketCancelRequest per
 * booking id before returning to JegyKepActivity. The selected tickets and the grid are static so
 * the list adapter can reach them through the static methods.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.RefundListAdapter;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.ListItem;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.PassengerTicket2;
import hu.alvivia.vonatinfo2.model.PurchaseRequest;
import hu.alvivia.vonatinfo2.model.TicketItem;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketRefundRequest;
import hu.alvivia.vonatinfo2.model.TicketTokenRequest;
import hu.alvivia.vonatinfo2.request.RefundRequest;
import hu.alvivia.vonatinfo2.request.TicketCancelRequest;
import hu.alvivia.vonatinfo2.request.TicketDataRequest;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketState;

import java.util.ArrayList;
import java.util.List;

public class RefundActivity extends BaseActivity implements RequestCallback {

    private final static String activityName = RefundActivity.class.getSimpleName();
    /**
     * Each key is a fixed prefix plus the simple class name, so the keys differ from those of
     * other screens that use the same pattern.
     */
    public static final String EXTRA_TICKET_INDEX = ".ticket_" + activityName;
    public static final String EXTRA_VALID = ".ervenyes_" + activityName;
    public static final String EXTRA_LIST_POSITION = ".listpos_" + activityName;
    public static final String EXTRA_SEAT_COUNT = ".listadarabszam_" + activityName;
    public static final String EXTRA_ORDER_ID = ".ticket_megrendeles_azonosito"  + activityName;

    private int ticketIndex;
    private boolean valid;
    private int listPosition;
    private int seatCount;

    /**
     * Ticket data from every TicketDataRequest response, in arrival order; the position of a
     * ticket here is matched to seats by a running counter in onResult.
     */
    private List<TicketItem> tickets;
    /**
     * Static so addSelected and removeSelected can reach it without an instance; onCreate replaces
     * it with an empty list, so a new screen starts with nothing selected.
     */
    static List<TicketItem> selectedTickets ;
    /**
     * Number of successful TicketDataRequest responses so far; it is both the index of the next
     * journey to request and the test for when all have arrived.
     */
    private int responseCount = 0;
    private List<PassengerTicket2> journeys;
    private List<TicketItem3> seats;
    private String orderId;
    PurchaseRequest refundRequest;
    Button refundButton;
    /**
     * Static so scrollToPosition can reach the grid; it holds the view of the latest created
     * screen until that screen is destroyed.
     */
    static GridView passengersGridView;
    /**
     * Holds the purchase date of the last selected ticket seen by startRefund, which is sent with
     * the refund.
     */
    String lastCode = "";
    Integer totalAmount = 0;
    private Integer refundPrice = 0;
    BillingAddress ticketInfo = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund);

        setTitle(getString(R.string.activity_refund_title));
        setupActionBar();

        // Missing extras fall back to 0, true and null; the same values are passed back to
        // JegyKepActivity when the user leaves.
        ticketIndex = getIntent().getIntExtra(EXTRA_TICKET_INDEX, 0);
        valid = getIntent().getBooleanExtra(EXTRA_VALID, true);
        listPosition = getIntent().getIntExtra(EXTRA_LIST_POSITION, 0);
        seatCount = getIntent().getIntExtra(EXTRA_SEAT_COUNT, 0);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        tickets = new ArrayList<>();
        selectedTickets = new ArrayList<>();

        passengersGridView = findViewById(R.id.passengers_grid_view);
        journeys = new ArrayList<>();

        // When TicketState holds several ticket ids, the journeys of all of them are gathered, and
        // orderId is replaced by the group id of the order at ticketIndex if that order exists.
        // Otherwise only the journeys of ticketIndex are loaded.
        if (TicketState.getTicketIds() != null && TicketState.getTicketIds().size() > 0) {
            List<Integer> ids = TicketState.getTicketIds();
            for (int j = 0; j < ids.size(); j++) {
                journeys.addAll(TicketDaoKt.fetchAllDetails2(ids.get(j)));
            }
            Order2 order = TicketDaoKt.getTicket(VonatInfo.getSessionToken(), ticketIndex);
            if (order != null) {
                orderId = order.getGroupId();
            }
        } else {
            journeys = TicketDaoKt.fetchAllDetails2(ticketIndex);
        }

        refundButton = findViewById(R.id.refund_button);
        refundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set when any selected ticket has a non-empty linked place id; the user must then
                // confirm before startRefund runs, and Cancel drops the refund.
                boolean kapcsoltazon = false;
                for (TicketItem item : selectedTickets) {
                    if (item.getLinkedPlaceId() != null && !item.getLinkedPlaceId().isEmpty()) {
                        kapcsoltazon = true;
                        break;
                    }
                }

                if (kapcsoltazon) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(RefundActivity.this);
                    alert.setTitle(R.string.refund_kapcsoltazon_attention_title);
                    alert.setMessage(R.string.refund_kapcsoltazon_attention_msg);
                    alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                           startRefund();
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, null);
                    AlertDialog dialog = alert.create();
                    dialog.show();
                } else {
                    startRefund();
                }
            }
        });

        // With either token empty, this screen is recorded as pending and a login is required;
        // otherwise the first ticket data request starts the fetch chain.
        if (VonatInfo.getSessionToken().equals("") || SessionManager.getToken().equals("")) {
            ActivityLauncher.setPendingData(RefundActivity.class);
            SessionManager.requireLogin(this);
        }
        else {
            requestTicket(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back to JegyKepActivity with the values this screen received and closes this screen
        // instead of leaving it on the back stack.
        Intent myIntent = new Intent(this, JegyKepActivity.class);
        TicketState.setTicketIndex(ticketIndex);
        myIntent.putExtra(JegyKepActivity.VALID_KEY, valid);
        myIntent.putExtra(JegyKepActivity.POSITION_KEY, listPosition);
        myIntent.putExtra(JegyKepActivity.LIST_COUNT_KEY, seatCount);
        myIntent.putExtra(JegyKepActivity.ORDER_ID_KEY, orderId);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static grid only if it still points to this screen's view, so a newer screen
        // that already replaced it keeps its own.
        if (passengersGridView == findViewById(R.id.passengers_grid_view)) {
            passengersGridView = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public final void onResult(final ApiRequest request,final boolean success) {
        if (request == null) {
            return;
        }
        // A failed refund turns the button back on so the user can retry; a failed ticket data
        // request leaves the chain stopped at that journey.
        if (!success) {
            if (request instanceof RefundRequest) {
                refundButton.setEnabled(true);
            }
            return;
        }

        if (request instanceof TicketDataRequest) {
            TicketDataRequest ticketDataRequest = (TicketDataRequest) request;
            List<TicketItem> newTickets = ticketDataRequest.tickets;
            BillingAddress billingAddress = ticketDataRequest.ticketInfo;

            // A response with no ticket list ends handling here without counting it, so no further
            // journeys are requested.
            if (newTickets != null) {
                for (TicketItem newTicket : newTickets) {
                    // Each ticket gets the billing address of its response, which startRefund
                    // later sends as the invoice.
                    newTicket.setInvoice(billingAddress);
                    tickets.add((newTicket));
                }
            } else {
                return;
            }

            responseCount++;
            // Számláljuk, hogy mennyi válasz jött. Ha megvan mindegyik, megnézzük jegyviszegfizetésre.
            if (responseCount != journeys.size()) {
                requestTicket(responseCount);
            } else {
                ArrayList<ListItem> listItems = new ArrayList<>();
                // ss is the index of the next row actually added, so each row's count is its
                // position in the grid; count runs over every seat of every journey, listed or
                // not.
                int ss = 0;
                int count = 0;

                for (PassengerTicket2 ticket : journeys) {
                    ListItem item = new ListItem();
                    item.setTag(ticket.getSerialNumber());
                    item.setTitle(ticket.getPassengerName());
                    item.setCount(ss);
                    seats = TicketDaoKt.fetchAllOrders2(ticket.getId());

                    for (TicketItem3 seat : seats) {
                        // The nth seat across all journeys, in journey order, gets the nth fetched
                        // ticket; seats beyond the fetched tickets keep whatever payment they
                        // already had.
                        if (count < tickets.size()) {
                            seat.setPayment(tickets.get(count));
                        }

                        // A seat is marked cancelled exactly when its payment is refundable, which
                        // is the flag the list uses for seats that can be chosen.
                        if (seat.getPayment() != null && seat.getPayment().getRefundable().equals("true")) {
                            seat.setCancelled(true);
                        } else {
                            if (seat.getPayment() != null) {
                                seat.getPayment().getRefundable().equals("");
                            }
                            seat.setCancelled(false);
                        }
                        count++;
                    }

                    item.setItems(seats);
                    item.setExpanded(false);
                    // Journeys without any refundable seat are left out of the grid.
                    if (hasRefundableSeat(seats)) {
                        listItems.add(item);
                        ss++;
                    }
                }

                // With no refundable rows the refund button is hidden and the text explains why.
                // The reasons are built from the seats of the last journey in the loop, and the
                // generic text stays when that yields nothing.
                if (listItems.size() == 0) {
                    String text = getString(R.string.refund_text);
                    if (seats != null && buildNoRefundText(seats) != null && !(buildNoRefundText(seats).equals(""))) {
                        text = buildNoRefundText(seats);
                    }

                    ((TextView) findViewById(R.id.refund_text)).setText(text);
                    findViewById(R.id.refund_button).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.refund_text)).setText(R.string.refund_select_items);
                    findViewById(R.id.refund_button).setVisibility(View.VISIBLE);
                }

                final RefundListAdapter adapter = new RefundListAdapter(this, listItems);
                passengersGridView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                // The grid starts with every row collapsed.
                adapter.collapseAll();

                // Once the grid has laid out its rows, select the last one and open the first row
                final Handler handler = new Handler();
                // Runs 50 ms later, when rows should exist. It checks that the grid is still set
                // and that its first child has a holder with a passengers layout. It then scrolls
                // to the last refund entry, if any, and clicks that layout to open the first row.
                final Runnable r = new Runnable() {
                    public void run() {
                        ViewGroup gw = passengersGridView;
                        if (gw != null && gw.getChildAt(0) != null && gw.getChildAt(0).getTag() != null) {
                            if (((RefundListAdapter.RefundRowHolder) gw.getChildAt(0).getTag()).passengersLayout != null) {
                                if ((adapter.refunds != null) && (adapter.refunds.size() > 0)) {
                                    ((GridView) gw).setSelection(adapter.refunds.size() - 1);
                                }
                                ((RefundListAdapter.RefundRowHolder) gw.getChildAt(0).getTag()).passengersLayout.performClick();
                            }
                        }
                    }
                };
                handler.postDelayed(r, 50);
            }
        } else if (request instanceof TicketCancelRequest) {
            // A booking cancellation is only sent after a confirmed refund, so its success ends
            // this screen.
            goToTicketImage();
        }

        if (request instanceof RefundRequest) {
            refundButton.setEnabled(true);
            RefundRequest ticketRequest = (RefundRequest) request;
            // The button is enabled again for any finished refund; only a refund the response
            // marks as refunded goes on to the info dialog.
            if (!ticketRequest.refunded) {
                return;
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // After the user acknowledges, the stored details of ticketIndex are
                        // deleted. The screen then either returns to JegyKepActivity or first
                        // cancels bookings for selected tickets.
                        TicketDaoKt.deleteTicketDetails2(ticketIndex);

                        boolean foglalasbanvanvallasztottjegy = false;
                        for (TicketItem ticketItem : selectedTickets) {
                            // Looks for a selected, refundable, not yet flagged ticket with a
                            // booking id; without one there is nothing to cancel.
                            if (ticketItem.getBookingId() != null && !ticketItem.getBookingId().equals("") && ticketItem.getRefundable() != null && ticketItem.getRefundable().equals("true") && !ticketItem.isFlagged()) {
                                foglalasbanvanvallasztottjegy = true;
                                break;
                            }
                        }

                        if (!foglalasbanvanvallasztottjegy) {
                            goToTicketImage();
                        } else {
                            // Groups selected tickets by booking id. The first unflagged ticket of
                            // a booking collects the receipt ids of all unflagged selected tickets
                            // with that id and flags them, so later tickets of that booking are
                            // skipped. Example: t1 and t2 in booking B and t3 in C give two
                            // requests, one with t1 and t2 and one with t3. Tickets are flagged
                            // before countCancellable runs, so flagged tickets that are also in
                            // tickets are not counted as remaining.
                            for (TicketItem ticketItem : selectedTickets) {
                                if (ticketItem.getBookingId() != null && !ticketItem.getBookingId().equals("") && !ticketItem.isFlagged()) {
                                    TicketRefundRequest refundRequest = new TicketRefundRequest();
                                    refundRequest.setUserId(VonatInfo.getSessionToken());
                                    refundRequest.setLanguage(VonatInfo.getLanguage2());
                                    refundRequest.setToken(SessionManager.getToken());
                                    refundRequest.setUaId(DeviceIdUtil.getDeviceId());
                                    refundRequest.setBookingId(ticketItem.getBookingId());

                                    String bookingId = ticketItem.getBookingId();
                                    List<String> receiptIds = new ArrayList<>();
                                    for (TicketItem fTiket : selectedTickets) {
                                        if (fTiket.getBookingId() != null && !fTiket.getBookingId().equals("") && !fTiket.isFlagged() && bookingId.equals(fTiket.getBookingId())) {
                                            receiptIds.add(fTiket.getReceiptTechId());
                                            fTiket.setFlagged(true);
                                        }
                                    }

                                    refundRequest.setReceiptTechIds(receiptIds);
                                    int remainingSeats = countCancellable(ticketItem.getBookingId());
                                    refundRequest.setRemainingSeats(String.valueOf(remainingSeats));
                                    TicketCancelRequest cancelRequest = new TicketCancelRequest(refundRequest);
                                    // Each cancel request reports back through onResult, and each
                                    // success calls goToTicketImage.
                                    RequestManager.getInstance().execute(cancelRequest, getString(R.string.helyfoglalas_cancelling));
                                }
                            }
                        }
                    }
                }
            };
            DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.refund_started, R.string.button_ok, listener);
        }
    }

    /**
     * Builds the refund request with card as the only payment mode. It totals the selected tickets
     * and asks the user to confirm the refund price before anything is sent.
     */
    public final void startRefund() {
        refundRequest = new PurchaseRequest();
        refundRequest.setUserId(VonatInfo.getSessionToken());

        List<String> methods = new ArrayList<>();
        methods.add("Kartya");
        refundRequest.setPaymentModes(methods);
        refundRequest.setLanguage(VonatInfo.getLanguage2());

        // Totals are reset on each call so a second press does not add to the previous sums.
        totalAmount = 0;
        refundPrice = 0;
        ticketInfo = null;
        boolean vantbenne = false;
        // For each ticket a is the gross price and b the cost, each 0 when absent; totalAmount
        // adds both and refundPrice only b. Example: gross 1000 with cost 200, and gross 500 with
        // no cost, give totalAmount 1700 and refundPrice 200. Integer.parseInt throws
        // NumberFormatException on a non-numeric price.
        for (TicketItem ticketItem : selectedTickets) {
            Integer a = 0;
            Integer b = 0;
            if (ticketItem.getGrossPrice() != null) {
                a = Integer.parseInt(ticketItem.getGrossPrice());
            }
            if (ticketItem.getCost() != null) {
                b = Integer.parseInt(ticketItem.getCost());
            }
            totalAmount += a+b;
            refundPrice += b;
            // Set only while null, so the invoice of the first selected ticket that supplied one
            // is used.
            if (ticketInfo == null) {
                ticketInfo = ticketItem.getInvoice();
            }
            lastCode = ticketItem.getPurchaseDate();
            vantbenne = true;
        }

        // vantbenne is true only when at least one ticket is selected; with none, an error dialog
        // is shown instead of the confirmation.
        if (vantbenne) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The button stays disabled until onResult reports the refund, which keeps
                        // the same selection from being submitted twice meanwhile. The request
                        // carries the whole selectedTickets list, the summed amount and the first
                        // invoice found.
                        refundButton.setEnabled(false);
                        refundRequest.setAmount(String.valueOf(totalAmount));
                        refundRequest.setInvoice(ticketInfo);
                        refundRequest.setItems(selectedTickets);
                        refundRequest.setToken(SessionManager.getToken());
                        refundRequest.setDeviceId(DeviceIdUtil.getDeviceId());
                        refundRequest.setPurchaseDate(lastCode);
                        RefundRequest ticketRequest = new RefundRequest(refundRequest);
                        RequestManager.getInstance().execute(ticketRequest, getString(R.string.refund_in_progress));
                    }
                }
            };
            DialogHelper.showConfirmDialog(this, getString(R.string.info), getString(R.string.refund_price) + ": " + PriceFormatter.formatPrice(refundPrice), getString(R.string.i_accept), getString(R.string.do_not_accept), listener);
        } else {
            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.activity_refund_nonechosen), this);
        }
    }

    /**
     * Counts tickets among all fetched ones that have this booking id, are refundable and are not
     * flagged; the result is sent as the remaining seats of that booking.
     */
    public final int countCancellable(String bookingId) {
        int itemdarab = 0;
        for (TicketItem ticketItem : tickets) {
            if (ticketItem.getBookingId() != null && !ticketItem.getBookingId().equals("") && ticketItem.getRefundable() != null && ticketItem.getRefundable().equals("true") &&  bookingId.equals(ticketItem.getBookingId()) && !ticketItem.isFlagged()) {
                itemdarab++;
            }
        }
        return itemdarab;
    }

    /**
     * Collects one text per distinct payment status, skipping empty statuses and the literal
     * string "null". Each text is the string resource named no_refund_ plus the status. Example:
     * texts a and b become "[a, b]" as a list string, then "a, b" followed by a newline once the
     * brackets are replaced; with no statuses the result is empty.
     */
    private String buildNoRefundText(List<TicketItem3> seats) {
        String text = "";
        ArrayList<String> refundList = new ArrayList<>();
        for (TicketItem3 seat : seats) {
            if (seat.getPayment() != null && seat.getPayment().getStatus() != null && !seat.getPayment().getStatus().equals("") && !seat.getPayment().getStatus().equals("null")) {
                String resourceName = "no_refund_" + seat.getPayment().getStatus();
                String resourceText = (String) getResources().getText(getResources().getIdentifier(resourceName, "string", getPackageName()));
                if (!refundList.contains(resourceText)) {
                    refundList.add(resourceText);
                }
            }
        }

        if (refundList.size() > 0) {
            text = refundList.toString().replace("[", "").replace("]", "\n");
        }

        return text;
    }

    /**
     * True as soon as one seat has a payment whose refundable value is the string "true".
     */
    private static boolean hasRefundableSeat(List<TicketItem3> list) {
        for (TicketItem3 seat : list) {
            if (seat.getPayment() != null && seat.getPayment().getRefundable().equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the ticket data of the journey at index, keyed by its serial number; with no
     * journeys nothing is sent and the list is never built.
     */
    private void requestTicket(int index) {
        if (index > journeys.size() || journeys.size() == 0) {
            return;
        }

        TicketTokenRequest request = new TicketTokenRequest();
        request.setUserId(VonatInfo.getSessionToken());
        request.setLanguage(VonatInfo.getLanguage2());
        request.setToken(SessionManager.getToken());
        request.setUaId(DeviceIdUtil.getDeviceId());
        request.setTicketSerial(journeys.get(index).getSerialNumber());

        TicketDataRequest ticketRequest = new TicketDataRequest(request);
        RequestManager.getInstance().execute(ticketRequest, getString(R.string.refresh_tickets) + "...");
    }

    /**
     * Only tickets whose refundable value is "true" are added, and a ticket already in the list,
     * by equals, is not added again.
     */
    public static void addSelected(TicketItem item) {
        if (!selectedTickets.contains(item) && item.getRefundable().equals("true")) {
            selectedTickets.add(item);
        }
    }

    public static void removeSelected(TicketItem item) {
        selectedTickets.remove(item);
    }

    /**
     * Called on the current grid, which must be set; the scroll runs 382 ms later and is skipped
     * if the screen was destroyed in the meantime.
     */
    public static void scrollToPosition(final int position) {
        passengersGridView.postDelayed(new Runnable() {
            public void run() {
                if (passengersGridView != null) passengersGridView.smoothScrollToPositionFromTop(position, 0);
            }
        }, 382);
    }

    /**
     * Flags the ticket state and opens JegyKepActivity as showing a new ticket for ticketIndex and
     * orderId. This screen is closed so back does not return to a finished refund.
     */
    public final void goToTicketImage() {
        TicketState.setTicketFlag(true);
        Intent intent2 = new Intent(this, JegyKepActivity.class);
        intent2.putExtra(JegyKepActivity.NEW_TICKET_KEY, true);
        TicketState.setTicketIndex(ticketIndex);
        intent2.putExtra(JegyKepActivity.ORDER_ID_KEY,orderId);
        startActivity(intent2);
        finish();
    }
}
