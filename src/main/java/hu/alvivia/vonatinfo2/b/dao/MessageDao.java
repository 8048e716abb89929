/*
 * Holds title and text pairs in the jemessages table. insertMessages replaces the stored list,
 * fetchAllMessages reads it back, and deleteAllMessages empties it. Each method locks on
 * DatabaseHelper.class and opens and closes its own database.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.DbUtils;
import hu.alvivia.vonatinfo2.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

public final class MessageDao extends DbUtils {

  public static void insertMessages(List<MessageItem> messages) {
    synchronized (DatabaseHelper.class) {
      // A null or empty list leaves the stored messages in place; deleteAllMessages is the way to
      // clear them.
      if (messages == null || messages.size() == 0) {
        return;
      }
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);

      if (database != null) {
        try {
          database.beginTransaction();
          // The delete and the inserts share one transaction, so a failed insert rolls back to the
          // previous messages.
          database.delete("jemessages", null, null);

          for (MessageItem messageItem : messages) {
            database.insertOrThrow("jemessages", "", messageItem.toContentValues());
          }

          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("insert messages failed", e);
        } finally {
          endTransactionAndClose(database);
        }

      }
    }
  }

  /**
   * Rows come back sorted by message text, not in insertion order. The list is empty when no
   * database is available or the query fails.
   */
  public static List<MessageItem> fetchAllMessages() {
    synchronized (DatabaseHelper.class) {
      List<MessageItem> result = new ArrayList();
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
      if (database != null) {
        Cursor cursor = null;

        try {
          cursor = database.query("jemessages", new String[]{"title", "message"}, null, null, null,
            null, "message");
          if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
              MessageItem kozteruletVO = new MessageItem();
              kozteruletVO.setTitle(cursor.getString(0));
              kozteruletVO.setText(cursor.getString(1));
              result.add(kozteruletVO);
              cursor.moveToNext();
            }
          }
        } catch (SQLiteException e) {
          logError("fetchAllKozteruletVO failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }
      }

      return result;
    }
  }

  public static void deleteAllMessages() {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        try {
          database.beginTransaction();
          database.delete("jemessages", null, null);
          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("daomessages.deleteAll(...) failed", e);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }

  }
}
