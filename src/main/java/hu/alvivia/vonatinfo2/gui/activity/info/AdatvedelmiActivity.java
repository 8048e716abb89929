/*
 * Shows the privacy policy from a string-resource URL in a WebView and, when opened from
 * registration or login, lets the user accept or decline it. Extras from the starting intent
 * choose the mode: registration values are kept in fields and handed back to RegisterActivity by
 * startRegisterActivity, while login mode sets the static loginFlowPending until the user accepts.
 * Accepting stores the policy asset checksum through cachePrivacyPolicy. Declining goes through
 * onBackPressed, which returns to registration, logs out and asks for login again, or does the
 * default back. Links in the page go to the dialer, a mail app or an external browser.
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

/**
 * The Privacy policy Activity.
 */
public class AdatvedelmiActivity extends BaseActivity {

    // Saved registrationData (restore registration activity)
    private String registrationData1;
    /**
     * Together with the field above, these hold the values read under the email, password,
     * password-again, last-name and first-name extras, so startRegisterActivity can pass them back
     * unchanged; each stays null when the intent has no extras.
     */
    private String registrationData2;
    private String registrationData3;
    private String registrationData4;
    private String registrationData5;
    /**
     * Read from EXTRA_CONDITIONS_OF_USE and written back under the same key, so the registration
     * screen gets its earlier value back.
     */
    private boolean restoreFlag;
    private boolean registerFlagExtra;
    /**
     * When true, declining returns to RegisterActivity and the accept/decline buttons are shown.
     */
    private boolean calledFromRegister;

    /** If true, this activity was opened during login flow. */
    boolean fromLogin;
    /** True while the user is in the privacy-policy-accept-during-login flow. */
    static boolean loginFlowPending;
    /**
     * Sent to RegisterActivity under EXTRA_SHIPPING_DETAILS; both accept and back set it before
     * startRegisterActivity runs, so the returned value matches the user's choice.
     */
    boolean accepted; // ha elfogadta, true lesz, false egyébk.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_adatvedelmi);
        this.setTitle(getString(R.string.privacy_statement));
        setupActionBar();

        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.privacy_policy_htmlPath));

        webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the URL was handled here and the WebView must not load it;
                // a null URL or one matching none of the three prefixes returns false and loads in
                // the page.
                boolean result = false;

                if (url != null && url.startsWith("tel:")) {
                    // ACTION_DIAL only fills the number into the dialer; the user still has to
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivityForResult(intent, 0);
                    result = true;
                } else if (url != null && url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The parsed address becomes a one-element recipient array; body, subject and
                    // CC are taken from the link as they are.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    i.setType("message/rfc822");

                    startActivityForResult(i, 1);
                    // Reloads the page currently shown; the mailto URL itself is never loaded,
                    // because true is returned.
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

        // Without extras every flag stays false, so the activity is a read-only view with the
        // buttons hidden.
        if (extras != null) {
            registrationData1 = (String) extras.get(RegisterActivity.EXTRA_EMAIL_ADDRESS);
            registrationData2 = (String) extras.get(RegisterActivity.EXTRA_PASSWORD);
            registrationData3 = (String) extras.get(RegisterActivity.EXTRA_PASSWORD_AGAIN);
            registrationData4 = (String) extras.get(RegisterActivity.EXTRA_LAST_NAME);
            registrationData5 = (String) extras.get(RegisterActivity.EXTRA_FIRST_NAME);

            restoreFlag = getIntent().getBooleanExtra(RegisterActivity.EXTRA_CONDITIONS_OF_USE, false);
            registerFlagExtra = getIntent().getBooleanExtra(RegisterActivity.EXTRA_MY_ACCOUNT, false);

            calledFromRegister = getIntent().getBooleanExtra(RegisterActivity.EXTRA_REGISTER_BACK, false);
            fromLogin = getIntent().getBooleanExtra(LoginActivity.activityLoginKey, false);
        }

        // The static flag outlives this instance; in this class only accepting and
        // clearLoginFlowPending set it back to false.
        if (fromLogin) {
            loginFlowPending = true;
        }

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checksum is stored first, so acceptance is recorded before any other screen
                // is started.
                cachePrivacyPolicy();
                accepted = true;

                if (fromLogin) {
                    loginFlowPending = false;
                    SessionManager.keepLoggedIn = true;
                    // A login is required only when showTermsIfNeeded returns true; otherwise only
                    // this activity closes.
                    if (InfoTermsChecker.showTermsIfNeeded(AdatvedelmiActivity.this)) {
                        SessionManager.requireLogin(AdatvedelmiActivity.this);
                    }
                } else {
                    startRegisterActivity();
                }
                finish();
            }
        });

        findViewById(R.id.button_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decline shares the back-button path, so both give the same result.
                onBackPressed();
            }
        });

        if (calledFromRegister || fromLogin) {
            findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
        }
    }


    /** Marks the current privacy policy as read by storing its content checksum. */
    public static void cachePrivacyPolicy() {
        // Static, so it can be called without this activity; it reads a fixed asset path,
        // independent of the resource path the WebView loads.
        String crc = InfoTermsChecker.getAssetCrc("hu/info_privacy_policy.html");
        AppPrefs.setGeneral(InfoTermsChecker.privacyPolicyCrcHashKey, crc);
    }

    @Override
    public void onBackPressed() {
        // Cleared first so that startRegisterActivity reports the policy as not accepted.
        accepted = false;
        if (calledFromRegister) {
            startRegisterActivity();
        } else if (fromLogin) {
            // User refused privacy: cancel login
            SessionManager.logout();
            SessionManager.requireLogin(this);
        } else {
            super.onBackPressed();
        }
        // finish runs after every branch, including the default back handling.
        finish();
    }

    /**
     * Rebuilds the RegisterActivity intent from the saved fields, marks it EXTRA_RETURNED, adds
     * the current accepted value and closes this screen; NO_HISTORY keeps the started registration
     * screen out of the back stack once the user leaves it.
     */
    public final void startRegisterActivity() {
        Intent myIntent = new Intent(this, RegisterActivity.class);
        myIntent.putExtra(RegisterActivity.EXTRA_EMAIL_ADDRESS, registrationData1);
        myIntent.putExtra(RegisterActivity.EXTRA_PASSWORD, registrationData2);
        myIntent.putExtra(RegisterActivity.EXTRA_PASSWORD_AGAIN, registrationData3);
        myIntent.putExtra(RegisterActivity.EXTRA_LAST_NAME, registrationData4);
        myIntent.putExtra(RegisterActivity.EXTRA_FIRST_NAME, registrationData5);

        myIntent.putExtra(RegisterActivity.EXTRA_RETURNED, true);
        myIntent.putExtra(RegisterActivity.EXTRA_MY_ACCOUNT, registerFlagExtra);
        myIntent.putExtra(RegisterActivity.EXTRA_SHIPPING_DETAILS, accepted);
        myIntent.putExtra(RegisterActivity.EXTRA_CONDITIONS_OF_USE, restoreFlag);

        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(myIntent);
        finish();
    }

    /**
     * Lets other screens check whether a login-time privacy acceptance is still open.
     */
    public static boolean isLoginFlowPending() {
        return loginFlowPending;
    }

    public static void clearLoginFlowPending() {
        loginFlowPending = false;
    }

}
