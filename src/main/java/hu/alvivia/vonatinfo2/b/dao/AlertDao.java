/*
 * Stores and reads alarm entries in the alert table. Every method takes the shared lock on
 * DatabaseHelper.class, opens a database through the DatabaseHelper singleton, and closes it again
 * before returning, so no connection or cursor outlives a call. Writes run in a transaction that
 * is marked successful only after the statement succeeds. SQL errors are logged and turned into a
 * fallback return value instead of being thrown, and readAlert maps the fixed alertColumns order
 * onto an AlarmEntry.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.DbUtils;
import hu.alvivia.vonatinfo2.model.AlarmEntry;

import java.util.ArrayList;
import java.util.List;

public final class AlertDao extends DbUtils {
  /**
   * readAlert reads these columns by index 0 to 6, so adding or reordering a name here must be
   * mirrored there.
   */
  private static final String[] alertColumns = new String[]{"_id", "station_id", "station_name",
    "scheudle_time", "expected_time", "alarm_time", "comment_text"};

  /**
   * Overwrites the row whose _id equals entry.getId() with all of the entry's values; if no row
   * has that id, nothing changes and no error is raised.
   */
  public static void updateAlert(AlarmEntry entry) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);

      if (database != null) {
        try {
          database.beginTransaction();
          String[] whereArgs = new String[]{entry.getId() + ""};
          database.update("alert", entry.toContentValues(), "_id = ? ", whereArgs);
          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("update failed", e);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }

  }

  /**
   * Assigns the next id itself by reading the highest _id and adding one, e.g. a highest id of 7
   * gives 8 and an empty table gives 1. The id is written back into entry and returned; -1 means
   * there was no database or the insert failed.
   */
  public static int insertAlert(AlarmEntry entry) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        try {
          Cursor cursor = null;

          try {
            // The id lookup and the insert share one transaction under the class lock, so two
            // calls cannot pick the same id.
            database.beginTransaction();
            cursor = database.query("alert", new String[]{"_id"}, null, null, null,
              null, "_id desc", "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
              entry.setId(cursor.getInt(0) + 1);
            } else {
              entry.setId(1);
            }

            database.insertOrThrow("alert", "", entry.toContentValues());
            int id = entry.getId();
            database.setTransactionSuccessful();
            // Returning here still runs both finally blocks: the cursor is closed, then the
            // transaction, already marked successful, is ended and the database closed.
            return id;
          } catch (SQLException e) {
            logError("insert failed", e);
          } finally {
            closeCursor(cursor);
          }
        } finally {
          endTransactionAndClose(database);
        }
      }
      return -1;
    }
  }

  /**
   * Returns every alert sorted by alarm_time ascending; the list is empty, never null, when no
   * database is available or the query fails.
   */
  public static List<AlarmEntry> fetchAllAlerts() {
    synchronized (DatabaseHelper.class) {
      List<AlarmEntry> result = new ArrayList();
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);

      if (database != null) {
        Cursor cursor = null;

        try {
          cursor = database.query("alert", alertColumns, null, null, null, null, "alarm_time");
          if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
              result.add(readAlert(cursor));
              cursor.moveToNext();
            }
          }
        } catch (SQLiteException e) {
          logError("fetchAll(...) failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }
      }
      return result;
    }
  }

  /**
   * Returns null when the id has no row, the database is unavailable or the query fails.
   */
  public static AlarmEntry fetchAlertById(int alertId) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
      AlarmEntry alert = null;
      if (database != null) {
        Cursor cursor = null;

        try {
          String[] selectionArgs = new String[]{String.valueOf(alertId)};
          cursor = database.query("alert", alertColumns, "_id = ? ", selectionArgs, null,
            null, null);
          cursor.moveToFirst();
          if (!cursor.isAfterLast()) {
            alert = readAlert(cursor);
          }
        } catch (SQLiteException e) {
          logError("fetch failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }
      }
      return alert;
    }
  }

  public static void deleteAlert(int alertId) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        try {
          database.beginTransaction();
          String[] selectionArgs = new String[]{String.valueOf(alertId)};
          database.delete("alert", "_id = ? ", selectionArgs);
          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("delete(...) failed", e);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }

  }

  /**
   * Looks for alerts whose alarm_time falls in the 59-second window starting at ertek. If any
   * exist, it returns the alarm_time of the last row the cursor yields plus one second; otherwise
   * ertek comes back unchanged. Example: ertek 100000 with one row at 130000 returns 131000.
   */
  public static long getLastAlertTime2(long ertek) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
      if (database != null) {
        Cursor cursor = null;

        try {
          String[] selectionArgs = new String[]{String.valueOf(ertek), "" + (ertek + 59000L)};
          cursor = database.query("alert", new String[]{"alarm_time"},
            "alarm_time >= ?  AND alarm_time <= ? ", selectionArgs, null, null, null);
          int count = 0;
          cursor.moveToFirst();
          cursor.moveToFirst();

          while (!cursor.isAfterLast()) {
            ertek = cursor.getLong(0);
            ++count;
            cursor.moveToNext();
          }
          if (count > 0) {
            ertek += 1000L;
          }
        } catch (SQLiteException e) {
          logError("getLastAlertTime(...) failed", e);

        } finally {
          closeCursorAndDatabase(cursor, database);
        }
      }
    }
    return ertek;
  }

  /**
   * Expects a cursor already positioned on a row in the alertColumns layout; it does not move the
   * cursor.
   */
  private static AlarmEntry readAlert(Cursor cursor) {
    AlarmEntry alert = new AlarmEntry();
    alert.setId(cursor.getInt(0));
    alert.setStationId(cursor.getString(1));
    alert.setStationName(cursor.getString(2));
    alert.setScheduleTime(cursor.getString(3));
    alert.setExpectedTime(cursor.getString(4));
    alert.setAlarmTime(cursor.getLong(5));
    alert.setCommentText(cursor.getString(6));
    return alert;
  }
}
