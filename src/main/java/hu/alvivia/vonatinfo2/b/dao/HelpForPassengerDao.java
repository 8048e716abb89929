/*
 * Tracks, for each help hint name, whether the hint is still active, using the flag column of the
 * helpforpassenger table. isHelpActive answers that question and registers unknown names with flag
 * 0. setHintPassive sets the flag to 1, so later checks return false. Each call locks
 * DatabaseHelper.class and opens and closes its own database.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.DbUtils;
import hu.alvivia.vonatinfo2.model.IdNameFlag;

public final class HelpForPassengerDao extends DbUtils {

  /**
   * Returns the new row id, or -1 when no database is available or the insert fails.
   */
  private static long insertHelpForPassenger(IdNameFlag helpForPassengerName) {
    synchronized (DatabaseHelper.class) {
      long rowId = -1L;
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);

      if (database != null) {
        try {
          database.beginTransaction();
          rowId = database.insertOrThrow("helpforpassenger", "",
            helpForPassengerName.toContentValues());
          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("insertHelpForPassengers(...) failed", e);
        } finally {
          endTransactionAndClose(database);
        }
      }
      return rowId;
    }
  }

  /**
   * Visszaadja hogy őt aktív  e a paraméterként adott help objektum
   */
  public static boolean isHelpActive(String name) {
    // With these defaults, a name that has no row or cannot be read counts as active.
    boolean helpActive = true;
    boolean dataFound = false;
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        Cursor cursor = null;
        try {
          String[] selectionArgs = new String[]{name};
          database.beginTransaction();
          cursor = database.query("helpforpassenger", new String[]{"flag"}, "name = ? ",
            selectionArgs, null, null, "id");

          if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
              dataFound = true;
              int tmpFlag = cursor.getInt(0);
              // Any row with a non-zero flag for this name makes the hint inactive, even if other
              // rows for it have flag 0.
              if (tmpFlag != 0) {
                helpActive = false;
              }
            }
          }

          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("searchisHelpIsActive(...) failed", e);
        } finally {
          try {
            closeCursor(cursor);
            database.endTransaction();
          } finally {
            DatabaseHelper.getInstance().closeDatabase2(database);
          }
        }

      }
    }

    // The first time a name is seen, it is stored with flag 0. This runs after the lock is
    // released, and insertHelpForPassenger takes the lock again with its own database.
    if (!dataFound) {
      IdNameFlag helpForPassengers = new IdNameFlag();
      helpForPassengers.setName(name);
      helpForPassengers.setFlag(0);
      insertHelpForPassenger(helpForPassengers);
    }
    return helpActive;
  }

  /**
   * A paraméterként adott help objektumot passzivizálja
   */
  public static void setHintPassive(String name) {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
      if (database != null) {
        try {
          String[] whereArgs = new String[]{name};
          database.beginTransaction();
          ContentValues value = new ContentValues();
          // Flag 1 is what isHelpActive reads as inactive; every row with this name is updated,
          // and a name with no row is left untouched.
          value.put("flag", 1);
          database.update("helpforpassenger", value, "name = ? ", whereArgs);
          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("setHintToPassive(...) failed", e);
        } finally {
          endTransactionAndClose(database);
        }
      }
    }

  }
}
