/*
 * Reads, replaces and counts rating criteria rows in the "rating" table. Each method locks
 * DatabaseHelper.class, takes a connection from getDatabase2 and returns it through closeDatabase2
 * in a finally block or an explicit branch. Reads pass true to getDatabase2 and the write passes
 * false. SQL failures are not rethrown: they go to the helper's errorListener when one is set, and
 * the caller gets an empty or partial list, or zero.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.RatingCriteria;

import java.util.ArrayList;
import java.util.List;

public final class RatingDao {

    /**
     * Builds one criteria per row, ordered by id, reading columns by their position in the
     * projection. With a null connection or an empty table the list stays empty, because
     * moveToFirst fails and isAfterLast is then true. If a SQLiteException interrupts the loop,
     * the rows already added are still returned.
     */
    public static List<RatingCriteria> fetchAll2() {
        synchronized (DatabaseHelper.class) {
            List<RatingCriteria> criterias = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("rating", new String[]{"id", "name_text_id", "description_text_id"},
                            null, null, null, null, "id");
                    if (cursor != null) {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            RatingCriteria criteria = new RatingCriteria();
                            criteria.setId(cursor.getInt(0));
                            criteria.setName(cursor.getString(1));
                            criteria.setDescription(cursor.getString(2));
                            criterias.add(criteria);
                        }
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                                .onError("fetchAll(...) failed", e);
                    }
                } finally {
                    // The nested finally releases the connection even when closing the cursor
                    // throws.
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
            return criterias;
        }
    }

    public static void replaceAll(List<RatingCriteria> ratingCriterias) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            // A null or empty list deletes nothing, so the stored ratings are kept.
            if (db != null && ratingCriterias != null && ratingCriterias.size() > 0) {
                try {
                    db.beginTransaction();
                    // The old rows and the "rating" entries handled by TextTable.deleteByType are
                    // removed in the same transaction as the inserts.
                    db.delete("rating", null, null);
                    TextTable.deleteByType(db, "rating");
                    for (RatingCriteria ratingCriteria : ratingCriterias) {
                        // insertOrThrow raises SQLException on a failed insert, which skips
                        // setTransactionSuccessful, so endTransaction rolls back the deletes too.
                        db.insertOrThrow("rating", "", ratingCriteria.toContentValues());
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                                .onError("insert(...) failed", e);
                    }
                } finally {
                    try {
                        db.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            } else if (db != null) {
                DatabaseHelper.getInstance().closeDatabase2(db);
            }
        }
    }

    /**
     * The result stays 0 when no connection is available or the query fails, so 0 alone does not
     * prove the table is empty.
     */
    public static Integer countRatings2() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            int result = 0;
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT COUNT(*) FROM rating", null);
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                                .onError("countRatings(...) failed", e);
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

}
