/*
 * Shows a partner's registration page in a WebView, loading the URL passed in EXTRA_URL with the
 * title built from EXTRA_TITLE and EXTRA_NAME. Before loading it clears all cookies and turns off
 * caching, so each registration starts without an earlier session. A WebViewClient watches the
 * page URLs: one containing "nmfr_regend" finishes the activity, known error markers go to
 * handleErrorCode, and load errors go to handleLoadError. Back steps through the web history
 * before leaving the activity.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;

public class NmfrRegistrationWebViewActivity extends BaseActivity
{
    private static final String ACTIVITY_TAG = NmfrRegistrationWebViewActivity.class.getSimpleName();

    /**
     * Keys are built from the class's simple name, e.g. ".name_NmfrRegistrationWebViewActivity",
     * so callers must use these constants rather than literal strings.
     */
    public static final String EXTRA_NAME = "." + "name_" + ACTIVITY_TAG;
    public static final String EXTRA_URL = "." + "url_" + ACTIVITY_TAG;
    public static final String EXTRA_TITLE = "." + "title_" + ACTIVITY_TAG;

    private WebView webView;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmfr_mobile_reg_webview);
        setupActionBar();
        final Intent i = getIntent();
        final String name = i.getStringExtra(EXTRA_NAME);
        final String url = i.getStringExtra(EXTRA_URL);
        // Title is "<title>: <name>", e.g. "Registration: PartnerX".
        setTitle(i.getStringExtra(EXTRA_TITLE) + ": " + name);
        // The sync manager instance is created before cookies are touched; the CookieManager below
        // works on the WebView cookie store.
        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        // From API 21 the asynchronous removeAllCookies is used with no completion callback; older
        // platforms use the older synchronous method.
        if ( Build.VERSION.SDK_INT >= 21 ) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        webView = (WebView) findViewById(R.id.wvNMFR);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any certificate error cancels the load instead of proceeding to the page.
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                // Keeps the default handling, so links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
            {
                // The end marker is checked both here and in onPageFinished, and closes the
                // activity however much web history lies behind it.
                if ( url.contains("nmfr_regend") )
                {
                    finish();
                } else super.onPageStarted(view, url, favicon);
            }

            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final
            WebResourceResponse errorResponse)
            {
                handleLoadError();
            }

            public void onReceivedError(final WebView view, final WebResourceRequest request,
                                        final WebResourceError error)
            {
                final String data = view.getUrl();
                // Errors are passed on only when the current page URL does not contain "error".
                if ( !data.contains("error") )
                {
                    handleLoadError();
                }
            }

            public void onPageFinished(final WebView view, final String url)
            {
                super.onPageFinished(view, url);
                if ( url.contains("nmfr_regend") )
                {
                    finish();
                }
                else if ( url.contains("timeout") )
                {
                    Uri.parse(url);
                    handleErrorCode("timeout");
                }
                else if ( url.contains("url_create_error") )
                {
                    Uri.parse(url);
                    handleErrorCode("url_create_error");
                }
                else if ( url.contains("notenabled") )
                {
                    Uri.parse(url);
                    handleErrorCode("notenabled");
                }
            }
        });
        // An empty URL loads the literal "url_create_error" string instead, which carries the same
        // marker that onPageFinished tests for.
        if ( !url.isEmpty() )
        {
            webView.loadUrl(url);
        }
        else
        {
            webView.loadUrl("url_create_error");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back moves through the page history first and leaves the activity only when there is
        // nothing to go back to.
        if ( webView != null && webView.canGoBack() )
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Handles the appropriate actions on back.
     */
    @Override
    public final boolean onUpPressed()
    {
        // Up follows the same history check as Back and returns true to mark the event as handled.
        onBackPressed();
        return true;
    }

    // The error codes reported by the registration pages need no further handling.
    private static void handleErrorCode(final String error)
    {
        switch (error)
        {
            case "notenabled":
                return;
            case "url_create_error":
                return;
            case "timeout":
                return;
        }
    }

    // Page load errors are not reported to the user.
    private static void handleLoadError()
    {
    }
}
