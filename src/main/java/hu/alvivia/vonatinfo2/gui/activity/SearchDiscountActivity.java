/*
 * Lets the user pick discounts for one passenger. The picker has two tabs, favourites and all
 * discounts, and each tab is a DiscountListAdapter over a list filtered down to the codes allowed
 * by the passenger's type. When launched with a nonzero passenger type id in EXTRA_SHOW_QUESTION,
 * it gathers that type's discounts that carry a non-empty question. It then asks them one at a
 * time in yes/no dialogs, and each answer adds the discount to the passenger or removes it.
 * Pressing back saves the passenger through PassengerStore and returns to
 * PassengerAndDiscountActivity.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.DiscountDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.DiscountListAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Kedvezmények keresése és kiválasztása egy utas számára.
 */
public class SearchDiscountActivity extends BaseActivity {

	/**
	 * The intent extra keys are built from the class name, so they do not clash with keys used by
	 * other activities.
	 */
	private static final String className = "SearchDiscountActivity";
	public static final String EXTRA_PASSENGER_ID = ".passengerId_" + className;
	public static final String EXTRA_PASSENGER_NAME = ".passengerName" + className;
	public static final String EXTRA_SHOW_QUESTION = ".showkerdes_" + className;

	private String passengerName;
	/**
	 * Looked up by passengerIndex and left null when the index is -1. In that case both filtered
	 * lists come out empty.
	 */
	private TicketVO passenger;
	private int passengerIndex;

	/**
	 * A queue of discount codes still to be asked about; the head is asked, and it is removed when
	 * the user answers. The list only exists when questionDiscountId is nonzero.
	 */
	private List<String> pendingDiscountCodes;
	private DiscountListAdapter favoriteListAdapter, discountListAdapter;
	/**
	 * Used as a passenger type id; 0 means there are no questions to ask.
	 */
	private int questionDiscountId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_discount);
		setTitle(getString(R.string.search_discount_title));

		setupActionBar();

		// Inflate tabs
		View favoriteTab = View.inflate(SearchDiscountActivity.this, R.layout.search_discount_favorite, null);
		View discountTab = View.inflate(this, R.layout.search_discount, null);

		// A lapozó megtalálása, majd az oldalak hozzáadása
		ViewPager viewPager = (ViewPager) findViewById(R.id.search_discount_viewpager);
		String tabTitles[] = {getString(R.string.favorite), getString(R.string.all)};

		// Defaults to 0 when the extra is missing; -1 means there is no passenger to edit.
		passengerIndex = getIntent().getIntExtra(EXTRA_PASSENGER_ID, 0);
		passengerName = getIntent().getStringExtra(EXTRA_PASSENGER_NAME);
		questionDiscountId = getIntent().getIntExtra(EXTRA_SHOW_QUESTION, 0);

		if (passengerIndex != -1) {
			// This lookup must come before filterByPassenger below, which reads the passenger
			// field.
			passenger = PassengerAndDiscountActivity.findPassenger(passengerIndex);
		}

		// List view inicializálása
		ListView favoriteListView = ((ListView) favoriteTab.findViewById(R.id.favorite_discount_list));
		List<Discount> favoriteList = filterByPassenger(DiscountDao.fetchFavoriteDiscounts());
		favoriteListAdapter =  new DiscountListAdapter(this, R.layout.spiner_multiline, favoriteList, passengerIndex, true, true);
		favoriteListAdapter.setDropDownViewResource(R.layout.spiner_multiline_row);
		favoriteListView.setAdapter(favoriteListAdapter);

		// Adapter inicializálás
		ListView discountListView = ((ListView) discountTab.findViewById(R.id.discount_list));
		List<Discount> discountList = filterByPassenger(DiscountDao.fetchDiscountList());
		discountListAdapter = new DiscountListAdapter(this, R.layout.spiner_multiline, discountList, passengerIndex, true, true);
		discountListAdapter.setDropDownViewResource(R.layout.spiner_multiline_row);
		discountListView.setAdapter(discountListAdapter);

		// A lapozó adapter beállítása, a teljes lista látszik, ha nem üres
		View[] tabViews = {favoriteTab, discountTab};
		viewPager.setAdapter(new PagerTitleAdapter(tabTitles, tabViews));
		// The "all" tab is opened when it has entries; otherwise the favourites tab is shown.
		if (discountListAdapter.getCount() != 0) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}

		// Ha kérdéses kedvezmények vannak, akkor kezdjük feldolgozni
		if (questionDiscountId != 0) {
			// Only the type's discounts whose question text is non-empty are queued. The rest are
			// not asked about.
			PassengerTypeVO pTypeVO = PassengerTypeDao.getPassengerTypeById(questionDiscountId);
			pendingDiscountCodes = new ArrayList<String>();
			for (String discountstr : pTypeVO.getDiscounts()) {
				Discount discount = DiscountDao.fetchDiscountById2(null, discountstr);
				if (discount != null && discount.getQuestion() != null && !discount.getQuestion().equals("")) {
					pendingDiscountCodes.add(discountstr);
				}
			}
			// Shows the first dialog. Each answer then triggers the next one until the queue is
			// empty.
			showNextPendingDiscount();
		}

	}

	@Override
	public void onBackPressed() {
		if (passenger != null) {
			// The edited passenger is stored before leaving, so the target activity sees the
			// changes.
			PassengerStore.updatePassenger(passenger, true);
		}
		Intent intent = new Intent(SearchDiscountActivity.this, PassengerAndDiscountActivity.class);
		intent.putExtra(PassengerAndDiscountActivity.extraPassengerId, passengerIndex);
		intent.putExtra(PassengerAndDiscountActivity.extraPassengerName, passengerName);
		intent.putExtra(PassengerAndDiscountActivity.extraActivityReturn, "PassengersActivity");
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing PassengerAndDiscountActivity in the task
		// and finishes the activities above it, this one included. That is why super.onBackPressed
		// is not called.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

//---------------------------------------------------------------------------------------------------//
// Actionbar buttons, menu
//---------------------------------------------------------------------------------------------------//

	/**
	 * Az actionbar gombjait kezelő metódus
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button behaves exactly like back.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// Shows the help dialog, then still falls through to the superclass handler.
		if (id == R.id.action_help) {
			DialogHelper.showIconDialog(R.drawable.ic_action_about, getString(R.string.information), getString(R.string.detailed_description), this);
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Menu létrehozása.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_discount_activity_actions, menu);
		menu.findItem(R.id.action_help);
		return super.onCreateOptionsMenu(menu);
	}

//---------------------------------------------------------------------------------------------------//
// Custom methods
//---------------------------------------------------------------------------------------------------//

	/**
	 * Meghívja a kérdést tartalmazó kedvezmények feldolgozását.
	 */
	public final void showNextPendingDiscount() {
		// Only the head of the queue is shown; the dialog's buttons remove it and call this method
		// again.
		if (pendingDiscountCodes.size() > 0) {
			Discount pendingDiscount = DiscountDao.fetchDiscountById2(null, pendingDiscountCodes.get(0));
			showConfirmDialog(pendingDiscount);
		}
	}

	/**
	 * A feltett kérdésre kapott válasz alapján hozzáadja vagy elveszi a kedvezményt
	 */
	private void showConfirmDialog(final Discount discount) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, because dismissing it without an answer would stall the
		// queue.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(discount.getName());
		alertDialogBuilder.setMessage(discount.getQuestion());
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the "all" list is refreshed after the change; the favourites adapter is not
				// notified here.
				passenger.addDiscount(discount);
				discountListAdapter.notifyDataSetChanged();
				// The answered code is removed before asking the next one, so the same question is
				// not shown again.
				pendingDiscountCodes.remove(discount.getDiscountId());
				showNextPendingDiscount();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passenger.removeDiscount(discount);
				discountListAdapter.notifyDataSetChanged();
				pendingDiscountCodes.remove(discount.getDiscountId());
				showNextPendingDiscount();
			}
		});

		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}

	/**
	 * Az utas típusa szerint szűri a listát, csak az engedélyezett kedvezmények maradnak
	 */
	private List<Discount> filterByPassenger(List<Discount> srcList) {
		List<Discount> newList = new ArrayList<Discount>();
		if (srcList.size() == 0) {
			return newList;
		}
		if (passenger != null) {
			int passengerType = passenger.getType();
			if (passengerType != 0) {
				PassengerTypeVO pTypeVO = PassengerTypeDao.getPassengerTypeById(passengerType);
				if (pTypeVO != null) {
					List<String> discounts = pTypeVO.getDiscounts();
					if (discounts != null) {
						newList = retainListed(srcList, discounts);
					}
				}
			}
		}
		return newList;
	}

	/**
	 * Keeps the source order. Each element needs a linear contains lookup on the code list.
	 */
	private static List<Discount> retainListed(List<Discount> srcList, List<String> filteredDiscountCodes) {
		List<Discount> newList = new ArrayList<Discount>();
		for (Discount d : srcList) {
			if (filteredDiscountCodes.contains(d.getDiscountId())) {
				newList.add(d);
			}
		}
		return newList;
	}

	/**
	 * A kedvenc listát frissíti, ha változik az utasadat
	 */
	public final void refreshFavoriteList() {
		// The same adapter instance is cleared and refilled, so the ListView stays bound to it
		// without being given a new adapter.
		List<Discount> items = filterByPassenger(DiscountDao.fetchFavoriteDiscounts());
		favoriteListAdapter.clear();
		for (Discount j : items) {
			favoriteListAdapter.add(j);
		}
		favoriteListAdapter.notifyDataSetChanged();
	}

	/**
	 * A kedvezménylistát frissíti, amennyiben módosítás történt
	 */
	public final void refreshDiscountList() {
		// This is the same clear-and-refill approach as refreshFavoriteList, applied to the full
		// discount list.
		List<Discount> discountList = filterByPassenger(DiscountDao.fetchDiscountList());
		discountListAdapter.clear();
		for (Discount j : discountList) {
			discountListAdapter.add(j);
		}
		discountListAdapter.notifyDataSetChanged();
	}
}
