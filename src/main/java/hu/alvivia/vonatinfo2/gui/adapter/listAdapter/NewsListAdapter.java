/*
 * Binds news articles into list rows showing a title, a publish time and a lead text, and reuses
 * rows through a holder kept in each view's tag. The holder is also the row's click listener, and
 * it opens NewsActivity with the id of the article last bound to that row. The publish time is
 * shown as "today" or "yesterday" plus a clock time, or as a long date plus a clock time, all in
 * the Budapest time zone.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.NewsActivity;
import hu.alvivia.vonatinfo2.e.model.NewsArticle;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class NewsListAdapter extends StripedArrayAdapter<NewsArticle> {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Both formats use the Budapest zone, so the printed text matches the Budapest calendars that
     * decide between today and yesterday. The date format follows the device locale, and the time
     * format is 24-hour.
     */
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;

    public NewsListAdapter(final Context context, final List<NewsArticle> newsList) {
        super(context, R.layout.alert_list_row, newsList);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
    }

    @Override
    public View getView(final int position, View contentView, final ViewGroup parent) {
        final NewsRowHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder is
        // built once. A recycled row gets its holder back from the tag and keeps it as the click
        // listener.
        if (contentView == null) {
            contentView = this.inflater.inflate(R.layout.news_list_row, parent, false);
            holder = new NewsRowHolder();
            holder.title = (TextView) contentView.findViewById(R.id.title);
            holder.date = (TextView) contentView.findViewById(R.id.date);
            holder.description = (TextView) contentView.findViewById(R.id.description);
            contentView.setTag(holder);
            contentView.setOnClickListener(holder);
        } else {
            holder = (NewsRowHolder) contentView.getTag();
        }

        final NewsArticle article = this.getItem(position);
        if (article != null) {
            // newsId is rewritten on every bind because a recycled row's listener must open the
            // article now shown, not the one the row showed before.
            holder.newsId = article.getId();
        }

        holder.title.setText(article != null ? article.getTitle() : "");

        String dateString = "";
        if (article != null && article.getDate() != null) {
            // getDate holds seconds, so it is scaled to milliseconds; for example, 1500 becomes
            // 1,500,000.
            long date = article.getDate() * 1000L;
            Calendar calStart = DateUtils2.newBudapestCalendar();
            calStart.setTimeInMillis(date);
            Calendar today = DateUtils2.newBudapestCalendar();
            today.setTime(new Date());

            if (today.get(Calendar.YEAR) == calStart.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == calStart.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) == calStart.get(Calendar.DAY_OF_MONTH)) {
                // today
                dateString = this.context.getString(R.string.today) + " " +  this.timeFormat.format(new Date(date));
            } else {
                // Stepping the current day back by one lets Calendar handle month and year
                // rollovers. On the first day of a month, the yesterday check compares against the
                // last day of the previous month.
                today.add(Calendar.DAY_OF_MONTH, -1);
                if (today.get(Calendar.YEAR) == calStart.get(Calendar.YEAR) &&
                        today.get(Calendar.MONTH) == calStart.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) == calStart.get(Calendar.DAY_OF_MONTH)) {
                    // yesterday
                    dateString = this.context.getString(R.string.yesterday) + " " +  this.timeFormat.format(new Date(date));
                } else {
                    // Older articles, and any dated after today, get the long date followed by the
                    // time.
                    dateString = this.dateFormat.format(new Date(date)) + " " +  this.timeFormat.format(new Date(date));
                }
            }
        }
        holder.date.setText(dateString);

        holder.description.setText(article != null ? article.getLead() : "");

        // The filled row is passed with its position to the superclass's setRowBackground, and the
        // view that call returns is what the list shows.
        return setRowBackground(contentView, position);

    }

    final class NewsRowHolder implements View.OnClickListener {
        String newsId;
        TextView description;
        TextView date;
        TextView title;

        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(NewsListAdapter.this.context, NewsActivity.class);
            intent.putExtra(NewsActivity.EXTRA_NEWS_ID, this.newsId);
            NewsListAdapter.this.context.startActivity(intent);
        }

    }
}
