/*
 * Rows use the view holder pattern, and the holder is also the row's click and long-click
 * listener. Because listeners are attached once when a row is inflated, the holder's alert field
 * is rebound on every getView so a recycled row acts on its current entry. Editing passes the
 * stored values to NewAlertActivity; deleting removes the database row, cancels the matching
 * alarm, removes the entry from the adapter and updates the screen's empty view. The row
 * background comes from StripedArrayAdapter by position.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.AlertDao;
import hu.alvivia.vonatinfo2.gui.activity.AlertListActivity;
import hu.alvivia.vonatinfo2.gui.activity.NewAlertActivity;
import hu.alvivia.vonatinfo2.model.AlarmEntry;
import hu.alvivia.vonatinfo2.service.AlarmService;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.util.List;

/**
 * Az ébresztők listájának adaptere (AlertListActivity). Egy sorra kattintva az ébresztő
 * szerkeszthető, hosszú nyomásra megerősítés után törölhető.
 */
public final class AlertAdapter extends StripedArrayAdapter<AlarmEntry> {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * The layout given to super is not used for rows, as getView inflates its own.
     */
    public AlertAdapter(Context context, List<AlarmEntry> alerts) {
        super(context, android.R.layout.simple_list_item_2, alerts);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlertRowHolder holder;
        // Only a freshly inflated row gets a holder and listeners; a reused row takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new AlertRowHolder();
            holder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
            holder.commentText = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
            convertView.setOnClickListener(holder);
            convertView.setOnLongClickListener(holder);
        } else {
            holder = (AlertRowHolder) convertView.getTag();
        }

        AlarmEntry alert = getItem(position);
        // Rebinding the holder makes a click on a reused row act on this position's alert, not the
        // one it showed before.
        holder.alert = alert;

        // The alarm time is kept in milliseconds and shown in Budapest time.
        String time = alert.getAlarmTime() != null ? DateUtils2.formatTime(alert.getAlarmTime() / 1000, "yyyy.MM.dd. H:mm") : "";
        // With no alarm time the title starts with the two spaces; a null station name is shown as
        // empty.
        holder.titleText.setText(time + "  " + (alert.getStationName() != null ? alert.getStationName() : ""));
        holder.commentText.setText(alert.getCommentText());

        // The striping depends only on position, so it is reapplied on every bind.
        return setRowBackground(convertView, position);
    }

    /**
     * Opens the alert in NewAlertActivity in edit mode, with its stored values.
     */
    final void editAlert(AlarmEntry alert) {
        Intent intent = new Intent(context, NewAlertActivity.class);
        intent.putExtra(NewAlertActivity.EXTRA_ALERT_ID, alert.getId());
        intent.putExtra(NewAlertActivity.EXTRA_STATION_ID, alert.getStationId());
        intent.putExtra(NewAlertActivity.EXTRA_STATION_NAME, alert.getStationName());
        intent.putExtra(NewAlertActivity.EXTRA_SCHEDULE_DATE, alert.getScheduleTime());
        intent.putExtra(NewAlertActivity.EXTRA_EXPECTED_DATE, alert.getExpectedTime());
        // The alarm extra is left out when there is no alarm time, so NewAlertActivity sees it as
        // absent rather than zero.
        if (alert.getAlarmTime() != null) {
            intent.putExtra(NewAlertActivity.EXTRA_ALARM_DATE, alert.getAlarmTime().longValue());
        }
        intent.putExtra(NewAlertActivity.EXTRA_COMMENT, alert.getCommentText());
        // Edit mode is passed as the int 1.
        intent.putExtra(NewAlertActivity.EXTRA_IS_EDIT_MODE, 1);
        context.startActivity(intent);
    }

    /**
     * Deletes the alert and cancels its scheduled alarm (request code = alert id, as set by
     * NewAlertActivity).
     */
    final void deleteAlert(AlarmEntry alert) {
        AlertDao.deleteAlert(alert.getId());

        Intent intent = new Intent(context, AlarmService.class);
        // FLAG_NO_CREATE returns the existing PendingIntent with this request code and an equal
        // Intent, or null; Intent equality ignores extras, so a bare Intent to AlarmService
        // matches.
        PendingIntent pendingIntent = PendingIntent.getService(context, alert.getId(), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // Null means no alarm is scheduled for this id, so there is nothing to cancel.
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent too makes a later FLAG_NO_CREATE lookup for this id
            // return null.
            pendingIntent.cancel();
        }

        // ArrayAdapter.remove notifies the list, so the row disappears at once.
        remove(alert);
        // getCount is read after the removal, so the empty view sees the new count.
        if (context instanceof AlertListActivity) {
            ((AlertListActivity) context).updateEmptyView(getCount());
        }
    }

    final class AlertRowHolder implements View.OnClickListener, View.OnLongClickListener {
        AlarmEntry alert;
        TextView titleText;
        TextView commentText;

        @Override
        public void onClick(View view) {
            editAlert(alert);
        }

        @Override
        public boolean onLongClick(View view) {
            // Copied into a final local so the Yes button deletes the alert that was shown, even
            // if the row is rebound while the dialog is open.
            final AlarmEntry selected = alert;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.delete);
            // The dialog repeats the row's title (time and station) as its message.
            builder.setMessage(titleText.getText());
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteAlert(selected);
                }
            });
            // A null listener just closes the dialog.
            builder.setNegativeButton(R.string.no, null);
            builder.show();
            // Returning true consumes the long press, so the edit click does not also fire.
            return true;
        }
    }
}
