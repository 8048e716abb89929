/*
 * Manages the navmegyekod table. It can wipe the table and refill it from a list of StationEntry
 * objects, read every row back sorted by id, or count the rows. Each method runs entirely under
 * the DatabaseHelper class lock and pairs one getDatabase2 call with a closeDatabase2 on the same
 * database along every path. SQL failures are reported to the helper's errorListener if one is
 * set, and are not rethrown.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.StationEntry;

import java.util.ArrayList;
import java.util.List;

public final class NavMegyekodDao {

    /**
     * Clearing the table and inserting the new rows happen inside one transaction. A failing
     * insertOrThrow therefore rolls back the delete as well, and the old contents stay in place.
     */
    public static void insertNavMegyekod2(List<StationEntry> data){
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                if (data != null && data.size() > 0) {
                    try {
                        db.beginTransaction();
                        // The delete is part of the open transaction. It only takes effect if the
                        // loop below finishes and the transaction is marked successful.
                        db.delete("navmegyekod", null, null);

                        for (StationEntry vo : data) {
                            db.insertOrThrow("navmegyekod", "", vo.toContentValues());
                        }

                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onError("insertNavMegyekod(...) failed", e);
                        }
                    } finally {
                        try {
                            // endTransaction commits only if setTransactionSuccessful was reached;
                            // otherwise it discards both the delete and any rows inserted so far.
                            db.endTransaction();
                        } finally {
                            DatabaseHelper.getInstance().closeDatabase2(db);
                        }
                    }
                } else {
                    // A null or empty list skips the delete entirely, so callers cannot clear the
                    // table by passing nothing. The database is still closed here to balance the
                    // getDatabase2 call.
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
        }
    }

    /**
     * Builds one StationEntry per row, reading id, nev and kod from cursor positions 0, 1 and 2 as
     * fixed by the projection. The result list is never null: it is empty when the database is
     * unavailable or the table has no rows.
     */
    public static List<StationEntry> fetchAllNavMegyekod(){
        synchronized (DatabaseHelper.class) {
            Cursor cursor = null;
            List<StationEntry> result = new ArrayList<>();

            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                try {
                    cursor = db.query("navmegyekod", new String[]{"id", "nev", "kod"}, null, null, null, null, "id");
                    if (cursor != null) {
                        // If the cursor has no rows, moveToFirst puts it past the end and the loop
                        // does not run.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            StationEntry next = new StationEntry();
                            next.setId(cursor.getInt(0));
                            next.setName(cursor.getString(1));
                            next.setCode(cursor.getString(2));
                            result.add(next);
                        }
                    }

                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchAllKozteruletVO(...) failed", e);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Returns the row count, or 0 when no database is available or the query raises an
     * SQLException. The int is boxed on return, so the Integer result is never null.
     */
    public static Integer countNavMegyekod2(){
        synchronized (DatabaseHelper.class) {
            int count = 0;
            Cursor cursor = null;

            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                try {
                    String query = "SELECT COUNT(*) FROM navmegyekod";
                    cursor = db.rawQuery(query, null);
                    // An aggregate COUNT(*) query always produces one row, which is why the result
                    // of moveToFirst is not checked.
                    cursor.moveToFirst();
                    count = cursor.getInt(0);

                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("countNavMegyekod(...) failed", e);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
            return count;
        }
    }
}
