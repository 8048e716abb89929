/*
 * Shows the contact page from a string-resource URL in a WebView. Its WebViewClient dials tel:
 * links and opens a mail app for mailto: links. A separate check then opens links ending in .pdf
 * in an external viewer, while other http links load inside this same WebView.
 */
package hu.alvivia.vonatinfo2.gui.activity.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;

public class ImpresumActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_webview);
        this.setTitle(getString(R.string.contact_title));
        setupActionBar();

        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(getString(R.string.impresum_html_path));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays false for a null URL or an unmatched scheme, which lets the WebView load
                // it normally.
                boolean result = false;

                if (url != null && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivityForResult(intent, 0);
                    result = true;
                } else if (url != null && url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    // CC becomes a one-element array only when present; otherwise the extra is
                    // null.
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                    i.setType("message/rfc822");

                    startActivityForResult(i, 1);
                    // Reloads the current page; the mailto URL itself is not loaded.
                    view.reload();
                    result = true;
                }

                // This check is separate from the tel/mailto chain, so it is evaluated for every
                // non-null URL; an http link ending in .pdf takes this branch, not the in-page
                // load below.
                if (url != null && url.endsWith(".pdf")) {
                    try {
                        // ActivityNotFoundException is caught so a device without a PDF viewer
                        // stays on the page; result is still true, so the WebView does not load
                        // the file itself.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No installed app can view the PDF; stay on the contact page.
                    }
                    result = true;
                } else if (url != null && url.startsWith("http")) {
                    // Loads the link in this WebView and returns true, so browsing stays inside
                    // the app.
                    view.loadUrl(url);
                    result = true;
                }

                return result;
            }
        });
    }
}
