/*
 * Time helpers for epoch seconds, Budapest-zone formatting and minute and day arithmetic. Most
 * formatting pins the Europe/Budapest zone, while toWholeMinuteSeconds, dateToMillis and
 * getCurrentTimestamp's calendar use the device default. formatDuration cuts both ends down to
 * whole minutes with toWholeMinuteSeconds, then passes the difference in seconds to formatMinutes,
 * which builds a label from the app's hour and minute string resources.
 */
package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {
    /**
     * minutStep * 60 gives 3600, the number of seconds in an hour used by formatMinutes.
     */
    private static final int minutStep = 60;

    public static int getUnixTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * The calendar's zone does not change the instant, so this returns the same epoch seconds as
     * getUnixTimeSeconds.
     */
    public static int getBudapestUnixSeconds() {
        final GregorianCalendar gregorianCalendar = newBudapestCalendar();
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        return (int) (gregorianCalendar.getTimeInMillis() / 1000L);
    }

    public static String getCurrentTimestamp() {
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));

        return sdf.format(cal.getTime());
    }

    public static String formatDuration(final long from, final long to) {
        // Example: from 125 and to 250 become 120 and 240, so 120 seconds is formatted as "2" plus
        // the minute label.
        final long time = toWholeMinuteSeconds(Long.valueOf(to)) - toWholeMinuteSeconds(Long.valueOf(from));
        return formatMinutes(time);
    }

    /**
     * time is in seconds, and both minutes and hours come from integer division. Example: 5400
     * gives minutes 90 and hours 1, which prints "1 hour" and "30 minute" on two lines using the
     * remainder 90 % 60. 600 gives hours 0, so the result is just "10" plus the minute label.
     */
    public static String formatMinutes(final long time) {
        final long minutes = Math.round(time / 60);
        String result = String.valueOf(minutes);
        final long hours = Math.round(time / (minutStep * 60));
        if (hours > 0) {
            result =
                    String.format("%s %s\n%s %s", hours, VonatInfo.getAppContext().getString(R.string.hour),
                            minutes % 60, VonatInfo.getAppContext().getString(R.string.minute));
        } else {
            result = result + " " + VonatInfo.getAppContext().getString(R.string.minute);
        }

        return result;
    }

    /**
     * Despite the parameter name, both the input and the result are epoch seconds. The seconds and
     * milliseconds fields are zeroed in the device default zone.
     */
    public static Long toWholeMinuteSeconds(final Long milis) {
        final Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(milis * 1000);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Removes only one leading "0": "08:15" becomes "8:15" and "00:30" becomes "0:30". null and ""
     * come back unchanged.
     */
    public static String stripLeadingZero(final String time) {
        String result = time;

        if (time != null && !time.equals("")) {
            final String firstChar = time.substring(0, 1);
            if (firstChar.equals("0")) {
                result = time.substring(1, time.length());
            }
        }

        return result;
    }

    /**
     * sec is in epoch seconds, and format is a SimpleDateFormat pattern rendered in Budapest time
     * with the device locale.
     */
    public static String formatTime(final long sec, final String format) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sec * 1000);
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));

        return sdf.format(cal.getTime());
    }

    public static Long getYesterdayMidnight() {
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest"));
        cal.add(Calendar.DATE, -1);
        // The Budapest calendar supplies yesterday's year, month and day. The Date constructor
        // needs the year minus 1900 and builds midnight in the device default zone.
        final Date date = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);

        return date.getTime() / 1000;
    }

    public static GregorianCalendar newBudapestCalendar() {
        return new GregorianCalendar(TimeZone.getTimeZone("Europe/Budapest"));
    }

    /**
     * Truncates the date to midnight of its Budapest calendar day.
     */
    private static Calendar startOfDay(final Date date) {
        final Calendar cal = newBudapestCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Steps the start forward one calendar day at a time while it is before the end, so days of 23
     * or 25 hours still count as one. Example: 30 March 23:00 to 1 April 01:00 gives 2. The result
     * is 0 when the end falls on the same day or earlier.
     */
    public static long daysBetween(final Date start, final Date end) {
        final Calendar s = startOfDay(start);
        final Calendar e = startOfDay(end);
        long days = 0;
        while (s.before(e)) {
            s.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }

    // uses the device's default time zone
    public static Long dateToMillis(final int year, final int month, final int day) {
        final Calendar cal = Calendar.getInstance();
        // month is zero-based, as Calendar expects. set() changes only the date fields, so the
        // hour, minute and second stay those of the current moment.
        cal.set(year, month, day);

        return cal.getTime().getTime();
    }


    /**
     * A date in the form the pass certificate requests carry it: epoch seconds.
     */
    public static long formatDate(final long millis) {
        return millis / 1000L;
    }


    /**
     * The Budapest offset from UTC now, in minutes (60 in winter, 120 in summer).
     */
    public static int getUtcOffset() {
        // getOffset returns milliseconds including daylight saving at the given instant, and
        // dividing by 60000 turns that into minutes.
        return TimeZone.getTimeZone("Europe/Budapest").getOffset(System.currentTimeMillis()) / 60000;
    }
}
