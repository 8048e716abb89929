/*
 * Reads, replaces and counts the rows of the navafakod table, turning each row's id, nev and kod
 * columns into a StationRecord. Each method holds the DatabaseHelper class lock for its whole run,
 * so calls from these DAOs that use the same lock never interleave. Once getDatabase2 returns a
 * database, every path hands that same database back to closeDatabase2. SQL errors go to the
 * helper's errorListener when one is set, instead of being thrown to the caller.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.StationRecord;

import java.util.ArrayList;
import java.util.List;

public final class NavAfakodDao {

    /**
     * Returns rows in ascending id order. It returns an empty list, never null, when the database
     * is unavailable or the table is empty. If the query fails partway, it returns the rows read
     * before the failure.
     */
    public static List<StationRecord> fetchAllNavAfakod(){
        Cursor cursor = null;
        List<StationRecord> result = new ArrayList<>();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                try {
                    // The projection order fixes the cursor indices read below: 0 is id, 1 is nev
                    // and 2 is kod.
                    cursor = db.query("navafakod", new String[]{"id", "nev", "kod"}, null, null, null, null, "id");
                    if (cursor != null) {
                        // On an empty cursor, moveToFirst leaves it past the end, so isAfterLast
                        // is true at once and the loop body never runs.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            StationRecord sub = new StationRecord();
                            sub.setId(cursor.getInt(0));
                            sub.setName(cursor.getString(1));
                            sub.setCode(cursor.getString(2));
                            result.add(sub);
                        }
                    }

                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchAllKozteruletVO(...) failed", e);
                    }
                } finally {
                    // Nested finally blocks make sure closeDatabase2 still runs even if closing
                    // the cursor throws.
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces the whole table with data. The delete and every insert share one transaction, so if
     * any insert throws, setTransactionSuccessful is skipped, endTransaction rolls back, and the
     * previous rows survive. A null or empty list leaves the table as it was rather than clearing
     * it.
     */
    public static void insertNavAfakod2(List<StationRecord> data){
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                if (data != null && data.size() > 0) {
                    try {
                        db.beginTransaction();
                        db.delete("navafakod", null, null);

                        for (StationRecord vo : data) {
                            db.insertOrThrow("navafakod", "", vo.toContentValues());
                        }

                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onError("insertNavAfakod(...) failed", e);
                        }
                    } finally {
                        try {
                            db.endTransaction();
                        } finally {
                            DatabaseHelper.getInstance().closeDatabase2(db);
                        }
                    }
                } else {
                    // The database was already obtained, so it is released here too, keeping each
                    // getDatabase2 paired with a close.
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
        }
    }

    /**
     * Returns 0 when the database is unavailable or the query fails, so a zero cannot tell an
     * empty table from an error.
     */
    public static Integer countNavAfakod(){
        synchronized (DatabaseHelper.class) {
            Cursor cursor = null;
            int count = 0;
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                try {
                    String query = "SELECT COUNT(*) FROM navafakod";
                    cursor = db.rawQuery(query, null);
                    // COUNT(*) always yields exactly one row, so moving to it without checking the
                    // result is enough.
                    cursor.moveToFirst();
                    count = cursor.getInt(0);

                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("getNavAfakodCount(...) failed", e);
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
