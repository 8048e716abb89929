/*
 * Replaces and reads the street-type data held in the kozteruletjellegeadatok table.
 * insertKozterulet swaps the table contents for a new list, fetchAllKozterulet turns every row
 * into a StreetTypeData, and getKozteruletCount2 reports how many rows there are. Every method
 * locks on DatabaseHelper.class and closes its database before returning.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.DbUtils;
import hu.alvivia.vonatinfo2.model.StreetTypeData;

import java.util.ArrayList;
import java.util.List;

public final class KozteruletDao extends DbUtils {
  /**
   * fetchAllKozterulet reads these by index: 0 is id, 1 is name, 2 is azonosito.
   */
  private static final String[] kozteruletColumns = new String[]{"id", "name",
    "azonosito"};

  public static void insertKozterulet(List<StreetTypeData> kozterulets) {
    synchronized (DatabaseHelper.class) {
      // A null or empty list keeps the current data.
      if (kozterulets == null || kozterulets.size() == 0) {
        return;
      }
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);

      if (database != null) {
        try {
          database.beginTransaction();
          database.delete("kozteruletjellegeadatok", null, null);
          // TextTable's "rating" entries are cleared in the same transaction, so they are removed
          // only if the new street types are stored as well.
          TextTable.deleteByType(database, "rating");
          for (StreetTypeData kozterulet : kozterulets) {
            // insertOrThrow makes any bad row raise, which skips setTransactionSuccessful, so
            // ending the transaction rolls back the deletes as well.
            database.insertOrThrow("kozteruletjellegeadatok", "",
              kozterulet.toContentValues());
          }

          database.setTransactionSuccessful();
        } catch (SQLException e) {
          logError("insertKozteruletVO(...) failed", e);
        } finally {
          endTransactionAndClose(database);
        }

      }
    }
  }


  /**
   * Returns rows ordered by id; the list is empty when no database is available or the query
   * fails.
   */
  public static List<StreetTypeData> fetchAllKozterulet() {
    synchronized (DatabaseHelper.class) {
      List<StreetTypeData> result = new ArrayList();
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);

      if (database != null) {
        Cursor cursor = null;

        try {
          cursor = database.query("kozteruletjellegeadatok", kozteruletColumns, null, null, null, null,
            "id");
          if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
              StreetTypeData kozt = new StreetTypeData();
              kozt.setId(cursor.getInt(0));
              kozt.setName(cursor.getString(1));
              kozt.setCode(cursor.getString(2));

              // split the code column into separate codes
              List<String> codes = new ArrayList();
              String codeataCursor = cursor.getString(2);
              if (codeataCursor != null) {
                // Splits the azonosito text on commas and strips brackets and spaces from each
                // part, e.g. "[A1, B2]" becomes "A1" and "B2".
                String[] codesparts = codeataCursor.split(",");
                int length = codesparts.length;

                for (int i = 0; i < length; ++i) {
                  String code = codesparts[i];
                  code = code.replace("[", "");
                  code = code.replace("]", "");
                  code = code.replace(" ", "");
                  codes.add(code);
                }
              }

              result.add(kozt);
              cursor.moveToNext();
            }
          }
        } catch (SQLiteException e) {
          logError("fetchAllKozteruletVO(...) failed", e);
        } finally {
          closeCursorAndDatabase(cursor, database);
        }
      }
      return result;
    }
  }

  /**
   * Returns the row count, or 0 when no database is available or the query fails.
   */
  public static Integer getKozteruletCount2() {
    synchronized (DatabaseHelper.class) {
      SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
      int result = 0;

      if (database != null) {
        Cursor cursor = null;
        try {
          cursor = database.rawQuery("SELECT COUNT(*) FROM kozteruletjellegeadatok", null);
          cursor.moveToFirst();
          result = cursor.getInt(0);
        } catch (SQLException e) {
          logError("getKozteruletCount(...) failed", e);
        } finally {

          closeCursorAndDatabase(cursor, database);
        }
      }
      return result;
    }
  }


}
