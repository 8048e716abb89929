/*
 * Shows one news article, fetched by the id passed in the intent extra, as HTML inside a WebView,
 * and offers a menu action that loads the article's own link. onCreate sets up the WebView and
 * starts a NewsRequest; onResult takes the first returned article and renders its content, which
 * also stores it for the menu action. The inner WebViewClient decides where tapped links go: PDFs
 * to an external viewer, web links inside the WebView, and mailto links to an app chooser that
 * puts the stock mail client and Gmail first.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.NewsRequest;
import hu.alvivia.vonatinfo2.e.model.NewsArticle;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements RequestCallback {

	private static final String TAG = "NewsActivity";

	public static final String EXTRA_NEWS_ID = TAG + ".intent_extra_news_id";

	private WebView webView;

	private NewsArticle currentNews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);

		setTitle(getString(R.string.mavinform_title));

		setupActionBar();

		webView = (WebView) findViewById(R.id.activityNews_wviewNews);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		webView.setWebViewClient(new MailAwareWebViewClient());

		// Without this extra no request is made, so the page stays blank and the web-site action
		// does nothing.
		String newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
		if (newsId != null) {
			NewsRequest newsRequest = new NewsRequest(newsId);
			RequestManager.getInstance().execute(newsRequest, getString(R.string.downloading_news));
		}

	}

	@Override
	protected void onRestart() {
		// Rebuilds the options menu, so onCreateOptionsMenu runs again and actionItem is set from
		// the new menu.
		invalidateOptionsMenu();
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news_activity_actions, menu);
		actionItem = menu.findItem(R.id.action_web_site);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		final int id = item.getItemId();
		// Consumes the click even when no article or link is loaded yet, so nothing else handles
		// it.
		if (id == R.id.action_web_site) {
			if (currentNews != null && currentNews.getLink() != null) {
				webView.loadUrl(currentNews.getLink());
			}
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onResult(ApiRequest request, boolean ok) {
		if (request != null && ok) {
			if (request instanceof NewsRequest) {
				java.util.List<NewsArticle> newsList = ((NewsRequest) request).news;
				// Only the first article in the response is used; an empty list leaves currentNews
				// unchanged.
				if (newsList.size() > 0) {
					currentNews = newsList.get(0);
					if (currentNews != null) {
						String content = currentNews.getContent();
						if (content != null) {
							// Content is an HTML string with an empty base URL, so relative links
							// in it have no base to resolve against.
							webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
						}
					}
				}
			}
		}
	}

	final class MailAwareWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked before the http case, so a PDF served over http opens in an external app
			// instead of the WebView.
			if (url != null && url.endsWith(".pdf")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true;
			} else if (url != null && url.startsWith("http")) {
				// Returning true after loading by hand keeps web links inside this WebView instead
				// of leaving for a browser.
				view.loadUrl(url);
				return true;
			} else if (url != null && url.startsWith("mailto:")) {
				// Offer the e-mail apps in a chooser, preferring the stock mail client and Gmail
				final Intent emailIntent = new Intent();
				emailIntent.setAction(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });

				final PackageManager pm = NewsActivity.this.getPackageManager();
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent chooserIntent = Intent.createChooser(emailIntent, NewsActivity.this.getString(R.string.choose_app));

				ResolveInfo ri;
				// Lists every activity that accepts a plain-text ACTION_SEND, which is scanned
				// below for the two mail apps.
				final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				ArrayList<LabeledIntent> list = new ArrayList<LabeledIntent>();

				for (int i = 0; i < resInfo.size(); i++) {
					ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;
					// Narrows the chooser's base intent to the stock mail package, so its entry is
					// shown for that app.
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
					} else if (packageName.contains("android.gm")) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Replaces the text/plain type set on the line above, so the intent
						// carries message/rfc822.
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_EMAIL, emailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
						list.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
					}
				}

				LabeledIntent[] extraIntents = list.toArray(new LabeledIntent[list.size()]);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

				NewsActivity.this.startActivityForResult(chooserIntent, 0);
				return true;
			}
			// Any other scheme is left to the WebView's default handling.
			return false;
		}
	}
}
