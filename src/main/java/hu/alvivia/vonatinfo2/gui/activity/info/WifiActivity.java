/*
 * Shows the WiFi guide from a string-resource URL in a WebView with JavaScript enabled. A
 * WebViewClient sends tel: links to the dialer, mailto: links to a mail app and http or https
 * links to an external app; any other URL loads in place.
 */
package hu.alvivia.vonatinfo2.gui.activity.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;

public class WifiActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_webview);
        this.setTitle(getString(R.string.wifi_manual));
        setupActionBar();

        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.wifi_html_path));

        webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means the URL was handled outside; a null URL or other scheme leaves it
                // false, so the WebView loads it.
                boolean result = false;

                if (url != null && url.startsWith("tel:")) {
                    // ACTION_DIAL pre-fills the number without calling.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivityForResult(intent, 0);
                    result = true;
                } else if (url != null && url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    // CC is put as a one-element array when the link has one, else as null.
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                    i.setType("message/rfc822");

                    startActivityForResult(i, 1);
                    // Reloads the shown page; the mailto URL itself is never loaded because true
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
    }
}
