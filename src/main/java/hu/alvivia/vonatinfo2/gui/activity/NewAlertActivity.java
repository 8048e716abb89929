/*
 * Screen for creating or editing an alarm tied to a station and optionally a train. onCreate reads
 * the intent extras and, only in create mode, moves the alarm earlier by a lead time stored in
 * shared preferences. It clamps a past result to two minutes from now and loads the date and time
 * pickers. The settings menu lets the user pick the lead time from MINUTE_OPTIONS, stores it,
 * recomputes the pickers and saves at once. saveAlarm reads the pickers back, rejects past times,
 * writes the entry through AlertDao and schedules AlarmService with AlarmManager, using the alert
 * id as the PendingIntent request code.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.AlertDao;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.gui.view.picker.TimePicker;
import hu.alvivia.vonatinfo2.model.AlarmEntry;
import hu.alvivia.vonatinfo2.service.AlarmService;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;

public class NewAlertActivity extends BaseActivity {
    private final static String TAG = NewAlertActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with the class simple name; EXTRA_ALARM_DATE carries epoch
     * milliseconds, read with getLongExtra.
     */
    public final static String EXTRA_ALERT_ID = TAG + ".intent_extra_alert_id";
    public final static String EXTRA_STATION_ID = TAG + ".intent_extra_station_id";
    public final static String EXTRA_STATION_NAME = TAG + ".intent_extra_station_name";
    public final static String EXTRA_SCHEDULE_DATE = TAG + ".intent_extra_scheudle_date";
    public final static String EXTRA_EXPECTED_DATE = TAG + ".intent_extra_expected_date";
    public final static String EXTRA_ALARM_DATE = TAG + ".intent_extra_alarm_date";
    public final static String EXTRA_COMMENT = TAG + ".intent_extra_comment";
    public final static String EXTRA_IS_EDIT_MODE = TAG + ".intent_extra_is_edit_mode";

    /**
     * Holds the lead time in minutes; readers fall back to 5 when it is missing.
     */
    final static String PREF_MIN_BEFORE_DEADLINE = TAG + ".sharPrefKey_minBeforeDedline";

    /**
     * The settings spinner position is used directly as an index into this array, so the spinner's
     * entries must match it in count and order.
     */
    final static int[] MINUTE_OPTIONS = new int[]{5, 10, 15, 30, 60};

    /**
     * -1 means a new alert. saveAlarm stores the id returned by insertAlert here, so a later save
     * from the same screen takes the update path.
     */
    private int alertId;
    private String stationId;
    private String stationName;
    private String routeId;
    private String routeDate;
    private String routeInfo;
    private String scheduleDate;
    private String expectedDate;

    Calendar alertCalendar;

    private DatePicker alertDatePicker;
    TimePicker alertTimePicker;

    private ClearableEditText commentEditText;

    /**
     * Working alarm time shown in the pickers, possibly shifted by the lead time and clamped.
     */
    long alarmTime;

    /**
     * Unshifted time from the intent, kept so that a lead time change in settings recomputes from
     * the same base instead of shifting twice.
     */
    long extraAlarmTime;

    SharedPreferences preferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_new);
        setTitle(getString(R.string.new_alarm_title));

        setupActionBar();

        preferences = getSharedPreferences(AppPrefs.prefFileName, MODE_PRIVATE);
        int minBeforeDeadLine = preferences.getInt(PREF_MIN_BEFORE_DEADLINE, 5);

        Intent intent = getIntent();
        this.alertId = intent.getIntExtra(EXTRA_ALERT_ID, -1);
        this.stationId = intent.getStringExtra(EXTRA_STATION_ID);
        this.stationName = intent.getStringExtra(EXTRA_STATION_NAME);
        this.scheduleDate = intent.getStringExtra(EXTRA_SCHEDULE_DATE);
        this.expectedDate = intent.getStringExtra(EXTRA_EXPECTED_DATE);
        this.alarmTime = intent.getLongExtra(EXTRA_ALARM_DATE, 0);
        // Both fields read the same extra; only alarmTime is shifted below.
        this.extraAlarmTime = intent.getLongExtra(EXTRA_ALARM_DATE, 0);
        String comment = intent.getStringExtra(EXTRA_COMMENT);
        this.routeId = intent.getStringExtra(VonatInfo.EXTRA_TRAIN_ID);
        this.routeDate = intent.getStringExtra(VonatInfo.EXTRA_TRAIN_NAME);
        this.routeInfo = intent.getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER);

        // 0, also the default, means create mode; only then is the lead time applied, so an edited
        // alarm keeps the time it was passed.
        int editMode = intent.getIntExtra(EXTRA_IS_EDIT_MODE, 0);

        if (editMode == 0) {
            // Example: an extra of 10:30:00 with a 15-minute lead gives 10:15:00. If that is
            // already before now, the alarm becomes now plus 2 minutes.
            alarmTime -= (minBeforeDeadLine * 60 * 1000);
            long currentTime = new Date().getTime();

            if (alarmTime < currentTime) {
                alarmTime = currentTime + (1000 * 60 * 2);
            }

        }

        // A missing extra hides the whole row instead of showing an empty label.
        if (stationName != null) {
            ((TextView) findViewById(R.id.station_name)).setText(stationName);
        } else {
            findViewById(R.id.station_name_layout).setVisibility(View.GONE);
        }
        if (scheduleDate != null) {
            ((TextView) findViewById(R.id.schedule_date_time)).setText(scheduleDate);
        } else {
            findViewById(R.id.schedule_date_time_layout).setVisibility(View.GONE);
        }
        if (expectedDate != null) {
            ((TextView) findViewById(R.id.expected_date_time)).setText(expectedDate);
        } else {
            findViewById(R.id.expected_date_time_layout).setVisibility(View.GONE);
        }

        alertCalendar = DateUtils2.newBudapestCalendar();
        // The calendar turns alarmTime into the hour and minute given to the time picker, while
        // the date picker takes the milliseconds directly.
        alertCalendar.setTimeInMillis(alarmTime);
        alertDatePicker = (DatePicker) findViewById(R.id.alert_date_picker);
        alertTimePicker = (TimePicker) findViewById(R.id.alert_time_picker);

        commentEditText = (ClearableEditText) findViewById(R.id.comment_edit_text);

        commentEditText.setHint(R.string.comment_hint);

        findViewById(R.id.set_alarm_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAlarm(true);
                    }
                });

        alertDatePicker.setTimeInMillis(alarmTime);
        alertTimePicker.setTime(alertCalendar.get(Calendar.HOUR_OF_DAY),
                alertCalendar.get(Calendar.MINUTE));

        commentEditText.getEditText().setText(comment);
    }

    @Override
    protected void onRestart() {
        // Rebuilds the options menu when the activity comes back to the foreground.
        invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alert_new_activity_actions, menu);
        // settingsItem is not declared here; it is a field inherited from BaseActivity.
        settingsItem = menu.findItem(R.id.settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item; the settings dialog opens only if
        // it does not consume it.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == R.id.settings) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_alert_new, null);
            alertDialog.setView(dialogLayout);

            final Spinner spinner = (Spinner) dialogLayout.findViewById(R.id.minutes);
            // Preselects the stored lead time. A stored value not in MINUTE_OPTIONS, such as 20,
            // falls back to position 0, which is 5 minutes.
            int minBeforeDeadLine = preferences.getInt(PREF_MIN_BEFORE_DEADLINE, 5);

            boolean matched = false;
            for (int i = 0; i < MINUTE_OPTIONS.length && !matched; i++) {
                if (minBeforeDeadLine == MINUTE_OPTIONS[i]) {
                    spinner.setSelection(i);
                    matched = true;
                }
            }

            if (!matched) {
                spinner.setSelection(0);
            }

            alertDialog.setMessage(R.string.set_type_before);
            alertDialog.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt(PREF_MIN_BEFORE_DEADLINE,
                                    MINUTE_OPTIONS[spinner.getSelectedItemPosition()]);
                            editor.apply();

                            int newMinBeforeDeadLine = MINUTE_OPTIONS[spinner
                                    .getSelectedItemPosition()];
                            // Recomputed from the unshifted extra with the same past-time clamp as
                            // onCreate. Both the date and time pickers are updated.
                            alarmTime = extraAlarmTime - (newMinBeforeDeadLine * 60 * 1000);

                            long currentTime = new Date().getTime();

                            if (alarmTime < currentTime) {
                                alarmTime = currentTime + (1000 * 60 * 2);
                            }

                            alertCalendar.setTimeInMillis(alarmTime);
                            alertDatePicker.setTimeInMillis(alarmTime);
                            alertTimePicker.setTime(alertCalendar.get(Calendar.HOUR_OF_DAY),
                                    alertCalendar.get(Calendar.MINUTE));

                            // Saves and reschedules immediately but stays on this screen, unlike
                            // the set alarm button.
                            saveAlarm(false);

                        }
                    });
            alertDialog.setNegativeButton(R.string.cancel, null);

            alertDialog.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void saveAlarm(boolean goSetingsPage) {
        // Date comes from the date picker and hour and minute from the time picker. Seconds are
        // whatever the date picker's milliseconds carry; only milliseconds are zeroed.
        alertCalendar.setTimeInMillis(alertDatePicker.getTimeInMillis());
        alertCalendar.set(Calendar.HOUR_OF_DAY, alertTimePicker.getHourOfDay());
        alertCalendar.set(Calendar.MINUTE, alertTimePicker.getMinute());
        alertCalendar.set(Calendar.MILLISECOND, 0);
        long alertTime = alertCalendar.getTimeInMillis();
        Calendar now = DateUtils2.newBudapestCalendar();

        // A past time is rejected with a dialog; nothing is stored or scheduled.
        if (alertTime < now.getTimeInMillis()) {
            DialogHelper.showIconDialog(null,
                    getString(R.string.error_title),
                    getString(R.string.past_date_error), this);
            return;
        }

        AlarmEntry item = new AlarmEntry();

        // A missing or empty station name is replaced by the app name before storing.
        if (stationName == null || "".equals(stationName)) {
            stationName = getString(R.string.app_name);
        }

        item.setStationId(stationId);
        item.setStationName(stationName);
        item.setScheduleTime(scheduleDate);
        item.setExpectedTime(expectedDate);
        // The stored alarm time is whatever AlertDao.getLastAlertTime2 returns for alertTime, and
        // that stored value, not alertTime, is used for scheduling.
        item.setAlarmTime(AlertDao.getLastAlertTime2(alertTime));
        // Concatenating with an empty string turns the Editable into a String.
        item.setCommentText(commentEditText.getEditText().getText() + "");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmService.class);

        // Train extras are added only when both the train id and the value stored as routeDate are
        // present; routeInfo may still be null.
        if (routeId != null && routeDate != null) {
            intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, routeId);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, routeDate);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, routeInfo);
        }

        // For an existing alert, the PendingIntent built with the same request code and intent is
        // cancelled first, so the old schedule is replaced rather than duplicated.
        if (alertId != -1) {
            item.setId(alertId);
            AlertDao.updateAlert(item);
            intent.putExtra(AlarmService.EXTRA_ALERT_ID, alertId);
            PendingIntent pendingIntent = PendingIntent.getService(this, alertId, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, item.getAlarmTime(), pendingIntent);
        } else {
            // The id returned by insertAlert becomes both the request code and the extra, so each
            // alert gets its own PendingIntent.
            alertId = AlertDao.insertAlert(item);
            intent.putExtra(AlarmService.EXTRA_ALERT_ID, alertId);
            PendingIntent pendingIntent = PendingIntent.getService(this, alertId, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, item.getAlarmTime(), pendingIntent);
        }

        // Only the set alarm button passes true. It opens the alert list with CLEAR_TOP and closes
        // this screen.
        if (goSetingsPage) {
            Intent goAlertListIntent = new Intent(this, AlertListActivity.class);
            goAlertListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goAlertListIntent);
            finish();
        }
    }
}
