/*
 * Clears and reads the route_simple_search table, which holds an is_visible flag for each _id.
 * Both methods lock on DatabaseHelper.class, get the database from getDatabase2 and release it
 * with closeDatabase2 in finally, the same pattern RoutePropertyDao uses. Failures go to the
 * helper's errorListener when one is set instead of being thrown.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;

import java.util.HashMap;

public final class SimpleSearchDao {

    /**
     * Deletes every row in one transaction. If the delete throws, endTransaction rolls it back,
     * and the nested finally still closes the database.
     */
    public static void clearSimpleSearch() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return;
            }

            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.delete("route_simple_search", null, null);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException sqle) {
                if (DatabaseHelper.getInstance().errorListener != null)
                    DatabaseHelper.getInstance().errorListener.onError("insertItems(...) failed", sqle);
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
        }
    }

    /**
     * Maps each row's _id, read as a string, to whether is_visible equals 1; any other number,
     * such as 0 or 2, maps to false. Returns an empty map when the table is empty, when no
     * database opens or when the query fails.
     */
    public static HashMap<String, Boolean> fetchVisibilityMap() {
        synchronized (DatabaseHelper.class) {
            HashMap<String, Boolean> results = new HashMap<>();

            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
            if (database != null) {
                Cursor cursor = null;
                try {
                    cursor = database.query(
                            "route_simple_search",
                            new String[]{
                                    "_id",
                                    "is_visible"
                            },
                            null,
                            null,
                            null,
                            null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            String id = cursor.getString(0);
                            boolean visibility = cursor.getInt(1) == 1;
                            results.put(id, visibility);

                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                } catch (SQLiteException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null)
                        DatabaseHelper.getInstance().errorListener.onError("fetchAll(...) failed", sqle);
                } finally {
                    if (cursor != null)
                        cursor.close();

                    DatabaseHelper.getInstance().closeDatabase2(database);
                }
            }

            return results;
        }
    }

}
