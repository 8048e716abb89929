/*
 * Lists stored alarms from AlertDao and shows due alarms one at a time as dialogs. The shown state
 * is static: instance is the resumed activity, or null while paused. pendingAlerts is a FIFO
 * queue, and alertShowing guards against a second dialog. addAlert fetches an entry and queues it,
 * then showNextAlert plays the notification sound and shows the head of the queue. Pressing OK
 * deletes that alarm from the database, refreshes the list and moves on to the next one. onPause
 * deletes only the alarm currently shown, dismisses its dialog and drops the rest of the queue.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.AlertDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.AlertAdapter;
import hu.alvivia.vonatinfo2.model.AlarmEntry;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class AlertListActivity extends BaseActivity {
	/**
	 * Set in onResume and cleared in onPause. It is also the context for the ringtone and dialog,
	 * so callers should check isActive() before addAlert.
	 */
	private static AlertListActivity instance;

	private static boolean alertShowing = false;
	private static ArrayList<AlarmEntry> pendingAlerts = new ArrayList<AlarmEntry>();

	private static AlertDialog alertDialog;

	private ListView listView;
	private TextView emptyView;
	private AlertAdapter adapter;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_list);
		setTitle(getString(R.string.alarm_title));

		setupDrawer();

		emptyView = (TextView)findViewById(R.id.empty_list);

		ArrayList<AlarmEntry> alerts = new ArrayList<AlarmEntry>();
		adapter = new AlertAdapter(this, alerts);

		listView = (ListView)findViewById(R.id.alert_list);
		listView.setAdapter(adapter);
		// The adapter is still empty here, so the empty view shows until onResume loads the
		// alerts.
		updateEmptyView(adapter.getCount());
	}

	@Override
	public void onResume() {
		// Alerts are loaded before updateEmptyView so the count matches the database.
		reloadAlerts();

		instance = this;
		updateEmptyView(adapter.getCount());

		super.onResume();
	}

	@Override
	protected void onRestart() {
		invalidateOptionsMenu();

		super.onRestart();
	}

	@Override
	public void onPause () {
		instance = null;
		// While paused, the shown alarm counts as handled: it is deleted, and any still-queued
		// entries are discarded without being deleted from the DAO.
		if (alertShowing) {
			if (pendingAlerts.size() > 0) {
				AlertDao.deleteAlert(pendingAlerts.get(0).getId());
				refreshInstance();

				pendingAlerts.remove(0);
			}
			if (alertDialog.isShowing()) alertDialog.dismiss();

			alertShowing = false;
			pendingAlerts.clear();
		}

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alert_list_activity_actions, menu);
		newAlertItem = menu.findItem(R.id.action_new_alert);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;

		// The drawer toggle gets the first chance to consume the item.
		if (!drawerToggle.onOptionsItemSelected(item)) {
			int id = item.getItemId();
			if (id == R.id.action_new_alert) {
				Intent intent = new Intent(this, NewAlertActivity.class);
				intent.putExtra(NewAlertActivity.EXTRA_ALERT_ID, -1);
				// A new alert (id -1, edit mode 1) defaults to five minutes from now, using 5 * 60
				// * 1000 = 300000 ms on the Budapest calendar.
				intent.putExtra(NewAlertActivity.EXTRA_ALARM_DATE, DateUtils2.newBudapestCalendar().getTimeInMillis() + 5 * 60 * 1000L);
				intent.putExtra(NewAlertActivity.EXTRA_IS_EDIT_MODE, 1);
				startActivity(intent);
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	public static void refreshInstance() {
		if (instance != null) instance.reloadAlerts();
	}

	/**
	 * Replaces the adapter contents with the full DAO list. It does not update the empty view
	 * itself.
	 */
	private void reloadAlerts() {
		List<AlarmEntry> alerts = AlertDao.fetchAllAlerts();
		adapter.clear();

		for (AlarmEntry e : alerts) {
			adapter.add(e);
		}
	}

	public static boolean isActive() { return instance != null; }

	public static void addAlert(int alertId) {
		// -1 means no alert id, so nothing is queued.
		if (alertId != -1) {
			AlarmEntry alarmEntry = AlertDao.fetchAlertById(alertId);
			if (alarmEntry != null) {
				pendingAlerts.add(alarmEntry);
				showNextAlert();
			}
		}
	}

	public static void showNextAlert() {
		// While a dialog is up, new alerts only wait in pendingAlerts until OK advances the queue.
		if (!alertShowing) {
			alertShowing = true;

			if (pendingAlerts.size() > 0) {
				try {
					// A ringtone failure is caught so the dialog is still shown.
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					RingtoneManager.getRingtone(instance, notification).play();
				} catch (Exception e) {
					e.printStackTrace();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setTitle(R.string.alarm_title);
				builder.setMessage(pendingAlerts.get(0).getCommentText());

				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDao.deleteAlert(pendingAlerts.get(0).getId());
						refreshInstance();

						pendingAlerts.remove(0);
						// The flag is reset before the recursive call so the guard in
						// showNextAlert lets the next queued alarm through.
						alertShowing = false;
						showNextAlert();

						dialog.dismiss();
					}
				});

				alertDialog = builder.create();
				alertDialog.show();
			} else {
				// The queue is empty, so the flag set above is undone and nothing is shown.
				alertShowing = false;
			}
		}
	}

	/**
	 * A count of 0 shows the empty message and hides the list. Any other count does the reverse.
	 */
	public final void updateEmptyView (int count) {
		if (count == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
