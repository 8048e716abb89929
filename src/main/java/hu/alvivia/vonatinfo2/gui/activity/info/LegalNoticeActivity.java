/*
 * Shows the legal notice from a string-resource URL in a WebView with JavaScript enabled. No
 * WebViewClient is set, so link clicks follow the WebView default handling.
 */
package hu.alvivia.vonatinfo2.gui.activity.info;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;

public class LegalNoticeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_webview);
        this.setTitle(getString(R.string.legal_notice_title));
        setupActionBar();

        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.legal_notice_html_path));
    }
}
