/*
 * Shows the terms of use in a WebView and, when opened from registration or login, records whether
 * the user accepts or declines. Intent extras fill the saved registration fields and the mode
 * flags. Accepting stores the terms checksum and read time through cacheTermsOfUse, and
 * startRegisterActivity sends the fields back to RegisterActivity. In login mode the static
 * loginFlowPending stays true until acceptance, after which a login is required again; declining
 * logs out first. Back steps through pages visited inside the WebView before it counts as a
 * decline.
 */
package hu.alvivia.vonatinfo2.gui.activity.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.LoginActivity;
import hu.alvivia.vonatinfo2.gui.activity.RegisterActivity;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.InfoTermsChecker;
import hu.alvivia.vonatinfo2.util.SessionManager;

public class FelhasznalasiActivity extends BaseActivity {

    // Saved registrationData (restore registration activity)
    private String registrationData1;
    /**
     * Together with the field above, these carry the email, password, password-again, last-name
     * and first-name extras so they can be passed back to RegisterActivity unchanged; each is null
     * if the intent had no extras.
     */
    private String registrationData2;
    private String registrationData3;
    private String registrationData4;
    private String registrationData5;

    /**
     * restoreFlag comes in and goes back under EXTRA_SHIPPING_DETAILS, so the registration screen
     * keeps that value across this visit.
     */
    private boolean restoreFlag;
    private boolean registerFlagExtra;

    /**
     * When true, back or decline returns to RegisterActivity and the buttons are shown.
     */
    private boolean calledFromRegister;

    /**
     * Preloaded from EXTRA_CONDITIONS_OF_USE, set true on accept and false on back or decline,
     * then returned under the same key.
     */
    boolean accepted; // ha elfogadta, true lesz, false egyébk.

    /** If true, this activity was opened during login flow (user must accept terms to proceed with login). */
    boolean fromLogin;
    /** True while the user is in the terms-accept-during-login flow. */
    static boolean loginFlowPending;

    /**
     * Kept as a field because onBackPressed needs the WebView's navigation history.
     */
    private WebView termsWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Felhasználási / Terms of Use & Conditions / Benutzungsbedingungen

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_felhasznalasi);
        this.setTitle(getString(R.string.terms_of_use));
        setupActionBar();

        termsWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = termsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        termsWebView.loadUrl(getString(R.string.terms_html_path));

        termsWebView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True tells the WebView the URL was handled here; a null URL or any other scheme
                // returns false and loads in the page.
                boolean result = false;

                if (url != null && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    // ACTION_DIAL only pre-fills the number; the user still places the call.
                    startActivityForResult(intent, 0);
                    result = true;
                } else if (url != null && url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    i.setType("message/rfc822");

                    startActivityForResult(i, 1);
                    // Reloads the current page; the mailto URL itself is never loaded because true
                    // is returned.
                    view.reload();
                    result = true;
                } else if (url != null && url.startsWith("http")) {
                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivityForResult(i, 2);
                    view.reload();
                    result = true;
                }
                return result;
            }
        });

        Bundle extras = getIntent().getExtras();

        // With no extras all flags stay false, so the screen is read-only with the buttons hidden.
        if (extras != null) {
            registrationData1 = (String) extras.get(RegisterActivity.EXTRA_EMAIL_ADDRESS);
            registrationData2 = (String) extras.get(RegisterActivity.EXTRA_PASSWORD);
            registrationData3 = (String) extras.get(RegisterActivity.EXTRA_PASSWORD_AGAIN);
            registrationData4 = (String) extras.get(RegisterActivity.EXTRA_LAST_NAME);
            registrationData5 = (String) extras.get(RegisterActivity.EXTRA_FIRST_NAME);

            restoreFlag = getIntent().getBooleanExtra(RegisterActivity.EXTRA_SHIPPING_DETAILS, false);
            accepted = getIntent().getBooleanExtra(RegisterActivity.EXTRA_CONDITIONS_OF_USE, false);
            registerFlagExtra = getIntent().getBooleanExtra(RegisterActivity.EXTRA_MY_ACCOUNT, false);
            calledFromRegister = getIntent().getBooleanExtra(RegisterActivity.EXTRA_REGISTER_BACK, false);
            fromLogin = getIntent().getBooleanExtra(LoginActivity.activityLoginKey, false);
        }

        // The static flag outlives this instance; in this class only accepting and
        // clearLoginFlowPending reset it.
        if (fromLogin) {
            loginFlowPending = true;
        }

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checksum and read time are stored before navigating, so acceptance is
                // recorded whichever branch follows.
                cacheTermsOfUse();
                accepted = true;
                if (fromLogin) {
                    loginFlowPending = false;
                    // Here login is required after every acceptance in login mode, with
                    // loggedInRequested set first.
                    SessionManager.loggedInRequested = true;
                    SessionManager.requireLogin(FelhasznalasiActivity.this);
                } else {
                    startRegisterActivity();
                }
                finish();
            }
        });

        findViewById(R.id.button_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decline reuses the back path, so after an in-page link it only goes back one
                // page.
                onBackPressed();
            }
        });

        // Buttons appear only in the registration and login modes; otherwise the terms are
        // view-only.
        if (calledFromRegister || fromLogin) {
            findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
        }
    }

    /** Marks the current terms as read by storing the asset checksum and a timestamp. */
    public static void cacheTermsOfUse() {
        // Stores the checksum of the fixed asset and the current epoch time in milliseconds as
        // decimal text, independent of the resource path the WebView loads.
        String crc = InfoTermsChecker.getAssetCrc("hu/info_terms.html");
        AppPrefs.setGeneral(InfoTermsChecker.termsCrcHashKey, crc);
        AppPrefs.setGeneral(InfoTermsChecker.lastTimeReadKey, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onBackPressed() {

        // Links followed inside the page build WebView history; back walks through it first, and
        // only with no history left does it count as declining.
        if ( termsWebView.canGoBack() ) {
            termsWebView.goBack();
        } else {
            // Cleared before startRegisterActivity so the registration screen receives false.
            accepted = false;
            if (calledFromRegister) {
                startRegisterActivity();
            } else if (fromLogin) {
                // User refused terms: cancel login
                SessionManager.logout();
                SessionManager.requireLogin(this);
            } else {
                super.onBackPressed();
            }
            // Runs after every decline branch, including the default back handling.
            finish();
        }
    }

    /**
     * Rebuilds the RegisterActivity intent from the saved fields plus the current accepted value,
     * marks it EXTRA_RETURNED and closes this screen; NO_HISTORY keeps the registration screen out
     * of the back stack once the user leaves it.
     */
    public final void startRegisterActivity() {
        Intent myIntent = new Intent( this, RegisterActivity.class );
        myIntent.putExtra(RegisterActivity.EXTRA_EMAIL_ADDRESS, registrationData1);
        myIntent.putExtra(RegisterActivity.EXTRA_PASSWORD, registrationData2);
        myIntent.putExtra(RegisterActivity.EXTRA_PASSWORD_AGAIN, registrationData3);
        myIntent.putExtra(RegisterActivity.EXTRA_LAST_NAME, registrationData4);
        myIntent.putExtra(RegisterActivity.EXTRA_FIRST_NAME, registrationData5);

        myIntent.putExtra(RegisterActivity.EXTRA_RETURNED, true);
        myIntent.putExtra(RegisterActivity.EXTRA_MY_ACCOUNT, registerFlagExtra);
        myIntent.putExtra(RegisterActivity.EXTRA_SHIPPING_DETAILS, restoreFlag);
        myIntent.putExtra(RegisterActivity.EXTRA_CONDITIONS_OF_USE, accepted);

        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(myIntent);
        finish();
    }

    /**
     * Lets other screens check whether a login-time terms acceptance is still open.
     */
    public static boolean isLoginFlowPending() {
        return loginFlowPending;
    }

    public static void clearLoginFlowPending() {
        loginFlowPending = false;
    }
}
