/*
 * Binds Params items to chat-style rows, showing each entry either in the own-message block or in
 * the other-message block of the row depending on its flag. The text comes from getExtra, the name
 * from getLabel and a relative time from formatTime. Row views are reused through a MessageHolder
 * stored as the view's tag, and that holder is also the row's click and long-click listener. A
 * long press on an entry without a true flag asks for confirmation and sends a report request
 * through RequestManager, while a plain click hides the soft keyboard.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.model.Params;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.SetChatMessageReportRequest;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class AlertListAdapter extends StripedArrayAdapter<Params> {

  /**
   * Used for messages from today that are more than an hour old; the hour has no leading zero.
   */
  private static final DateFormat timeFormat;
  /**
   * Used for messages from the last week that fall on another day: abbreviated weekday and padded
   * time.
   */
  private static DateFormat dayTimeFormat;
  /**
   * Used for messages older than a week: abbreviated month, day and time.
   */
  private static final DateFormat monthDayFormat;
  private LayoutInflater layoutInflater;

  private Context context;

  static {
    timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
    dayTimeFormat = new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
    monthDayFormat = new SimpleDateFormat("MMM dd H:mm", Locale.getDefault());
  }

  /**
   * Each instance sets the Budapest time zone again on the shared time, day and month formats.
   */
  public AlertListAdapter(Context context, List<Params> items) {
    super(context, R.layout.alert_list_row, items);
    this.context = context;
    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    TimeZone budapestTimeZone = TimeZone.getTimeZone("Europe/Budapest");
    timeFormat.setTimeZone(budapestTimeZone);
    dayTimeFormat.setTimeZone(budapestTimeZone);
    monthDayFormat.setTimeZone(budapestTimeZone);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // ViewHolder pattern szerint az elemeket nem keressük meg minden getView
    // hanem csak egyszer a View-n belül, majd halmozzuk(holder)
    MessageHolder holder;
    if (convertView == null) {
      // Rows are inflated from the chat row layout, which holds both an own-message and an
      // other-message block; only one of them is made visible for each item.
      convertView = layoutInflater.inflate(R.layout.chat_list_row, parent, false);
      holder = new MessageHolder();
      holder.myMessageLayout = (LinearLayout) convertView.findViewById(R.id.my_message_layout);
      holder.otherMessageLayout = (LinearLayout) convertView.findViewById(R.id.other_message_layout);
      holder.myMessageText = (TextView) convertView.findViewById(R.id.my_message_text);
      holder.otherMessageText = (TextView) convertView.findViewById(R.id.other_message_text);
      holder.myNameText = (TextView) convertView.findViewById(R.id.my_name);
      holder.otherNameText = (TextView) convertView.findViewById(R.id.other_name);
      holder.myTimeText = (TextView) convertView.findViewById(R.id.my_time);
      holder.otherTimeText = (TextView) convertView.findViewById(R.id.other_time);
      // The holder itself is the listener, so the handlers act on whatever item getView last
      // stored in holder.item, not on the item present when the row was inflated.
      convertView.setOnLongClickListener(holder);
      convertView.setOnClickListener(holder);
      convertView.setTag(holder);
    }
    else {
      holder = (MessageHolder) convertView.getTag();
    }

    final Params item = getItem(position);
    // Set on every bind, recycled views included, so the long-press and click handlers see the
    // current row's item.
    holder.item = item;
    if (item != null) {
      // A null flag counts as false, so such entries go to the other-message side and can be
      // reported.
      if ((item.getFlag()!=null) && (item.getFlag())){
        holder.myMessageLayout.setVisibility(View.VISIBLE);
        holder.otherMessageLayout.setVisibility(View.GONE);
        holder.myMessageText.setText(item.getExtra());
        holder.myNameText.setText(item.getLabel());
        holder.myTimeText.setText(formatTime(item.getTimestamp()));
      } else {
        holder.myMessageLayout.setVisibility(View.GONE);
        holder.otherMessageLayout.setVisibility(View.VISIBLE);
        holder.otherMessageText.setText(item.getExtra());
        holder.otherNameText.setText(item.getLabel());
        holder.otherTimeText.setText(formatTime(item.getTimestamp()));
      }

    }

    return convertView;
  }

  /**
   * Builds the label from the gap between now and the message time, both in milliseconds, checking
   * the widest range first. Example: a message 330000 ms old from the same day passes the week,
   * day and hour checks and gives 330000/60000 = 5, shown as "5 perce".
   */
  private String formatTime(long unixtime) {
    Calendar cal = DateUtils2.newBudapestCalendar();
    cal.setTime(new Date());

    long now = cal.getTimeInMillis();
    long diff = now - unixtime;

    Calendar messageDateCal = DateUtils2.newBudapestCalendar();
    messageDateCal.setTimeInMillis(unixtime);
    // Only the day of month is compared; since gaps over a week are taken by the first branch,
    // equal day numbers within a week mean the same calendar day.
    int messageDay = messageDateCal.get(Calendar.DAY_OF_MONTH);
    // The same calendar is reused for the current time, so messageDay must be read before this
    // call.
    messageDateCal.setTimeInMillis(now);
    int nowDay = messageDateCal.get(Calendar.DAY_OF_MONTH);

    String timeString = "";
    // 7*24*60*60*1000 = 604800000 ms, one week, which still fits in an int.
    if (diff > 7*24*60*60*1000) {
      timeString = monthDayFormat.format(new Date(unixtime));
    }
    else if (messageDay != nowDay) {
      timeString = dayTimeFormat.format(new Date(unixtime));
    }
    else if (diff > 60*60*1000) {
      timeString = timeFormat.format(new Date(unixtime));
    }
    else if (diff > 60*1000) {
      timeString = (diff/(60*1000)) + " perce";
    }
    else {
      // A gap of one minute or less on the same day, including a timestamp slightly in the future
      // (negative diff), shows the localized now string.
      timeString = context.getString(R.string.now);
    }
    return timeString;
  }

  /**
   * Tartalmazza egy egy listaelem részelementeit
   */
  final class MessageHolder implements View.OnLongClickListener, View.OnClickListener {
    LinearLayout myMessageLayout;
    LinearLayout otherMessageLayout;
    TextView myMessageText;
    TextView otherMessageText;
    TextView myTimeText;
    TextView otherTimeText;
    TextView myNameText;
    TextView otherNameText;

    Params item;

    @Override
    public boolean onLongClick(View view) {
      // Only entries without a true flag, the ones shown on the other-message side, can be
      // reported.
      if ((item.getFlag()==null) || (!item.getFlag())){
        // Copied into finals so the dialog callback uses the values from the time of the long
        // press, even if the holder is rebound before the button is tapped.
        final Integer messageId = item.getCount();
        final String name = item.getLabel();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The %1 placeholder of the prompt is replaced with the label; a null label is inserted as
        // the text null by the string concatenation.
        alert.setMessage(context.getString(R.string.ask_for_notify).replace("%1", ""+item.getLabel()));
        alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // jelezzük az üzenet bejelentését
                SetChatMessageReportRequest req = new SetChatMessageReportRequest(messageId);
                // The label travels in reportStatus next to the message id taken from getCount.
                req.reportStatus = name;
                RequestManager.getInstance().execute(req, context.getString(R.string.reporting_offensive_message));
              }
            }
        );
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
      }
      // Returns true even when no dialog is shown, so every long press is consumed.
      return true;
    }

    @Override
    public void onClick(View view) {
      // a billentyűzet elrejtése
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        // Hides the keyboard for the window the tapped row belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }

  }

}
