/*
 * Lists the stored favourite journeys, read from RoutePropertyDao under the code "ROUTE_NAME", in
 * a ListView backed by RouteAdapter. An explanatory text is shown in place of the list while the
 * list has no rows.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.RouteAdapter;
import hu.alvivia.vonatinfo2.model.RouteValue;

import java.util.List;

/**
 * Kedvenc útvonalak keresési felület.
 */
public class SearchRouteActivity extends BaseActivity {

	private final static String TAG = "SearchRouteActivity";
	/**
	 * Extra keys prefixed with TAG, so they do not collide with other activities' extras.
	 */
	public static final String EXTRA_ROUTE_ID = TAG + ".intent_extra_route_id";
	public static final String EXTRA_ROUTE_NAME = TAG + ".intent_extra_route_name";

	private ListView routeList;
	private TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_route);
		setTitle(getString(R.string.favourite_journeys_title));
		setupActionBar();

		routeList = (ListView) findViewById(R.id.search_route_list);

		List<RouteValue> routes = RoutePropertyDao.fetchByCode2("ROUTE_NAME");
		RouteAdapter routeAdapter = new RouteAdapter(this, routes);
		routeList.setAdapter(routeAdapter);
		
		emptyText = (TextView) findViewById(R.id.is_empty_text_view);
		// Must run after emptyText is assigned. The method is public, so the check can be repeated
		// after the list changes.
		updateEmptyState();
	}
	
	/**
	 * Üres lista esetén megjeleníti a tájékoztató szöveget.
	 */
	public final void updateEmptyState() {
		// The row count comes from the ListView's adapter, so zero routes shows the text and any
		// row hides it.
		int visible = routeList.getCount() == 0 ? View.VISIBLE : View.GONE;
		emptyText.setVisibility(visible);
	}

}
