package hu.alvivia.vonatinfo2.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.AlertDao;
import hu.alvivia.vonatinfo2.gui.activity.AlertListActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;
import hu.alvivia.vonatinfo2.model.AlarmEntry;

/**
 * Fires an alarm scheduled by NewAlertActivity through AlarmManager. When the alert list is on
 * screen the alarm is handed to it and shown as a dialog; otherwise a notification is posted,
 * which opens the train when the alarm was set from one, else the alert list.
 */
public class AlarmService extends Service {

    public static final String EXTRA_ALERT_ID = AlarmService.class.getSimpleName() + ".intent_extra_alert_id";

    private static final String CHANNEL_ID = "alarm";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int alertId = intent.getIntExtra(EXTRA_ALERT_ID, -1);
            if (AlertListActivity.isActive()) {
                AlertListActivity.addAlert(alertId);
            } else {
                showNotification(intent, alertId);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The alert id is the notification id, so a later alarm does not replace an earlier one. An
     * alert deleted in the meantime shows nothing.
     */
    private void showNotification(Intent intent, int alertId) {
        AlarmEntry alarmEntry = AlertDao.fetchAlertById(alertId);
        if (alarmEntry == null) {
            return;
        }

        Intent openIntent;
        if (intent.getStringExtra(VonatInfo.EXTRA_TRAIN_ID) != null) {
            openIntent = new Intent(this, TrainInfoActivity.class);
            openIntent.putExtras(intent);
        } else {
            openIntent = new Intent(this, AlertListActivity.class);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, alertId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.alarm_title), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_alarms_dark)
                .setContentTitle(getString(R.string.alarm_title))
                .setContentText(alarmEntry.getCommentText())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(alertId, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
