package hu.alvivia.vonatinfo2.gui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.callback.ResultListener;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.RouteListAdapter;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;
import hu.alvivia.vonatinfo2.util.LocaleUtils;
import hu.alvivia.vonatinfo2.util.SessionManager;

/**
 * Base of every screen: the action bar (with the drawer menu or an up arrow), the progress dialog
 * and error dialogs of the requests, and the current-activity bookkeeping. While a screen is on
 * top it is the callback and listener of {@link RequestManager}, so the answers of the requests it
 * sends reach it.
 */
public class BaseActivity extends AppCompatActivity implements RequestCallback, ResultListener {

    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout routeItems;
    protected RouteListAdapter routeListAdapter;

    protected MenuItem settingsItem;
    protected MenuItem restoreDefaultItem;
    protected MenuItem favoriteItem;
    protected MenuItem clearFieldsItem;
    protected MenuItem refreshMenuItem;
    protected MenuItem sortItem;
    protected MenuItem loginItem;
    protected MenuItem newAlertItem;
    protected MenuItem actionItem;

    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        VonatInfo.setCurrentActivity(this);
        VonatInfo.setAppVisible(true);
        RequestManager.getInstance().callback = this;
        RequestManager.getInstance().listener = this;
    }

    @Override
    protected void onPause() {
        VonatInfo.setAppVisible(false);
        hideProgress();
        super.onPause();
    }

    //----- action bar and drawer -------------------------------------------

    /** The action bar with an up arrow and no drawer. */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /** The action bar with the drawer menu of the layout's {@code drawer_layout}/{@code left_drawer}. */
    protected void setupDrawer() {
        routeItems = (DrawerLayout) findViewById(R.id.drawer_layout);
        AnimatedExpandableListView listView = (AnimatedExpandableListView) findViewById(R.id.left_drawer);
        routeListAdapter = new RouteListAdapter(this, listView, routeItems);
        listView.setAdapter(routeListAdapter);
        drawerToggle = new ActionBarDrawerToggle(this, routeItems, R.string.drawer_open, R.string.drawer_close);
        routeItems.addDrawerListener(drawerToggle);
        setupActionBar();
        drawerToggle.syncState();
    }

    public void closeDrawer() {
        if (routeItems != null) {
            routeItems.closeDrawers();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            if (!onUpPressed()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Called by the up arrow; a screen that handles it itself returns true. */
    protected boolean onUpPressed() {
        return false;
    }

    protected void hideActionItems() {
    }

    protected void showActionItems() {
    }

    //----- guards ------------------------------------------------------------

    /** Called by screens in release builds; nothing is set up here. */
    protected void applyReleaseSettings() {
    }

    /** After the process was restored without the splash, the app starts over. */
    protected void handleUninitializedApp() {
        VonatInfo.restartApp();
    }

    /** The login guard: without a valid session the login screen opens. */
    protected void ensureLoggedIn() {
        if (!SessionManager.hasValidSession()) {
            SessionManager.requireLogin(this);
        }
    }

    protected void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void hideKeyboard() {
        KeyboardUtil.hideKeyboard(this);
    }

    /** Applies the chosen language to the title after a language change. */
    protected void translate() {
        LocaleUtils.setLocale(this, VonatInfo.getLanguage2());
    }

    /** Stores the language, makes it the app's and applies it to the screen's resources. */
    public static void setAppLanguage(Activity activity, String languageCode) {
        String code = languageCode.toUpperCase();
        activity.getSharedPreferences(AppPrefs.prefFileName, MODE_PRIVATE).edit()
                .putString(AppPrefs.selLangCodeKey, code).apply();
        VonatInfo.setLanguage(code);
        LocaleUtils.setLocale(activity, code);
    }

    //----- requests ------------------------------------------------------------

    @Override
    public void onFailure(final ApiRequest apiRequest, final String errorCode) {
    }

    @Override
    public void onResult(final ApiRequest apiRequest, final boolean performSuccess) {
    }

    @Override
    public void onDone(final ApiRequest apiRequest, final boolean performSuccess) {
    }

    @Override
    public void onStart(final String tag) {
        // Requests are also sent from the payment poller's own thread (the status polls and the
        // sale closure), so the dialog is handled on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (!isFinishing()) {
                    progressDialog = DialogHelper.createProgressDialog(BaseActivity.this, tag);
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    public void onComplete(final String tag) {
        hideProgress();
    }

    @Override
    public void onError(final int type, final ApiRequest apiRequest, final String errorText,
            final boolean performSuccess) {
        hideProgress();
        switch (type) {
            case 1:
                DialogUtils.showNoInternetDialog();
                break;
            case 3:
            case 4:
                DialogHelper.showIconDialog(null, getString(R.string.information),
                        TextUtils.join("\n", apiRequest.messageList), this);
                break;
            case 5:
            case 6:
                DialogHelper.showIconDialog(null, getString(R.string.error_title),
                        TextUtils.join("\n", apiRequest.errorList), this);
                break;
            default:
                DialogHelper.showIconDialog(null, getString(R.string.error_title), errorText, this);
                break;
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A screen that sends a request while it is being created (before onResume) is already the
     * request's callback and listener, so its progress dialog shows on it and goes away with the
     * answer, instead of showing on the screen below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestManager.getInstance().callback = this;
        RequestManager.getInstance().listener = this;
    }
}
