/*
 * Stores and reads passenger types in the passenger_type table through DatabaseHelper, which
 * supplies the database handle. savePassengerTypes replaces the whole table and stamps each row
 * with its list position, and loadPassengerTypes reads the rows back in that position order. The
 * remaining methods look up single rows, single columns, a count, or the row flagged as default.
 * Every method holds the DatabaseHelper class lock while it opens, uses and closes its handle.
 * Database failures are reported to the helper's errorListener when one is set and are not
 * rethrown, so callers get empty, zero or null results instead.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;

import java.util.ArrayList;
import java.util.List;

public final class PassengerTypeDao {

    /**
     * Writes the given list over the stored passenger types and returns nothing; a null or empty
     * list leaves the table as it was.
     */
    public static void savePassengerTypes(final List<PassengerTypeVO> aResult) {
        synchronized (DatabaseHelper.class) {
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            final SQLiteDatabase db = dbHelper.getDatabase2(false);
            // With no list to store, the handle is still closed when one was obtained, so every
            // getDatabase2 call is paired with closeDatabase2.
            if (db == null || aResult == null || aResult.size() <= 0) {
                if (db != null) {
                    dbHelper.closeDatabase2(db);
                }
                return;
            }
            try {
                db.beginTransaction();
                // The delete and the inserts share one transaction, so a failing insert leaves the
                // earlier rows in place rather than a partly written table.
                db.delete("passenger_type", null, null);
                int sorrend = 0;
                for (final PassengerTypeVO pt : aResult) {
                    // Each item's order field is changed in place to its list index, so a list of
                    // three items gets 0, 1 and 2. loadPassengerTypes sorts on this column, which
                    // gives back the list in the order it was saved.
                    pt.setPtOrder(Integer.valueOf(sorrend));
                    db.insertOrThrow("passenger_type", "", pt.toContentValues());
                    sorrend++;
                }
                // This is skipped when an exception is thrown above, so endTransaction then rolls
                // the work back.
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance()
                        .errorListener.onError("insertPassengerType(...) failed", e);
                }
            } finally {
                // The nested finally closes the handle even if endTransaction throws.
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
        }
    }

    /**
     * Returns every stored passenger type in saved order, or an empty list when no database handle
     * is available or the query fails.
     */
    public static List<PassengerTypeVO> loadPassengerTypes() {
        synchronized (DatabaseHelper.class) {
            final List<PassengerTypeVO> aResult = new ArrayList<PassengerTypeVO>();
            final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db == null) {
                return aResult;
            }
            Cursor cursor = null;
            try {
                // The column indexes used below (0 to 9) follow the order of this projection, so
                // the two must be changed together.
                cursor = db.query("passenger_type", new String[] { "id", "name", "code",
                    "description", "from_age", "to_age", "type_min", "type_max", "is_default",
                    "discounts" }, null, null, null, null, "ptorder ASC ");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        final PassengerTypeVO pt;
                        pt = new PassengerTypeVO();
                        pt.setId(Integer.valueOf(cursor.getInt(0)));
                        pt.setName(cursor.getString(1));
                        pt.setCode(cursor.getString(2));
                        pt.setDescription(cursor.getString(3));
                        pt.setFromAge(cursor.getString(4));
                        pt.setToAge(cursor.getString(5));
                        pt.setTypeMin(cursor.getString(6));
                        pt.setTypeMax(cursor.getString(7));
                        // A stored is_default value counts as true only when it is exactly 1.
                        pt.setIsDefault(Boolean.valueOf(cursor.getInt(8) == 1));
                        final List<String> discList = new ArrayList<String>();
                        final String discs = cursor.getString(9);
                        if (discs != null) {
                            // Discounts are stored as one text value in list form. For example,
                            // "[A, B]" splits into "[A" and " B]", and stripping brackets and
                            // spaces gives "A" and "B". An empty stored string yields a list
                            // holding one empty string, while a null value yields an empty list.
                            final String[] discTypes = discs.split(",");
                            for (final String type : discTypes) {
                                discList.add(type.replace("[", "").replace("]", "").replace(" ", ""));
                            }
                        }
                        pt.setDiscounts(discList);
                        aResult.add(pt);
                        cursor.moveToNext();
                    }
                }
            } catch (final SQLiteException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener
                        .onError("fetchAllPassengerTypes(...) failed", e);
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
            return aResult;
        }
    }

    /**
     * Returns the number of stored passenger types, or 0 when no handle is available or the query
     * fails.
     */
    public static Integer countPassengerTypes2() {
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            int count = 0;
            if (db == null) {
                return Integer.valueOf(count);
            }
            Cursor cursor = null;
            final String sql = "SELECT COUNT(*) FROM passenger_type";
            try {
                // COUNT(*) always yields exactly one row, so the cursor is read at its first
                // position without checking for emptiness.
                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } catch (final SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance()
                        .errorListener.onError("countPassengerTypes(...) failed", e);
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
            return Integer.valueOf(count);
        }
    }

    /**
     * Returns the passenger type whose is_default is 1, with only id and name filled in, or null
     * when there is none.
     */
    public static PassengerTypeVO getDefaultPassengerType() {
        PassengerTypeVO pt = null;
        try {
            // The outer catch around the lock catches any Exception, including ones that are not
            // SQL exceptions. This method therefore never throws and returns whatever value pt
            // held at that point.
            synchronized (DatabaseHelper.class) {
                final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
                if (db == null) {
                    return pt;
                }
                try {
                    db.beginTransaction();
                    final Cursor c =
                        db.query("passenger_type", new String[] { "id", "name" }, "is_default = ? ",
                            new String[] { "1" }, null, null, "name");
                    if (c != null) {
                        c.moveToFirst();
                        // Each matching row replaces pt, so when several rows are flagged as
                        // default, the one with the last name in sort order is returned.
                        while (!c.isAfterLast()) {
                            pt = new PassengerTypeVO();
                            pt.setId(Integer.valueOf(c.getInt(0)));
                            pt.setName(c.getString(1));
                            c.moveToNext();
                        }
                        c.close();
                    }
                    db.setTransactionSuccessful();
                } catch (final SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                            .onError("getJEIdForFelnottUtastipus(...) failed", e);
                    }
                }
                finally {
                    try {
                        db.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        } catch (final Exception e) {
            // Failures are ignored; the last value read is returned
        }
        return pt;
    }

    /**
     * Returns the full passenger type with the given id, or null when no handle is available, no
     * row matches, or the query fails.
     */
    public static PassengerTypeVO getPassengerTypeById(final Integer aId) {
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            PassengerTypeVO passengerType = null;
            if (db == null) {
                return passengerType;
            }
            try {
                // The id is bound as a text argument. A null aId becomes the text "null" through
                // String.valueOf.
                final String[] selectionArgs = new String[] { String.valueOf(aId) };
                db.beginTransaction();
                final Cursor cursor =
                    db.query("passenger_type", new String[] { "id", "name", "code", "description",
                        "from_age", "to_age", "type_min", "type_max", "is_default", "discounts" },
                        "id = ? ", selectionArgs, null, null, "id");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        final PassengerTypeVO ptVO;
                        ptVO = new PassengerTypeVO();
                        // The result is assigned as soon as the object is created, so a failure
                        // while its fields are being filled returns a partly populated object.
                        passengerType = ptVO;
                        ptVO.setId(Integer.valueOf(cursor.getInt(0)));
                        ptVO.setName(cursor.getString(1));
                        ptVO.setCode(cursor.getString(2));
                        ptVO.setDescription(cursor.getString(3));
                        ptVO.setFromAge(cursor.getString(4));
                        ptVO.setToAge(cursor.getString(5));
                        ptVO.setTypeMin(cursor.getString(6));
                        ptVO.setTypeMax(cursor.getString(7));
                        ptVO.setIsDefault(Boolean.valueOf(cursor.getInt(8) == 1));
                        // This uses the same discount parsing as loadPassengerTypes, so both
                        // places must change together to stay consistent.
                        final List<String> discList = new ArrayList<String>();
                        final String discs = cursor.getString(9);
                        if (discs != null) {
                            final String[] discTypes = discs.split(",");
                            for (final String type : discTypes) {
                                discList.add(type.replace("[", "").replace("]", "").replace(" ", ""));
                            }
                        }
                        ptVO.setDiscounts(discList);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener
                        .onError("getPassengerCodeById(...) failed", e);
                }
            } finally {
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
            return passengerType;
        }
    }

    /**
     * Returns only the name of the type with the given id. The result is an empty string when no
     * handle is available, no row matches, or the query fails, so callers cannot tell these cases
     * apart.
     */
    public static String getPassengerNameById3(final Integer aId) {
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            String name = "";
            if (db == null) {
                return name;
            }
            try {
                final String[] selectionArgs = new String[] { String.valueOf(aId) };
                db.beginTransaction();
                final Cursor cursor =
                    db.query("passenger_type", new String[] { "name" }, "id = ? ",
                        selectionArgs, null, null, "id");
                if (cursor != null) {
                    cursor.moveToFirst();
                    // The last row read wins; with the filter on id, this is normally the single
                    // matching row.
                    while (!cursor.isAfterLast()) {
                        name = cursor.getString(0);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener
                        .onError("getPassengerNameById(...) failed", e);
                }
            } finally {
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
            return name;
        }
    }

    /**
     * Same lookup pattern as getPassengerNameById3, but it reads the code column. The result is an
     * empty string when no handle is available, no row matches, or the query fails.
     */
    public static String getPassengerCodeById2(final Integer aId) {
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            String code = "";
            if (db == null) {
                return code;
            }
            try {
                final String[] selectionArgs = new String[] { String.valueOf(aId) };

                db.beginTransaction();
                final Cursor cursor =
                    db.query("passenger_type", new String[] { "code" }, "id = ? ", selectionArgs,
                        null, null, "id");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        code = cursor.getString(0);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener
                        .onError("getPassengerCodeById(...) failed", e);
                }
            } finally {
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
            return code;
        }
    }

    /**
     * Builds the age range of one passenger type as from and to joined by "#". The result is an
     * empty string when no handle is available, no row matches, or the query fails.
     */
    public static String getPassengerAgeRangeById(final Integer aId) {
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            String range = "";
            if (db == null) {
                return range;
            }
            try {
                final String[] selectionArgs = new String[] { String.valueOf(aId) };

                db.beginTransaction();
                final Cursor cursor =
                    db.query("passenger_type", new String[] { "from_age", "to_age" }, "id = ? ",
                        selectionArgs, null, null, "id");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Both ages are read as long and narrowed to int before being joined; for
                        // example, from_age 6 and to_age 14 give "6#14".
                        range = (int) cursor.getLong(0) + "#" + (int) cursor.getLong(1);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener
                        .onError("getPassengerCodeById(...) failed", e);
                }
            } finally {
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }
            return range;
        }
    }
}
