/*
 * Displays the decoded ticket images of one stored order, or of every order in an active group, as
 * swipeable pages, with a details button, a brightness toggle and a refund menu item. On each
 * resume it does one of two things: for a newly bought ticket (newTicket) it first searches for
 * the order on the server, and otherwise it reads the orders straight from TicketDaoKt. Order
 * search results arrive in onResult, are saved to the database by LoadTicketsTask off the main
 * thread, and then loadTickets rebuilds the ticket list. Tickets still lacking an image trigger a
 * TicketImageRequest, whose result again reaches onResult and then loadTickets. The current order
 * index, the group ids, the group flag and the ticket text live in the static TicketState, which
 * these methods read and reset.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.model.Order;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.OrdersResponse;
import hu.alvivia.vonatinfo2.model.PassengerTicket2;
import hu.alvivia.vonatinfo2.model.TicketCancelRequest;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.OrderRequest;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.request.OrderSearchRequest;
import hu.alvivia.vonatinfo2.request.TicketImageRequest;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows the ticket images of one order, or of a group of orders, as pages of a ViewPager. Order
 * search results and ticket image results both arrive through onResult.
 */
public class JegyKepActivity extends BaseActivity implements RequestCallback {
    /**
     * The simple class name; every key below ends with it.
     */
    private static final String ACTIVITY_TAG = JegyKepActivity.class.getSimpleName();
    public static final String POSITION_KEY = "." + "position" + "_" + ACTIVITY_TAG;
    public static final String VALID_KEY = "." + "ervenyes" + "_" + ACTIVITY_TAG;
    public static final String LIST_COUNT_KEY = "." + "listadarabszam" + "_" + ACTIVITY_TAG;
    public static final String NEW_TICKET_KEY = "." + "newticket" + "_" + ACTIVITY_TAG;
    public static final String ORDER_ID_KEY = "." + "ticket_megrendeles_azonosito" + ACTIVITY_TAG;
    public static final String RESTORE_STATE_KEY = ".restore_instance_state_ticket_" + ACTIVITY_TAG;
    /**
     * Assigned only in setupTicketPager and cleared in releaseTicketViews, so it is null before
     * the first pages are built and after leaving the screen.
     */
    ViewPager ticketPager;
    /**
     * Read from the intent in onResume and passed on unchanged to RefundActivity and
     * JegyekActivity.
     */
    private int listCount;
    private PagerTitleAdapter pagerAdapter;
    /**
     * Defaults to true when the intent carries no VALID_KEY extra.
     */
    private boolean ticketValid;
    private ProgressDialog progressDialog;
    /**
     * The ticket documents in page order once sortTickets has run. It is null until loadTickets
     * finds an order, and again after releaseTicketViews.
     */
    private List<TicketDocument> tickets;
    private boolean newTicket;
    /**
     * Taken from the intent for a new ticket, then replaced in loadTickets by the order's group
     * id. It is sent with the order search and passed to RefundActivity.
     */
    private String orderId;

    @Override
    public void onResume() {
        super.onResume();
        // The layout is set again on every resume, so the views and the pager are rebuilt each
        // time the activity comes back to the foreground.
        setContentView(R.layout.activity_jegyinformacio);
        setTitle(getString(R.string.jegy_informacio));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Login is required only outside debug mode.
        if (!VonatInfo.debugMode) {
            ensureLoggedIn();
        }

        setupActionBar();

        newTicket = getIntent().getBooleanExtra(NEW_TICKET_KEY, false);
        listCount = getIntent().getIntExtra(LIST_COUNT_KEY, 0);
        ticketValid = getIntent().getBooleanExtra(VALID_KEY, true);

        // A dialog left from an earlier resume is closed before progressDialog is pointed at a new
        // one; otherwise the old dialog could no longer be reached to dismiss it.
        dismissProgress();

        // If creating or showing the dialog throws, the error is only printed and loading still
        // goes on.
        try {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.downloading_ticket));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new ticket is not yet in the database, so its order is fetched from the server first
        // and the pages are built later from onResult. Otherwise the stored orders are shown at
        // once.
        if (newTicket) {
            orderId = getIntent().getStringExtra(ORDER_ID_KEY);
            TicketState.setTicketText(orderId);
            requestTicketInfo();
        } else {
            loadTickets();
        }

        VonatInfo.resetState();
    }

    @Override
    public void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the ticket index is kept. On restore it is written back into TicketState, so the
        // next loadTickets reads the same order.
        outState.putInt(RESTORE_STATE_KEY, TicketState.getTicketIndex());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A null bundle returns before super is called, and TicketState is left as it is.
        if (savedInstanceState == null) {
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        TicketState.setTicketIndex(savedInstanceState.getInt(RESTORE_STATE_KEY));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Frees the ticket bitmaps, then opens RefundActivity with the current order index, the
        // validity, the list count and the order id, and finishes this activity.
        if (id == R.id.item_visszaterites) {
            releaseTicketViews();

            Intent intent = new Intent(this, RefundActivity.class);
            intent.putExtra(RefundActivity.EXTRA_TICKET_INDEX, TicketState.getTicketIndex());
            intent.putExtra(RefundActivity.EXTRA_VALID, ticketValid);
            intent.putExtra(RefundActivity.EXTRA_SEAT_COUNT, listCount);
            intent.putExtra(RefundActivity.EXTRA_ORDER_ID, orderId);
            startActivity(intent);

            finish();

            // Re-enables the item after one second through a main-thread Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.setEnabled(true);
                }
            }, 1000L);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refund menu is inflated only when VonatInfo.isLoggedIn returns false. Otherwise
        // false is returned and no menu is shown.
        if (VonatInfo.isLoggedIn()) {
            return false;
        } else {
            getMenuInflater().inflate(R.menu.visszaterites, menu);
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared TicketState flag, text and ids, then opens JegyekActivity. KEY_TICKET
        // tells it whether an order index above zero is still set; the index itself is not cleared
        // here.
        releaseTicketViews();
        TicketState.setTicketFlag(false);
        TicketState.setTicketText("");
        TicketState.resetTicketIds();
        Intent intent;
        intent = new Intent(this, JegyekActivity.class);
        if (TicketState.getTicketIndex() > 0) {
            intent.putExtra(JegyekActivity.KEY_TICKET, true);
        } else {
            intent.putExtra(JegyekActivity.KEY_TICKET, false);
        }
        intent.putExtra(JegyekActivity.KEY_VALID, ticketValid);
        intent.putExtra(JegyekActivity.KEY_LIST_COUNT, listCount);
        startActivity(intent);
        finish();
    }

    @Override
    public final boolean onUpPressed() {
        // Closes the progress dialog first, because onBackPressed itself does not.
        dismissProgress();
        onBackPressed();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches to full brightness and portrait returns to system brightness,
        // replacing any choice made with the highlight button.
        applyBrightness(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public final void onResult(ApiRequest request, boolean success) {
        // Successful results are handled by request type. A failed result or a null request goes
        // to the else branch, which closes the dialog and then either leaves the screen or retries
        // an order search.
        if (request != null && success) {
            // check for orders
            if (request instanceof OrderSearchRequest) {
                // The raw JSON response is carried in the request tag and parsed with Gson. A null
                // or empty order list starts no task.
                OrdersResponse ordersResponse = new Gson()
                        .fromJson(request.getTag(), OrdersResponse.class);
                if (ordersResponse != null && ordersResponse.getOrders() != null
                        && ordersResponse.getOrders().size() > 0) {
                    // Orders are saved on a background thread; loadTickets then runs on the main
                    // thread from onPostExecute.
                    LoadTicketsTask task = new LoadTicketsTask();
                    task.entries = ordersResponse.getOrders();
                    task.execute(new String[0]);
                }
            }

            // ticket loaded
            if (request instanceof TicketImageRequest) {
                List<TicketDocument> tickets = ((TicketImageRequest) request).tickets;
                if (tickets != null) {
                    int sum = 0;
                    int index = 0;
                    // In group mode, ordered gets one entry per ticket item, holding the id of the
                    // order that item belongs to. For example, orders 7 (two items) and 9 (one
                    // item) give [7, 7, 9], so the third returned image maps to order 9.
                    List<Integer> ordered = new ArrayList<>();
                    List<Integer> tempOrdered;

                    if (TicketState.getTicketIds() != null && TicketState.getTicketIds().size() > 0) {
                        tempOrdered = TicketState.getTicketIds();
                        for (int i = 0; i < TicketState.getTicketIds().size(); i++) {
                            Order2 ticket = TicketDaoKt.getTicket(VonatInfo.getSessionToken(), tempOrdered.get(i));
                            for (int y = 0; y < ticket.getItems().size(); y++) {
                                ordered.add(tempOrdered.get(i));
                            }

                        }
                    }

                    // For each returned document, the serial number and image are passed to
                    // updateTicketDetails2 through getTicketPrice, and the returned values are
                    // summed.
                    for (TicketDocument ticket : tickets) {
                        //When getTicketIds has no value, it's navigating in single mode TicketIndex have a valid value
                        if (TicketState.getTicketIds() != null && TicketState.getTicketIds().size() > 0) {
                            index = ordered.get(tickets.indexOf(ticket));
                            sum += getTicketPrice(ticket);

                        } else {
                            sum += getTicketPrice(ticket);
                            index = TicketState.getTicketIndex();
                        }
                    }

                    // A total of zero counts as a failed refresh: the dialog closes and an error
                    // dialog offers the way back to the list.
                    if (sum == 0) {
                        dismissProgress();
                        showRefreshError();
                        return;
                    }

                    // loadTickets re-reads the orders from the database. If any ticket still has
                    // no image, it sends another image request.
                    loadTickets();
                } else {
                    showRefreshError();
                }
            }
        } else {
            dismissProgress();
            // The screen closes only when the request itself reports failure. A request whose own
            // success flag is true is retried after five seconds if it is an order search, and
            // otherwise nothing more happens.
            if (!request.isSuccess()) {
                onBackPressed();
                return;
            }
            if (request instanceof OrderSearchRequest) {
                // send the request again
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestTicketInfo();
                    }
                }, 5000L);
            }
        }
    }

    /**
     * Only the positive button leads back to the ticket list.
     */
    private void showRefreshError() {
        DialogHelper.showTwoButtonResDialog(this, R.string.error, R.string.tickets_refresh_unsuccessful,
                R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Returns the long that updateTicketDetails2 gives for this ticket's serial number and image.
     * onResult only checks whether these values add up to zero.
     */
    private static long getTicketPrice(TicketDocument ticket) {
        return TicketDaoKt.updateTicketDetails2(ticket.getTicketSerialNumber(),
                ticket.getTicketImage(), null, null);
    }

    /**
     * Does nothing without a valid session or while offline.
     */
    public final void requestTicketInfo() {
        if (SessionManager.hasValidSession() && !VonatInfo.isOffline()) {
            OrderRequest orderRequest = new OrderRequest();

            // With no pending search date stored, today's date in the time zone of DateUtils2's
            // Budapest calendar is saved in yyyy.MM.dd form and reused by later calls.
            if (VonatInfo.getPendingSearch() == null) {
                Calendar budapestCalendar = DateUtils2.newBudapestCalendar();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                dateFormat.setTimeZone(budapestCalendar.getTimeZone());
                String date = dateFormat.format(budapestCalendar.getTime());
                VonatInfo.setPendingSearch(date);
            }

            // Dots are turned into dashes so that either separator splits into year, month and
            // day. The month is lowered by one because Calendar months start at zero. A part that
            // is not a number makes parseInt throw.
            String[] split = VonatInfo.getPendingSearch().replace(".", "-").split("-");
            String year = split[0];
            String month = split[1];
            String day = split[2];
            orderRequest.setValidityEndFrom(toUnixTime(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day)));

            orderRequest.setUserId(VonatInfo.getSessionToken());
            orderRequest.setLanguage(VonatInfo.getLanguage2());
            orderRequest.setToken(SessionManager.getToken());
            orderRequest.setUaid(DeviceIdUtil.getDeviceId());
            orderRequest.setOrderId(orderId);

            OrderSearchRequest orderSearchRequest = new OrderSearchRequest(orderRequest);
            // The result returns to onResult as an OrderSearchRequest.
            RequestManager.getInstance().execute(orderSearchRequest, null);
        }
    }

    @SuppressWarnings("MagicConstant")
    private static Long toUnixTime(int year, int month, int day) {
        Calendar myDate = Calendar.getInstance();
        myDate.set(year, month, day, 0, 0, 0);
        return myDate.getTime().getTime() / 1000L;
    }

    /**
     * Gathers the distinct receipt technical ids of tickets whose image is still null, in
     * first-seen order, so two tickets on one receipt give one id. The list is empty when tickets
     * is null.
     */
    private List<String> collectPendingTicketIds() {
        final List<String> receiptIds = new ArrayList<>();
        if (tickets != null) {
            for (TicketDocument ticket : tickets) {
                if (ticket.getTicketImage() == null && !receiptIds.contains(ticket.getReceiptTechnicalId())) {
                    receiptIds.add(ticket.getReceiptTechnicalId());
                }
            }
        }
        return receiptIds;
    }


    /**
     * Rebuilds tickets from the database for the order in TicketState, marks refunded tickets,
     * sorts them, then either requests missing images or builds the pager. It returns at once when
     * the ticket index is zero or below.
     */
    public final void loadTickets() {
        List<String> receiptIds;
        List<Integer> orderedTickets = null, tempTicketIds;
        List<TicketDocument> sortedTickets2 = new ArrayList<>();
        if (TicketState.getTicketIndex() <= 0) {
            return;
        }
        Order2 order = TicketDaoKt.getTicket(VonatInfo.getSessionToken(), TicketState.getTicketIndex());
        int integers = 0;

        // With group ids set and the group active, the items of every order in the group are
        // joined in id order, and orderedTickets records each item's order id in parallel. With
        // ids set but the group inactive, or with no ids, only the current order's items are used.
        if (TicketState.getTicketIds() != null && TicketState.getTicketIds().size() > 0) {
            tempTicketIds = TicketState.getTicketIds();
            orderedTickets = new ArrayList<>();
            /*
               in group mode the tickets of every order in the group
               are loaded from the database
             */
            if (TicketState.isTicketActive()) {
                for (int i = 0; i < TicketState.getTicketIds().size(); i++) {
                    Order2 ticket = TicketDaoKt.getTicket(VonatInfo.getSessionToken(), tempTicketIds.get(i));

                    for (int y = 0; y < ticket.getItems().size(); y++) {
                        orderedTickets.add(tempTicketIds.get(i));
                    }
                    sortedTickets2.addAll(ticket.getItems());
                }
            } else {
                if (order != null && order.getItems() != null) {
                    sortedTickets2.addAll(order.getItems());
                }
            }
        } else {
            if (order != null && order.getItems() != null) {
                sortedTickets2.addAll(order.getItems());
            }
        }

        if (order != null) {
            // orderId becomes the current order's group id, which the refund screen later
            // receives.
            orderId = order.getGroupId();
            tickets = sortedTickets2;

            // Each ticket is checked against its own order: in active group mode through the
            // parallel orderedTickets list, otherwise under the current index. This relies on list
            // positions before sortTickets reorders them.
            for (TicketDocument ticket : tickets) {
                //When getTicketIds has no value, it's navigating in single mode TicketIndex have a valid value
                if (TicketState.getTicketIds() != null && TicketState.getTicketIds().size() > 0 && TicketState.isTicketActive()) {
                    integers = orderedTickets.get(tickets.indexOf(ticket));
                    ticket.setSelected(hasRefundedTicket(integers, ticket.getTicketSerialNumber()));
                } else {
                    ticket.setSelected(hasRefundedTicket(TicketState.getTicketIndex(), ticket.getTicketSerialNumber()));
                }
            }
            // Runs only when the current order exists; without it, tickets keeps its earlier
            // value.
            sortTickets();
        }
        //Tickets without an image are requested from the backend
        if ((receiptIds = collectPendingTicketIds()).size() > 0) {
            if (isOnlineTicketAvailable()) {
                if (SessionManager.hasValidSession()) {
                    sendTicketListRequest(receiptIds);
                } else {
                    openTicketFromMap();
                }
            } else {
                showOfflineNotFound();
            }
        } else {
            if (hasTickets()) {
                setupTicketPager();
            } else {
                dismissProgress();
            }
        }
    }

    /**
     * Compares the flags as the strings false and true, so tickets not marked refunded come first.
     * Collections.sort is stable, so the order within each part is kept.
     */
    private void sortTickets() {
        Collections.sort(tickets, new Comparator<TicketDocument>() {
            public int compare(TicketDocument lhs, TicketDocument rhs) {
                return String.valueOf(lhs.isSelected()).compareTo(String.valueOf(rhs.isSelected()));
            }
        });
    }

    private static boolean isOnlineTicketAvailable() {
        return !VonatInfo.isOffline() && RequestManager.getInstance().isNetworkAvailable();
    }

    private boolean hasTickets() {
        return tickets != null && tickets.size() > 0;
    }

    private void showOfflineNotFound() {
        dismissProgress();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // OK opens JegyekActivity without finishing this one.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(JegyKepActivity.this, JegyekActivity.class);
                    startActivity(intent);
                }
            }
        };
        DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.offline_tickets_not_found, R.string.button_ok, listener);
    }

    private void dismissProgress() {
        // Does nothing when no dialog was created or when it is already closed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private static void sendTicketListRequest(List<String> receiptIds) {
        // The receipt ids travel in a TicketCancelRequest body. The TicketImageRequest result
        // comes back through onResult.
        TicketCancelRequest ticketSearchRequest = new TicketCancelRequest();
        ticketSearchRequest.setUserId(VonatInfo.getSessionToken());
        ticketSearchRequest.setLanguage(VonatInfo.getLanguage2());
        ticketSearchRequest.setToken(SessionManager.getToken());
        ticketSearchRequest.setUaId(DeviceIdUtil.getDeviceId());
        // Each id appears once, because collectPendingTicketIds drops duplicates.
        ticketSearchRequest.setReceiptIds(receiptIds);

        TicketImageRequest searchRequest = new TicketImageRequest(ticketSearchRequest);

        RequestManager.getInstance().execute(searchRequest, null);
    }

    private void openTicketFromMap() {
        // Marks this activity as pending, then asks for login. The current ticket index is stored
        // as JSON through SessionManager.setUserName, under a key built from the class name.
        ActivityLauncher.setPendingData(JegyKepActivity.class);
        SessionManager.requireLogin(this);
        HashMap<String, Integer> kvPair = new HashMap<>();
        kvPair.put(".ticket_" + ACTIVITY_TAG, TicketState.getTicketIndex());
        final String json = JsonUtils.toJson(kvPair);
        SessionManager.setUserName(json);
        ActivityLauncher.setPendingData(JegyKepActivity.class);
        SessionManager.requireLogin(this);
    }

    /**
     * Builds one page per ticket, in list order and with blank tab titles. It expects a non-empty
     * tickets list and the progressDialog created in onResume.
     */
    private void setupTicketPager() {
        final String[] titles = new String[tickets.size()];
        final ScrollView[] views = new ScrollView[tickets.size()];
        int pos = 0;

        for (TicketDocument ticket : tickets) {
            // A failure on one page is logged, and for low memory a dialog offers the way back;
            // the loop then moves on to the next ticket.
            try {
                views[pos] = (ScrollView) createTicketView(ticket.getTicketImage(), ticket.isSelected());
            } catch (OutOfMemoryError e) {
                Logger.logException("JegyKepActivity.jegypager.makeView.OutOfMemoryError", new Exception(e));
                DialogHelper.showTwoButtonResDialog(this, R.string.error, R.string.ticket_memory_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onBackPressed();
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logException("JegyKepActivity.jegypager.makeView", e);
            }

            titles[pos] = "";
            pos++;
        }

        ((Button) findViewById(R.id.details_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(JegyKepActivity.this, JegyekReszletekActivity.class);
                intent.putExtra(JegyekReszletekActivity.TICKET_KEY, TicketState.getTicketIndex());
                // The details screen gets the order index and the index of the page currently
                // shown.
                intent.putExtra(JegyekReszletekActivity.INDEX_KEY, ticketPager.getCurrentItem());
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.highlight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by reading the window's current brightness: full brightness switches
                // back to the system setting, and any other value switches to full.
                if (getWindow().getAttributes().screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL) {
                    // set to full brightness
                    applyBrightness(true);
                } else {
                    // reset back to automatic
                    applyBrightness(false);
                }
            }
        });

        ticketPager = (ViewPager) findViewById(R.id.ticket_view_pager);

        pagerAdapter = new PagerTitleAdapter(titles, views);
        ticketPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.view_pager_tab_layout);
        tabLayout.setupWithViewPager(ticketPager);
        // The tab strip is hidden when there is only one ticket.
        if (views.length == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        progressDialog.dismiss();
    }

    /**
     * Returns true when some item of the stored detail with this serial number, in the given
     * order, has one of the two listed statuses, compared case-insensitively. Details without a
     * serial number are skipped, and false is returned when nothing matches.
     */
    private static boolean hasRefundedTicket(int orderId, String ticketSerialNumber) {
        List<PassengerTicket2> refundedTickets = TicketDaoKt.fetchAllDetails2(orderId);
        for (PassengerTicket2 ticket : refundedTickets) {
            if (ticket.getSerialNumber() != null) {
                if (ticket.getSerialNumber().equals(ticketSerialNumber)) {
                    List<TicketItem3> orders2 = TicketDaoKt.fetchAllOrders2(ticket.getId());
                    for (TicketItem3 order2 : orders2) {
                        if (order2.getStatus().equalsIgnoreCase("VisszateritesreElojegyezve") || order2.getStatus().equalsIgnoreCase("Visszateritett")) {
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Inflates one page, decodes the Base64 image into its ImageView and shows an invalid stamp
     * over refunded tickets. Errors are logged and the view is still returned, perhaps without an
     * image.
     */
    private View createTicketView(String imageData, boolean hasRefundedTickets) {
        ImageView ervenytelen;
        ImageView ticket;
        View view = View.inflate(JegyKepActivity.this, R.layout.activity_jegyinformacio_belso, null);
        try {
            ticket = (ImageView) view.findViewById(R.id.ticket_code);
            ervenytelen = (ImageView) view.findViewById(R.id.ervenytelen_imv);
            byte[] jegykep = Base64.decode(imageData, Base64.DEFAULT);
            // Below API 21 the bitmap is decoded with inPurgeable set; on newer versions default
            // options are used.
            if (Build.VERSION.SDK_INT < 21) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                ticket.setImageBitmap(BitmapFactory.decodeByteArray(jegykep, 0, jegykep.length, options));
            } else {
                ticket.setImageBitmap(BitmapFactory.decodeByteArray(jegykep, 0, jegykep.length));
            }

            if (hasRefundedTickets) {
                // mark the ticket as invalid
                try {
                    // The HU language picks the Hungarian stamp; any other language picks the
                    // English one.
                    if (VonatInfo.getLanguage2().equals("HU")) {
                        ervenytelen.setImageDrawable(getResources().getDrawable(R.drawable.jegy_ervenytelen2));
                    } else {
                        ervenytelen.setImageDrawable(getResources().getDrawable(R.drawable.jegy_ervenytelen_en));
                    }
                } catch (Exception ex) {
                    Logger.logException("JegyKepActivity.makeView.ERVENYTELEN", new Exception(ex));
                }
                ervenytelen.setVisibility(View.VISIBLE);
            } else {
                ervenytelen.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            Logger.logException("JegyKepActivity.makeView.OutOfMemoryError", new Exception(e));
            DialogHelper.showTwoButtonResDialog(JegyKepActivity.this, R.string.error, R.string.ticket_memory_error, R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onBackPressed();
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException("JegyKepActivity.makeView", e);
        }
        return view;
    }

    private void applyBrightness(boolean highlight) {
        // Full brightness paints the highlight icon yellow, and no override gives the system
        // brightness and a gray icon. Nothing changes until the attributes are set back on the
        // window.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        if (highlight) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            ((ImageView) findViewById(R.id.highlight)).setColorFilter(ContextCompat.getColor(JegyKepActivity.this, R.color.c_yellow));
        } else {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            ((ImageView) findViewById(R.id.highlight)).setColorFilter(ContextCompat.getColor(JegyKepActivity.this, R.color.c_gray3));
        }

        getWindow().setAttributes(layoutParams);
    }

    /**
     * Drops the pager, its adapter and the ticket list so the decoded bitmaps can be collected,
     * then asks the runtime for a collection. It is called before leaving for the refund or list
     * screen.
     */
    private void releaseTicketViews() {

        pagerAdapter = null;
        if (ticketPager != null) {
            ticketPager.removeAllViews();
            ticketPager.setAdapter(null);
        }
        ticketPager = null;

        tickets = null;

        Runtime.getRuntime().gc();
    }

    @SuppressLint("StaticFieldLeak")
    final class LoadTicketsTask extends AsyncTask {
        /**
         * Must be set before execute is called.
         */
        List<Order> entries;

        @Override
        protected final Object doInBackground(Object[] nothing) {
            return loadTicketsInBackground();
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onProgressUpdate(Object[] nothing) {
        }

        @Override
        protected final void onPostExecute(Object s) {
            loadTickets();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        private String loadTicketsInBackground() {
            // Saving comes first because loadTickets reads these orders back from the database.
            TicketDaoKt.saveTickets(entries);
            // In active group mode the first group id becomes the current order index, so that
            // loadTickets reads that order.
            if (TicketState.getTicketIds() != null && TicketState.getTicketIds().size() > 0 && TicketState.isTicketActive()) {
                TicketState.setTicketIndex(TicketState.getTicketIds().get(0));
            }
            return "";
        }
    }
}
