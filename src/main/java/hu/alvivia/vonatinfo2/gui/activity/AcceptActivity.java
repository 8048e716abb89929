/*
 * Shows the user agreement page in a JavaScript-enabled WebView and hands tel:, mailto: and
 * http(s) links to outside apps instead of loading them in place. The activity runs in one of two
 * modes, chosen by whether the returnExtra string extra is present. Without it, the activity is a
 * drawer screen. With it, the activity is an order-flow step: up navigation, a drawer locked
 * closed, and, when it finishes while OverReservationManager is placeable, the current order is
 * deleted and a cancel request may be sent. Pressing back outside the page history clears that
 * placeable flag before leaving.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;

public class AcceptActivity extends BaseActivity {
	private static final String activityTag = AcceptActivity.class.getSimpleName();
	/**
	 * Intent extra key built from the simple class name, giving ".activityreturn_AcceptActivity".
	 */
	public final static String returnExtra = ".activityreturn_" + activityTag;

	private WebView webView;

	/**
	 * Holds the returnExtra value; null after onCreate means the screen was opened from the drawer
	 * rather than from the order flow.
	 */
	private String url = "";

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_accept);

		setTitle(getString(R.string.user_agreement_title));

		url = getIntent().getStringExtra(returnExtra);
		if (url != null) {
			setupActionBar();

			DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			setupDrawer();
		}

		webView = (WebView)findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.loadUrl(getString(R.string.contract_htmlPath));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				// Returning false lets the WebView load the link itself.
				if (url == null) return false;

				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivityForResult(intent, 0);

					return true;
				} else if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
					i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
					i.putExtra(Intent.EXTRA_CC, mt.getCc());
					i.setType("message/rfc822");
					startActivityForResult(i, 1);

					// After sending the mail intent, the page is reloaded.
					view.reload();
					return true;
				} else if (url.startsWith("http")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivityForResult(i, 2);

					view.reload();
					return true;
				}

				// Any other scheme, such as a relative or file link, stays inside the WebView.
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleanup runs only in order-flow mode, only while reservations are placeable, and only on
		// a real finish, not on a configuration-change destroy.
		if (url != null && OverReservationManager.isPlaceable() && isFinishing()) {
			// True when there is no current order, or there is one whose isOrderPlaced() is false.
			// It is read before deleteOrder runs, so it reflects the order state at destroy time.
			boolean cancelRequest = (VonatInfo.getCurrentOrder() == null) || (VonatInfo.getCurrentOrder() != null && !VonatInfo.getCurrentOrder().isOrderPlaced());
			OrderManager.deleteOrder();

			if (cancelRequest) OverReservationManager.sendCancelRequest();
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// onDestroy does its cleanup only while isPlaceable() is true, and this line sets that
			// flag false before leaving.
			OverReservationManager.setPlaceable(false);
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int iid = item.getItemId();
		if (iid == R.id.item_pdfszerzodes) {
			// The language code is lowercased into the file name, so "HU" selects "..._hu.pdf".
			String webItem = "https://www.transit-operator.example/sites/default/files/upload/page/kszf_vim_kedv_vonatjegy_" + VonatInfo.getLanguage2().toLowerCase() + ".pdf";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webItem));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivityForResult(i, -1);

			return true;
		} else if (iid == android.R.id.home) {
			// Up navigation is handled here only in order-flow mode. Otherwise the item falls
			// through to the base class.
			if (url != null) {
				onBackPressed();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.pdfszerzodes, menu);

		return super.onCreateOptionsMenu(menu);
	}
}
