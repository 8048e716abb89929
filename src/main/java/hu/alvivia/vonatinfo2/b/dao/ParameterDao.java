/*
 * Replaces and counts the rows of the parameter table. Both methods hold the DatabaseHelper class
 * lock for their full run and return the database they got from getDatabase2 to closeDatabase2 on
 * every path. SQL errors are routed to the helper's errorListener when it is set.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Parameter;

import java.util.List;

public final class ParameterDao {
    /**
     * Does nothing to the table when data is null or empty. Otherwise it clears the parameter
     * table, calls TextTable.deleteByType with the same database and the type "rating" inside the
     * open transaction, and then inserts each parameter. If any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the delete of the
     * parameter table.
     */
    public static void insertParameters(List<Parameter> data){
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                if (data != null && data.size() > 0) {
                    try {
                        db.beginTransaction();
                        db.delete("parameter", null, null);
                        // This runs after beginTransaction on the same db, so it happens only when
                        // data is non-empty.
                        TextTable.deleteByType(db, "rating");

                        for (Parameter vo : data) {
                            db.insertOrThrow("parameter", "", vo.toContentValues());
                        }

                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onError("insert(...) failed", e);
                        }
                    } finally {
                        try {
                            db.endTransaction();
                        } finally {
                            DatabaseHelper.getInstance().closeDatabase2(db);
                        }
                    }
                } else {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
        }
    }


    /**
     * Returns 0 when the database cannot be obtained or the COUNT(*) query fails, so a 0 result
     * cannot be told apart from an empty table.
     */
    public static Integer countParameters2(){
        synchronized (DatabaseHelper.class) {
            Cursor cursor = null;
            int count = 0;
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                try {
                    String query = "SELECT COUNT(*) FROM parameter";
                    cursor = db.rawQuery(query, null);
                    cursor.moveToFirst();
                    // COUNT(*) returns a single row even for an empty table, so reading column 0
                    // after moveToFirst is enough.
                    count = cursor.getInt(0);

                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("countParameters(...) failed", e);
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
