/*
 * Shows the user's stored tickets in a paged RecyclerView, with a valid tab sorted ascending and
 * an expired tab sorted descending, and can fetch more orders from the server. Tab, more-button,
 * menu and scroll handlers reset or keep the paging state, then call either downloadTickets or
 * loadTickets. downloadTickets sends an OrderSearchRequest through RequestManager, and loadTickets
 * reads a page from TicketDaoKt on the UI thread and rebuilds the adapter. Server replies arrive
 * in onResult, which saves the orders with RefreshTicketsTask on a background thread and then runs
 * LoadTicketsTask, whose completion calls loadTickets again. The handlers share showingValid, the
 * two page offsets, hasMoreTickets, lowestTicketNumber, refreshPending and loadingList, and a
 * last-refresh time in SharedPreferences decides whether a download is due.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.OrderSearchRequest;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.RegisteredUserAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TicketListAdapter;
import hu.alvivia.vonatinfo2.model.Order;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.OrderRequest;
import hu.alvivia.vonatinfo2.model.OrdersResponse;
import hu.alvivia.vonatinfo2.model.PassengerTicket;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.TicketItem2;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogDismissListener;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketState;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing RequestCallback lets RequestManager deliver the OrderSearchRequest started by
 * downloadTickets back into onResult.
 */
public class JegyekActivity extends BaseActivity implements RequestCallback {

    private static final String CLASS_TAG = JegyekActivity.class.getSimpleName();

    /**
     * Stored in the shared preferences file named by SplashActivity.sharedPrefName, as seconds
     * since the epoch; isRefreshDue compares against it.
     */
    public static final String KEY_LAST_REFRESH_TIME = CLASS_TAG + ".lastRefreshTime";
    /**
     * Boolean intent extra; when true, onCreate ends by starting a download.
     */
    public static final String KEY_REFRESH_AFTER_REFUND = CLASS_TAG + ".refreshafterrefund";
    /**
     * These four intent extras are read in onCreate to restore the tab, page size and scroll
     * position the list had before.
     */
    public static final String KEY_TICKET = ".ticket_" + CLASS_TAG;
    public static final String KEY_LIST_POSITION = ".listpos_" + CLASS_TAG;
    public static final String KEY_VALID = ".ervenyes_" + CLASS_TAG;
    public static final String KEY_LIST_COUNT = ".listadarabszam_" + CLASS_TAG;
    private RecyclerView ticketListView;

    private Button validButton;
    /**
     * Valtaskor ageallitja
     */
    int listPosition;
    /**
     * Valtaskor ageallitja
     */
    int savedCount;
    /**
     * Cursor for the next server page, taken from the lowest validFrom of the last received order;
     * null or 0 makes downloadTickets fall back to yesterday midnight.
     */
    Long lowestTicketNumber;
    /**
     * Valtaskor ageallitja
     */
    boolean restoreFromIntent;
    /**
     * Valtaskor ageallitja
     */
    boolean showingValid;

    /**
     * Set from the server's hasMore flag in onResult, or recomputed in loadTickets by comparing
     * shown and stored ticket counts; it drives the more button.
     */
    boolean hasMoreTickets;
    private boolean refreshPending;
    /**
     * True only while loadTickets runs; it blocks scroll-triggered loads and makes
     * isAccountSelectable return false.
     */
    private boolean loadingList;
    private Button validButton2;
    private Button moreButton;
    private LinearLayout moreButtonLayout;
    TextView emptyTextView;
    LinearLayout hintLayout;
    ProgressDialog progressDialog;
    /**
     * Filled once in onCreate; hasNoAccounts, hasSingleAccount, hasMultipleAccounts, the menu and
     * the account picker all read this list.
     */
    private List<RegistrationData> accounts;
    private RefreshTicketsTask refreshTask = null;
    JegyekActivity.LoadTicketsTask loadTask = null;
    /**
     * Each step that advances a page offset adds this value, so an offset grows 0, 10, 20, and so
     * on.
     */
    private int pageSize = 10;
    int validPageOffset = 0;
    int expiredPageOffset = 0;
    /**
     * Copy of hasMoreTickets taken at the end of loadTickets; it gates scroll loading while logged
     * in.
     */
    private boolean canLoadMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jegyek);
        setTitle(getString(R.string.tickets));
        TicketState.setTicketActive(false);
        setupActionBar();
        validButton = findViewById(R.id.valid_button);
        validButton2 = findViewById(R.id.invalid_button);
        // Defaults mean no restore, no scroll position (-1), the valid tab and no saved count.
        restoreFromIntent = getIntent().getBooleanExtra(KEY_TICKET, false);
        listPosition = getIntent().getIntExtra(KEY_LIST_POSITION, -1);
        showingValid = getIntent().getBooleanExtra(KEY_VALID, true);
        savedCount = getIntent().getIntExtra(KEY_LIST_COUNT, 0);

        if (showingValid) {
            highlightValidTab();
        } else {
            highlightExpiredTab();
        }
        // ervenyes jegyek gomb
        validButton.setOnClickListener(view -> {
            // A tab click drops any restored state and both page offsets so the new tab starts
            // again from its first page.
            restoreFromIntent = false;
            savedCount = 0;
            listPosition = 0;
            highlightValidTab();
            hintLayout.setVisibility(View.GONE);
            String emptyText = "";
            showingValid = true;
            // Zero makes downloadTickets ignore the cursor and query from yesterday midnight.
            lowestTicketNumber = 0L;
            validPageOffset = 0;
            expiredPageOffset = 0;
            // When logged out and isConnected() returns true, the no-internet dialog shows and
            // stored tickets are loaded, leaving the empty text blank; when it returns false, the
            // long message is set and a download is started.
            if (VonatInfo.isLoggedOut()) {
                if (DialogUtils.isConnected()) {
                    DialogUtils.showNoInternetDialog();
                }
                if (!DialogUtils.isConnected()) {
                    emptyText = emptyText.concat(getString(R.string.no_valid_tickets_online)).concat("\n").concat(getString(R.string.vasaroljon_jegyet)).concat("\n").concat(getString(R.string.a_megvett_jegyeket_itt_fogja_talalni));
                    downloadTickets();
                } else {
                    loadTickets(VonatInfo.getSessionToken());
                }
            } else {
                emptyText = getString(R.string.no_valid_tickets_offline).concat("\n").concat(getString(R.string.a_megvett_jegyeket_itt_fogja_talalni));

                loadTickets(VonatInfo.getSessionToken());
            }
            emptyTextView.setText(emptyText);
        });

        // lejaratj jegyek gomb
        validButton2.setOnClickListener(view -> {
            restoreFromIntent = false;
            savedCount = 0;
            listPosition = 0;
            highlightExpiredTab();
            hintLayout.setVisibility(View.GONE);
            showingValid = false;
            lowestTicketNumber = 0L;
            validPageOffset = 0;
            expiredPageOffset = 0;
            String emptyText;
            // Same branching as the valid tab, but the expired tab's empty text is chosen before
            // the connection check.
            if (VonatInfo.isLoggedOut()) {
                emptyText = getString(R.string.no_expired_tickets_online);
                if (DialogUtils.isConnected()) {
                    DialogUtils.showNoInternetDialog();
                }
                if (!DialogUtils.isConnected()) {
                    downloadTickets();
                } else {
                    loadTickets(VonatInfo.getSessionToken());
                }

            } else {
                emptyText = getString(R.string.no_expired_tickets_offline);

                loadTickets(VonatInfo.getSessionToken());
            }
            emptyTextView.setText(emptyText);
        });

        // The more button stays hidden and disabled until updateMoreButton sees hasMoreTickets.
        moreButtonLayout = (LinearLayout) findViewById(R.id.more_button_layout);
        moreButtonLayout.setVisibility(View.GONE);
        moreButton = (Button) findViewById(R.id.more_button);
        moreButton.setEnabled(false);
        moreButton.setOnClickListener(view -> {
            // Unlike the tabs, this keeps showingValid and the page offsets, so the next load
            // continues the current tab.
            restoreFromIntent = false;
            savedCount = 0;
            listPosition = 0;
            if (VonatInfo.isLoggedOut()) {
                if (DialogUtils.isConnected()) {
                    DialogUtils.showNoInternetDialog();
                }
                // A download is started only when isConnected() returns false and the server
                // reported more orders; otherwise the next stored page is loaded.
                if (!DialogUtils.isConnected() && hasMoreTickets) {
                    downloadTickets();
                } else {
                    loadTickets(VonatInfo.getSessionToken());
                }
            } else {
                loadTickets(VonatInfo.getSessionToken());
            }
        });

        hintLayout = findViewById(R.id.hint_layout);
        emptyTextView = findViewById(R.id.is_empty_text_view);
        // The default empty text also depends on isConnected(); the tab handlers later replace it.
        StringBuilder emptyTextBuff = new StringBuilder();
        if (DialogUtils.isConnected()) {
            emptyTextBuff.append(getString(R.string.offline_no_tickets));
            emptyTextBuff.append("\n");
            emptyTextBuff.append(getString(R.string.a_megvett_jegyeket_itt_fogja_talalni));
        } else {
            emptyTextBuff.append(getString(R.string.vasaroljon_jegyet));
            emptyTextBuff.append("\n");
            emptyTextBuff.append(getString(R.string.a_megvett_jegyeket_itt_fogja_talalni));
        }
        emptyTextView.setText(emptyTextBuff.toString());

        ticketListView = (RecyclerView) findViewById(R.id.activityjegyek_LST_Jegyek);

        // Must run before the account helpers below, which read this list.
        accounts = UserDao.fetchAllUsers();

        TicketDaoKt.refreshTicketStatus();

        // With no stored account and no valid session, a login with an empty user name is started.
        if (hasNoAccounts() && !SessionManager.hasValidSession()) { // nincs online session
            loginAccount("");
        }

        if (hasSingleAccount()) {
            selectAccount(accounts.get(0).getEmailAddress());
        }

        if (hasMultipleAccounts()) {
            RegistrationData activeUser = UserDao.getActiveUser();
            String activeUserMail = null;
            if (activeUser != null)
                activeUserMail = activeUser.getEmailAddress();

            // No marked active user among several accounts: either a login is forced, or the
            // picker is shown after 500 ms.
            if (activeUserMail == null || activeUserMail.equals("")) {
                // nincs aktiv felhasznalo megjelolve
                if (!DialogUtils.isConnected()) {
                    if (!SessionManager.hasValidSession()) {
                        // Clearing the refresh time makes isRefreshDue true, so a download follows
                        // when the user returns after logging in.
                        saveLastRefreshTime(0);
                        ActivityLauncher.setPendingData(JegyekActivity.class);
                        SessionManager.requireLogin(this);
                    }
                } else {
                    // kis kesleltetes
                    new Handler().postDelayed(this::showAccountPicker, 500);
                }

                if (isRefreshDue()) {
                    downloadTickets();
                }
            } else
                selectAccount(activeUserMail);
        }

        // hintLayout is visible here when the loading above left the list empty, so an empty list
        // also triggers a download.
        if (getIntent().getBooleanExtra(KEY_REFRESH_AFTER_REFUND, false) || hintLayout.getVisibility() == View.VISIBLE) {
            downloadTickets();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the warning dialog appears each time isConnected() returns true
        // and a current activity exists.
        if (DialogUtils.isConnected() && VonatInfo.getCurrentActivity() != null) {
            DialogHelper.showTwoButtonResDialog(
                    VonatInfo.getCurrentActivity(),
                    R.string.warning,
                    R.string.no_online_tickets_available,
                    R.string.ok,
                    new DialogDismissListener());
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the tasks stops their onPostExecute callbacks from touching this activity
        // after it is destroyed; an open progress dialog is dismissed with it.
        super.onDestroy();
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task and the user is logged out, back opens
        // MainActivity instead of leaving the app.
        if (isTaskRoot() && VonatInfo.isLoggedOut()) {
            Intent intent = new Intent(JegyekActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    // Logic for menu options displayed (change user, refresh)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu: with no accounts, or with one account while logged in.
        if (hasNoAccounts() || (hasSingleAccount() && VonatInfo.isLoggedIn())) {
            return false;
        }
        getMenuInflater().inflate(R.menu.activity_jegyek_list_menu, menu);
        // The refresh item is offered only while logged out.
        if (VonatInfo.isLoggedOut()) {
            menu.findItem(R.id.item_refresh_tickets).setVisible(true);
        } else {
            menu.findItem(R.id.item_refresh_tickets).setVisible(false);
        }
        if (hasNoAccounts()) {
            menu.findItem(R.id.item_change_user).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // listener for menu options (change user, refresh)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_change_user) {
            // With one account, changing user means logging out and starting a fresh login with an
            // empty user name.
            if (hasMultipleAccounts()) {
                showAccountPicker();
            } else {
                SessionManager.logout();// LOGOUT
                loginAccount("");
            }
        } else if (id == R.id.item_refresh_tickets) {
            if (DialogUtils.isConnected()) {
                DialogUtils.showNoInternetDialog();
            }
            // A manual refresh resets restore state and both offsets, so the download starts from
            // the first page of the current tab.
            if (!DialogUtils.isConnected()) { // online
                restoreFromIntent = false;
                savedCount = 0;
                listPosition = 0;
                validPageOffset = 0;
                expiredPageOffset = 0;
                downloadTickets();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResult(final ApiRequest request, final boolean success) {

        // The request tag holds the JSON body, which Gson parses into OrdersResponse; a missing
        // hasMore counts as false.
        if (request != null && success) {
            if (request instanceof OrderSearchRequest) {
                OrdersResponse ordersResponse = new Gson().fromJson(request.getTag(), OrdersResponse.class);
                if (ordersResponse != null) {
                    if (ordersResponse.getHasMore() != null) {
                        hasMoreTickets = ordersResponse.getHasMore();
                    } else {
                        hasMoreTickets = false;
                    }
                    updateMoreButton();

                    // A non-empty order list is saved and reloaded asynchronously, and the method
                    // returns early; an empty list falls through to the fallback below.
                    if (ordersResponse.getOrders() != null && ordersResponse.getOrders().size() > 0) {
                        if (hasMoreTickets) {
                            // a kovetkezo oldal lekeresehez a legkorabbi ervenyessegi kezdet kell
                            Order tmpOrder = ordersResponse.getOrders().get(ordersResponse.getOrders().size() - 1);
                            // The search starts from 1999999999 as a ceiling, and any smaller
                            // validFrom replaces it. Only the last order in the response is
                            // scanned. If that order has no ticket items, the ceiling itself
                            // becomes lowestTicketNumber. A validFrom that is not numeric makes
                            // Integer.parseInt throw NumberFormatException out of onResult.
                            long lowestTime = (long) 1999999999;
                            for (PassengerTicket tmpReg : tmpOrder.getTicketImageData()) {
                                for (TicketItem2 tmpTickItem : tmpReg.getTickets()) {
                                    if (Integer.parseInt(tmpTickItem.getValidFrom()) < lowestTime) {
                                        lowestTime = Integer.parseInt(tmpTickItem.getValidFrom());
                                    }
                                }
                            }
                            lowestTicketNumber = lowestTime;
                        }
                        // Recording now keeps isRefreshDue false for the next hour.
                        saveLastRefreshTime(DateUtils2.getUnixTimeSeconds());

                        // Only the current tab's offset advances, by pageSize.
                        if (showingValid) {
                            validPageOffset += pageSize;
                        } else {
                            expiredPageOffset += pageSize;
                        }

                        // If creating or showing the dialog throws, the stack trace is printed and
                        // the save and load still run.
                        try {
                            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.ticket_update_in_progress));
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A running save is cancelled so only the newest response is written and
                        // reported.
                        if (refreshTask != null) {
                            refreshTask.cancel(true);
                        }
                        refreshTask = new RefreshTicketsTask(ordersResponse, new Callback<Boolean>() {

                            @Override
                            public void onResult(final Boolean result) {
                                // After a successful save, LoadTicketsTask runs; its completion
                                // calls loadTickets, which clears refreshPending, then dismisses
                                // the dialog. After a failed save, refreshPending is cleared here
                                // so later downloads are not skipped.
                                if (result) {
                                    loadTask = new LoadTicketsTask(VonatInfo.getSessionToken(), showingValid, new Callback<Boolean>() {
                                        @Override
                                        public void onResult(final Boolean loaded) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                    loadTask.execute();
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    refreshPending = false;
                                }
                            }
                        });
                        refreshTask.execute();
                        return;
                    } else {
                        // Null orders clear refreshPending; the method then continues into the
                        // fallback.
                        if (ordersResponse.getOrders() == null) {
                            refreshPending = false;
                        }
                    }
                }
            }
        }

        // Fallback for a failed or null request, another request type, a null response or no
        // orders: the list is emptied and stored tickets are reloaded, but only when a non-empty
        // session token exists.
        List<Order2> filteredOrders = new ArrayList<>();

        hintLayout.setVisibility(View.VISIBLE);
        if (VonatInfo.getSessionToken() != null && !VonatInfo.getSessionToken().equals("")) {
            setupTicketList(filteredOrders);
            refreshPending = false;
            loadTickets(VonatInfo.getSessionToken());
        }
    }

    /**
     * The session token is compared with the account's e-mail; a login starts only when
     * isConnected() returns false and that comparison fails or no session exists.
     */
    private void selectAccount(final String account) {
        if (!DialogUtils.isConnected()) {
            if (!SessionManager.hasValidSession() || !VonatInfo.getSessionToken().equals(account)) { // ha nincs session, vagy mas felhasznalo van bejelentkezve
                loginAccount(account);
            }
        }

        // Example: last refresh two hours ago with isConnected() false skips the local load and
        // only downloads; a refresh ten minutes ago loads locally and skips the download.
        if (DialogUtils.isConnected() || !isRefreshDue()) {
            loadTickets(account);
        }

        if (isRefreshDue()) {
            downloadTickets();
        }
    }

    private void updateMoreButton() {
        if (hasMoreTickets) {
            moreButton.setEnabled(true);
            moreButtonLayout.setVisibility(View.VISIBLE);
        } else {
            moreButton.setEnabled(false);
            moreButtonLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Inner class, so it holds the activity; the lint warning about that is suppressed. It writes
     * the received orders on a background thread and reports the outcome to its callback.
     */
    @SuppressLint("StaticFieldLeak")
    final class RefreshTicketsTask extends AsyncTask<Void, Void, Boolean> {
        private Callback<Boolean> callback;
        private OrdersResponse request;

        RefreshTicketsTask(OrdersResponse ordersResponse, Callback<Boolean> callback) {
            this.callback = callback;
            this.request = ordersResponse;
        }

        private Boolean refreshTickets() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            try {
                // Any exception while saving is turned into false, which the callback in onResult
                // handles by clearing refreshPending.
                TicketDaoKt.saveTickets(request.getOrders());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return refreshTickets();
        }

        @Override
        protected final void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread, so the callback may touch views and the
            // progress dialog.
            if (callback != null) {
                this.callback.onResult(success);
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * T does not appear in the signature; every implementation receives a Boolean.
     */
    interface Callback<T> {
        void onResult(Boolean result);
    }


    /**
     * Reads the activity's current showingValid and page offset when it runs, not the values
     * passed to the constructor, so a tab change before it runs alters what it reads.
     */
    @SuppressLint("StaticFieldLeak")
    final class LoadTicketsTask extends AsyncTask<Void, Void, Boolean> {
        private List<Order2> tickets;
        private Callback<Boolean> callback;
        private String accountName;
        private boolean validOnly;

        LoadTicketsTask(String accountName, boolean validOnly, Callback<Boolean> callback) {
            this.callback = callback;
            this.accountName = accountName;
            this.validOnly = validOnly;
        }

        private Boolean fetchTickets() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            try {
                // Valid tickets are asked for in ascending order, expired ones in descending
                // order.
                tickets = TicketDaoKt.getSortedTickets(VonatInfo.getSessionToken(), showingValid ? "ASC" : "DESC", showingValid, showingValid ? validPageOffset : expiredPageOffset);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            return fetchTickets();
        }

        @Override
        protected final void onPostExecute(final Boolean success) {
            if (callback != null) {
                // The list is rebuilt from the database through loadTickets on the UI thread
                // before the callback dismisses the progress dialog.
                loadTickets(VonatInfo.getSessionToken());
                this.callback.onResult(success);
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }

    public final void downloadTickets() {
        // Downloads need a valid session and run only when isConnected() returns false.
        if (!SessionManager.hasValidSession() || DialogUtils.isConnected()) {
            return;
        }
        // refreshPending allows only one OrderSearchRequest at a time. It is cleared at the end of
        // loadTickets, when a response has null orders, and on the fallback path of onResult. If
        // none of these runs, later downloads are silently skipped.
        if (refreshPending) {
            return;
        }
        refreshPending = true;

        // The valid tab filters by validityEndFrom and the expired tab by validityEndTo. The saved
        // cursor is used only if it is non-null, non-zero and more orders were reported; otherwise
        // yesterday midnight is sent. Example: after a tab click, lowestTicketNumber is 0, so
        // yesterday midnight is used.
        OrderRequest uploadRequest = new OrderRequest();
        if (showingValid) {
            if (lowestTicketNumber != null && lowestTicketNumber != 0L && hasMoreTickets) { // ha van mentett ertek
                uploadRequest.setValidityEndFrom(lowestTicketNumber);
            } else { // ha nincs
                uploadRequest.setValidityEndFrom(DateUtils2.getYesterdayMidnight());
            }
        } else {
            if (lowestTicketNumber != null && lowestTicketNumber != 0L && hasMoreTickets) { // ha van mentett ertek
                uploadRequest.setValidityEndTo(lowestTicketNumber);
            } else {
                uploadRequest.setValidityEndTo(DateUtils2.getYesterdayMidnight());
            }
        }
        uploadRequest.setUserId(VonatInfo.getSessionToken());
        uploadRequest.setLanguage(VonatInfo.getLanguage2());
        uploadRequest.setToken(SessionManager.getToken());
        // kell az ua id
        uploadRequest.setUaid(DeviceIdUtil.getDeviceId());
        OrderSearchRequest orderSearchRequest = new OrderSearchRequest(uploadRequest);
        // RequestManager shows the download message and later calls onResult with this request.
        RequestManager.getInstance().execute(orderSearchRequest, getString(R.string.ticket_download_in_progress));
    }

    private boolean isRefreshDue() {
        // Due when the last refresh is more than 3600 seconds old. Example: a stored 0 is always
        // due; a refresh 1000 seconds ago is not.
        return getLastRefreshTime() < DateUtils2.getUnixTimeSeconds() - 60 * 60;
    }


    // Store last refresh time (seconds since start of the epoch)
    private void saveLastRefreshTime(long l) {
        // apply() writes asynchronously; the value is visible to getLastRefreshTime at once
        // through the same preferences object.
        SharedPreferences.Editor editor = getSharedPreferences(SplashActivity.sharedPrefName, MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_REFRESH_TIME, l);
        editor.apply();
    }

    private Long getLastRefreshTime() {
        // 0 when nothing was stored, which makes the first check due.
        return getSharedPreferences(SplashActivity.sharedPrefName, MODE_PRIVATE).getLong(KEY_LAST_REFRESH_TIME, 0);
    }

    /**
     * The active tab gets the light background and black text, the other one a lighter background
     * and gray text.
     */
    final void highlightValidTab() {
        validButton.setBackgroundColor(getResources().getColor(R.color.c_blue_light));
        validButton.setTextColor(ContextCompat.getColor(this, R.color.c_black));

        validButton2.setBackgroundColor(getResources().getColor(R.color.c_blue_lightER));
        validButton2.setTextColor(ContextCompat.getColor(this, R.color.c_gray3));
    }

    final void highlightExpiredTab() {
        validButton2.setBackgroundColor(getResources().getColor(R.color.c_blue_light));
        validButton2.setTextColor(ContextCompat.getColor(this, R.color.c_black));

        validButton.setBackgroundColor(getResources().getColor(R.color.c_blue_lightER));
        validButton.setTextColor(ContextCompat.getColor(this, R.color.c_gray3));
    }

    /**
     * All three read the list loaded in onCreate and do not refresh it.
     */
    private boolean hasNoAccounts() {
        return accounts.isEmpty();
    }

    private boolean hasSingleAccount() {
        return accounts.size() == 1;
    }

    private boolean hasMultipleAccounts() {
        return accounts.size() > 1;
    }

    private void loginAccount(String account) {
        // Clearing the refresh time forces a download after the user returns; the pending data
        // makes the login flow come back to this activity.
        saveLastRefreshTime(0);
        ActivityLauncher.setPendingData(JegyekActivity.class);
        SessionManager.setUserNameAndLogin(this, account);
    }

    public final void showAccountPicker() {

        // With no account there is nothing to pick, so no popup is shown.
        if (accounts.isEmpty()) {
            return;
        }

        final ArrayList<String> visibleAccountNames = new ArrayList<>();
        final ArrayList<String> hiddenAccountNames = new ArrayList<>();

        // az azonos nevu felhasznalokat megjeloljuk
        for (RegistrationData dat : accounts) {
            String currentName = dat.getLastName() + " " + dat.getFirstName();
            if (!visibleAccountNames.contains(currentName)) {
                visibleAccountNames.add(currentName);
            } else {
                hiddenAccountNames.add(currentName);
            }
        }

        // Every account whose full name appears more than once is marked accepted, including its
        // first occurrence; in the example both X Y accounts get true and Z W gets false.
        for (RegistrationData tmpData : accounts) {
            String fullName = tmpData.getLastName() + " " + tmpData.getFirstName();
            if (hiddenAccountNames.contains(fullName)) {
                tmpData.setAccepted(true);
            } else {
                tmpData.setAccepted(false);
            }
        }

        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAnchorView(findViewById(R.id.anchor));
        listPopupWindow.setModal(true);
        // The popup moves up by 900 pixels plus 50 per account; with 3 accounts the offset is
        // -1050.
        listPopupWindow.setVerticalOffset(-900 - accounts.size() * 50);
        listPopupWindow.setAdapter(new RegisteredUserAdapter(getBaseContext(), accounts));
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            RegistrationData accountData = (RegistrationData) parent.getItemAtPosition(position);
            // While logged in, the choice is stored as last active and its stored tickets are
            // loaded. loadTickets clears loadingList, so the info message appears only for an
            // empty or null e-mail.
            if (VonatInfo.isLoggedIn()) {
                UserDao.setLastActiveByEmail(accountData.getEmailAddress());
                loadTickets(accountData.getEmailAddress());
                if (!isAccountSelectable(accountData.getEmailAddress(), loadingList)) {
                    DialogHelper.showInfoMessage(getString(R.string.offline_selected_user_has_no_tickets), this);
                }
            } else if (SessionManager.hasValidSession() && VonatInfo.getSessionToken().equals(accountData.getEmailAddress())) {
                downloadTickets();
            } else {
                loginAccount(accountData.getEmailAddress());
            }
            listPopupWindow.dismiss();
        });
        listPopupWindow.show();
    }

    private static boolean isAccountSelectable(String emailAddress, boolean fetching) {
        // Selectable means a non-empty e-mail and no list load in progress.
        return emailAddress != null && !emailAddress.equals("") && !fetching;
    }

    final void loadTickets(String account) {
        // The hint shows early for an unusable account; it is set again below from the adapter's
        // item count.
        boolean hasAccount = isAccountSelectable(account, loadingList);
        if (!hasAccount) {
            hintLayout.setVisibility(View.VISIBLE);
        }
        loadingList = true;
        // A restored count from the intent replaces both offsets once; savedCount is zeroed at the
        // end, so this happens only on the first load after a restore.
        if (restoreFromIntent && savedCount > 0) {
            validPageOffset = savedCount;
            expiredPageOffset = savedCount;
        }

        List<Order2> tickets;
        if (showingValid) {
            // The offset grows by pageSize when isConnected() returns true or it is still 0, and
            // never stays below pageSize. Example: 0 becomes 10; 20 stays 20 when isConnected()
            // returns false and becomes 30 when it returns true.
            if (DialogUtils.isConnected() || validPageOffset == 0)
                validPageOffset += pageSize;

            if (validPageOffset < pageSize) {
                validPageOffset = pageSize;
            }

            tickets = TicketDaoKt.getSortedTickets(account, "ASC", true, validPageOffset);
        } else {
            if (DialogUtils.isConnected() || expiredPageOffset == 0)
                expiredPageOffset += pageSize;

            if (expiredPageOffset < pageSize) {
                expiredPageOffset = pageSize;
            }
            tickets = TicketDaoKt.getSortedTickets(account, "DESC", false, expiredPageOffset);
        }
        // Item lists are cleared on the loaded orders before they reach the adapter.
        for (Order2 order2 : tickets) {
            order2.setItems(null);
        }


        TicketListAdapter adapter = setupTicketList(tickets);
        boolean validFlag = showingValid;
        // van-e meg tobb tarolt jegy, mint amennyi mar megjelent
        if (!hasMoreTickets || DialogUtils.isConnected())
            hasMoreTickets = !(adapter.getItemCount() >= TicketDaoKt.countTickets(validFlag ? 1 : 0, VonatInfo.getSessionToken()));
        updateMoreButton(); //  show or hide the button
        canLoadMore = hasMoreTickets;

        loadingList = false;

        if (adapter.getItemCount() > 0) {
            hintLayout.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
        }

        // Scrolls back to the saved row only on a restore with a known position (-1 means none).
        if (restoreFromIntent && listPosition != -1) {
            ticketListView.scrollToPosition(listPosition);
        }

        // Resetting these ends the restore, and clearing refreshPending lets the next download go
        // ahead.
        savedCount = 0;
        listPosition = 0;
        refreshPending = false;
    }

    private TicketListAdapter setupTicketList(List<Order2> tickets) {
        // A new adapter and layout manager are created on every call, so the list always shows
        // exactly the given orders.
        TicketListAdapter adapter = new TicketListAdapter(this, tickets, showingValid);

        adapter.listener = new TicketListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Order2 ticket, int position, boolean isOrderValid, int listCount) {
                // Opening a ticket hands its position, validity, list count and group id to
                // JegyKepActivity, then finishes this activity.
                if (ticket != null) {
                    final Intent intent = new Intent(JegyekActivity.this, JegyKepActivity.class);
                    TicketState.setTicketIndex(ticket.getId());
                    VonatInfo.setPendingSearch(ticket.getDate());
                    intent.putExtra(JegyKepActivity.POSITION_KEY, position);
                    intent.putExtra(JegyKepActivity.VALID_KEY, isOrderValid);
                    intent.putExtra(JegyKepActivity.LIST_COUNT_KEY, listCount);
                    intent.putExtra(JegyKepActivity.ORDER_ID_KEY, ticket.getGroupId());
                    startActivity(intent);
                    finish();
                }
            }
        };

        ticketListView.setLayoutManager(new LinearLayoutManager(this));
        ticketListView.setAdapter(adapter);

        // Old listeners are cleared so repeated setup does not stack several scroll handlers.
        ticketListView.clearOnScrollListeners();
        ticketListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // At the bottom of the list, a logged-out user downloads when more orders exist; a
                // logged-in user loads the next stored page unless a load is running or nothing
                // more remains.
                if (!recyclerView.canScrollVertically(1)) {
                    if (VonatInfo.isLoggedOut()) {
                        if (hasMoreTickets) {
                            downloadTickets();
                        }
                    } else if (!loadingList && canLoadMore) {
                        loadTickets(VonatInfo.getSessionToken());
                    }
                }
            }
        });

        return adapter;
    }
}
