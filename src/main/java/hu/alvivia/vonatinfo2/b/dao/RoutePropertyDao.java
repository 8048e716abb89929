/*
 * Stores and reads route properties as rows of route_id, code and value in the route_property
 * table. Every method locks on DatabaseHelper.class, gets the database from getDatabase2 and hands
 * it back to closeDatabase2 in a finally block, so each call is one open-use-close cycle,
 * serialized against any other code holding that lock. Reads pass true to getDatabase2; writes
 * pass false and run in a transaction that commits only once setTransactionSuccessful has been
 * reached. SQL errors are not thrown to callers: they go to the helper's errorListener when one is
 * set, and the method returns its default or partial result.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.RouteValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only static methods and no fields, so no state is kept between calls; everything lives in the
 * database.
 */
public final class RoutePropertyDao {

    /**
     * Deletes every row of route_property in one transaction and returns quietly when no writable
     * database is available.
     */
    public static void clearRouteProperties() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
            if (database == null) {
                return;
            }

            try {
                database.beginTransaction();
                database.delete("route_property", null, null);
                database.setTransactionSuccessful();
            } catch (SQLException sqle) {
                if (DatabaseHelper.getInstance().errorListener != null)
                    DatabaseHelper.getInstance().errorListener.onError("clearTable(...) failed", sqle);
            } finally {
                // The nested finally makes closeDatabase2 run even if endTransaction throws; if
                // setTransactionSuccessful was not reached, endTransaction rolls the delete back.
                try {
                    database.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(database);
                }
            }
        }
    }

    /**
     * Returns the route_id of a row whose code and value both match. When none matches, it returns
     * one past the highest route_id in the table so a new route can take that id. For example, no
     * match and a largest route_id of 7 gives 8. Returns -1 when no database can be opened.
     */
    public static int findRouteIdByCode(
            String code,
            String value
    ) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
            if (database != null) {
                int result = -1;

                Cursor cursor = null;
                try {
                    String[] columns = {"route_id"};

                    // There is no ORDER BY, so if several rows share this code and value, SQLite
                    // decides which one comes first.
                    cursor = database.query(
                            "route_property", columns,
                            "code = ? AND value = ? ",
                            new String[]{code, value},
                            null, null, null);
                    if (cursor != null) {
                        // Only the first row is read; isAfterLast is true straight after
                        // moveToFirst when the result is empty.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            result = cursor.getInt(0);
                        }
                    }
                    cursor.close();
                    cursor = null;

                    if (result == -1) {// Nem talál elemet, generáltatunk egy új ID-t.
                        // Sorting by route_id descending with a limit of one row reads only the
                        // current maximum id.
                        cursor = database.query(
                                "route_property", columns,
                                null, null,
                                null, null, "route_id desc", "1");
                        if (cursor != null) {
                            cursor.moveToFirst();
                            if (!cursor.isAfterLast()) {
                                result = cursor.getInt(0) + 1;
                            }
                        }
                    }

                    // An empty table starts the ids at 0; a failed lookup keeps -1
                    result = result == -1 ? 0 : result;
                } catch (SQLiteException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null)
                        DatabaseHelper.getInstance().errorListener.onError("getIdByRouteIdByCode(...) failed", sqle);
                } finally {
                    if (cursor != null)
                        cursor.close();

                    DatabaseHelper.getInstance().closeDatabase2(database);
                }

                return result;
            }

            return -1;
        }
    }

    /**
     * Checks for any row with code ROUTE_NAME and exactly this value. SQL = on text uses SQLite's
     * default binary collation, so the match is case sensitive.
     */
    public static boolean routeNameExists(
            String routeName
    ) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
            if (database != null) {
                boolean result = false;

                Cursor cursor = null;
                try {
                    cursor = database.query(
                            "route_property",
                            new String[]{
                                    "route_id",
                                    "code",
                                    "value"},
                            "code = ? AND value = ?",
                            new String[]{"ROUTE_NAME", routeName},
                            null, null, "value");

                    cursor.moveToFirst();
                    if (cursor != null && !cursor.isAfterLast()) {
                        result = true;
                    }
                } catch (SQLiteException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isRouteNameExist(...) failed", sqle);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();

                    DatabaseHelper.getInstance().closeDatabase2(database);
                }

                return result;
            }

            return false;
        }
    }

    /**
     * Returns every row with the given code as RouteValue objects, ordered by value ascending. For
     * text values SQLite orders "10" before "9". The list is empty when nothing matches, when no
     * database opens or when the query fails; a failure in the middle of reading leaves the rows
     * read so far in the list.
     */
    public static List<RouteValue> fetchByCode2(
            String code
    ) {
        synchronized (DatabaseHelper.class) {
            List<RouteValue> results = new ArrayList<>();

            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
            if (database != null) {
                Cursor cursor = null;
                try {
                    cursor = database.query(
                            "route_property",
                            new String[]{
                                    "route_id",
                                    "code",
                                    "value"},
                            "code = ? ",
                            new String[]{code},
                            null, null,
                            "value"
                    );
                    if (cursor != null) {
                        cursor.moveToFirst();

                        // On an empty cursor, moveToFirst leaves it after the last row, so the
                        // loop body never runs.
                        while (!cursor.isAfterLast()) {
                            RouteValue routeValue = new RouteValue();
                            routeValue.setRouteId(cursor.getInt(0));
                            routeValue.setCode(cursor.getString(1));
                            routeValue.setValue(cursor.getString(2));

                            results.add(routeValue);

                            cursor.moveToNext();
                        }
                    }
                } catch (SQLiteException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchByCode(...) failed", sqle);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();

                    DatabaseHelper.getInstance().closeDatabase2(database);
                }
            }

            return results;
        }
    }

    /**
     * Overwrites the value of the rows matching both routeId and code, in one transaction. It
     * never inserts: when no such row exists, nothing is written and true is still returned.
     * Returns false after an SQLException, and true when no database could be opened.
     */
    public static boolean updateRouteProperty(
            int routeId,
            String code,
            String value
    ) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
            if (database != null) {
                try {
                    database.beginTransaction();

                    String[] selectionArguments = new String[]{String.valueOf(routeId), code};

                    ContentValues cv = new ContentValues();
                    cv.put("route_id", routeId);
                    cv.put("code", code);
                    cv.put("value", value);
                    database.update(
                            "route_property",
                            cv,
                            "route_id = ? AND code = ?",
                            selectionArguments
                    );

                    database.setTransactionSuccessful();

                    // Returning here still runs the finally block, which commits because
                    // setTransactionSuccessful was just called.
                    return true;
                } catch (SQLException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null)
                        DatabaseHelper.getInstance().errorListener.onError("storeRoute(...) failed", sqle);
                } finally {
                    try {
                        database.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(database);
                    }
                }

                return false;
            }

            return true;
        }
    }

    /**
     * Replaces all rows of one route inside a single transaction, so the delete and every insert
     * commit together or, on an SQLException, not at all. The routeId argument only selects the
     * rows to delete; each inserted row is built only from its RouteValue's toContentValues. An
     * empty list just deletes the route's rows. Returns false after an SQLException, and true when
     * no database could be opened.
     */
    public static boolean replaceRouteProperties(
            int routeId,
            List<RouteValue> routeValues
    ) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
            if (database != null) {
                try {
                    database.beginTransaction();

                    database.delete(
                            "route_property",
                            "route_id = ? ",
                            new String[]{String.valueOf(routeId)});

                    for (RouteValue routeValue : routeValues) {
                        database.insert(
                                "route_property",
                                "",
                                routeValue.toContentValues()
                        );
                    }

                    database.setTransactionSuccessful();

                    return true;
                } catch (SQLException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null)
                        DatabaseHelper.getInstance().errorListener.onError("storeRoute(...) failed", sqle);
                } finally {
                    try {
                        database.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(database);
                    }
                }

                return false;
            }

            return true;
        }
    }

    /**
     * Loads all rows of one route into a map keyed by code. Rows come back in ascending value
     * order and put overwrites, so when a code appears twice the row with the later-sorting value
     * wins: values "A" and "B" under one code leave "B". The map is empty when nothing matches,
     * when no database opens or when the query fails.
     */
    public static HashMap<String, RouteValue> fetchByRouteId(
            int routeId
    ) {
        synchronized (DatabaseHelper.class) {
            HashMap<String, RouteValue> results = new HashMap<>();

            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
            if (database != null) {
                Cursor cursor = null;
                try {
                    cursor = database.query(
                            "route_property",
                            new String[]{
                                    "route_id",
                                    "code",
                                    "value"},
                            "route_id = ? ",
                            new String[]{String.valueOf(routeId)},
                            null, null,
                            "value"
                    );
                    if (cursor != null) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            RouteValue routeValue = new RouteValue();
                            routeValue.setRouteId(cursor.getInt(0));
                            routeValue.setCode(cursor.getString(1));
                            routeValue.setValue(cursor.getString(2));

                            results.put(routeValue.getCode(), routeValue);

                            cursor.moveToNext();
                        }
                    }
                } catch (SQLiteException sqle) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchByCode(...) failed", sqle);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();

                    DatabaseHelper.getInstance().closeDatabase2(database);
                }
            }

            return results;
        }
    }

    /**
     * Deletes all rows of one route in a transaction. This is the same delete that
     * replaceRouteProperties performs, without the inserts. Errors are only reported to the
     * listener; nothing is returned.
     */
    public static void removeByRouteId2(
            int routeId
    ) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
            if (database == null) return;

            try {
                database.beginTransaction();
                database.delete(
                        "route_property",
                        "route_id = ? ",
                        new String[]{String.valueOf(routeId)});
                database.setTransactionSuccessful();
            } catch (SQLException sqle) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onError("removeByRouteId(...) failed", sqle);
                }
            } finally {
                try {
                    database.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(database);
                }
            }
        }
    }
}
