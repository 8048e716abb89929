/*
 * Shows a scrolling list of news articles under a fixed header row. onCreate binds an empty
 * adapter to the list and starts a NewsRequest with no id, then onResult appends the returned
 * articles to that adapter.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.NewsRequest;
import hu.alvivia.vonatinfo2.e.model.NewsArticle;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.NewsListAdapter;

import java.util.ArrayList;

public class NewsListActivity extends BaseActivity implements RequestCallback {

	private NewsListAdapter newsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);

		setTitle(getString(R.string.mavinform_title));

		setupActionBar();

		// Inflated with no parent, so the header's root layout params are not applied from a
		// container.
		View header = LayoutInflater.from(this).inflate(R.layout.news_list_header, null);

		ListView newsListView = (ListView) findViewById(R.id.news_listviewNews);
		// Added before setAdapter, which ListView requires on older platform versions.
		newsListView.addHeaderView(header);

		ArrayList<NewsArticle> news = new ArrayList<NewsArticle>();
		newsAdapter = new NewsListAdapter(this, news);
		newsListView.setAdapter(newsAdapter);

		// A null id asks for the article list instead of a single article.
		NewsRequest newsRequest = new NewsRequest(null);
		RequestManager.getInstance().execute(newsRequest, getString(R.string.msg_downloading_news));
	}

	@Override
	public void onResult(ApiRequest request, boolean ok) {
		if (request != null && ok) {
			if (request instanceof NewsRequest) {
				// addAll appends, so a repeated successful result would list the same articles
				// twice.
				newsAdapter.addAll(((NewsRequest) request).news);
			}
		}
	}

}
