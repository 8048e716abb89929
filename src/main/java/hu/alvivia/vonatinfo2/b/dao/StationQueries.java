/*
 * Static helpers read and write the station table of the app's SQLite database, and migrate stored
 * station ids in the route_property table and in shared preferences. Nearly every method locks
 * DatabaseHelper.class and gets a connection from DatabaseHelper.getInstance().getDatabase2. It
 * then runs its query or update, closes the cursor, and hands the connection back through
 * closeDatabase2 in a nested finally. Read methods map each row into a Station, and write methods
 * wrap their updates in a transaction. A failure is passed to errorListener when one is set, and
 * the method returns the default it started with: an empty list or map, 0, false, "" or, for
 * isEmpty2, true. fetchHistoryAndFavorites and convertOldStationId instead work on a connection
 * the caller passes in and leave it open.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.GeoCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no state: every member is static and the only things shared are the DatabaseHelper
 * singleton and the lock on its class object.
 */
public final class StationQueries {
    /**
     * Returns the row count of station, or 0 when no connection is available or the query throws;
     * the int is boxed on return.
     */
    public static Integer countStations() {
        int count;
        // Locking the DatabaseHelper class object serialises this method with every other method
        // here that takes the same lock, so opening and closing the shared connection cannot
        // interleave between them.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            count = 0;
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT COUNT(*) FROM station", null);
                    // COUNT(*) always yields exactly one row, so reading column 0 after
                    // moveToFirst needs no emptiness check.
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("countStations(...) failed", e);
                    }
                } finally {
                    // The nested finally makes sure closeDatabase2 still runs even if closing the
                    // cursor throws; the same pattern appears in every method that opens its own
                    // connection.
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
        return count;
    }

    /**
     * Reads favourite and history rows through a connection the caller already holds. It neither
     * locks nor closes db and catches nothing, so a query failure reaches the caller. A null db
     * gives an empty list. No ORDER BY is given, and only id, history order, favourite flag and
     * name are filled in.
     */
    public static ArrayList<Station> fetchHistoryAndFavorites(SQLiteDatabase db) {
        ArrayList<Station> list = new ArrayList<Station>();

        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.query("station", new String[]{"id", "history_order", "is_favorite", "name"},
                        "history_order > 0 OR is_favorite = 1", null, null, null, null);

                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and the list stays empty.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    Station station = new Station();
                    station.setStationId(cursor.getString(0));
                    station.setHistoryOrder(cursor.getInt(1));
                    // The raw is_favorite integer goes through DatabaseHelper.isVersionOne to
                    // become the boolean flag, as in the other readers below.
                    station.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(2)));
                    station.setName(cursor.getString(3));

                    list.add(station);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Builds one list in two passes. The first pass takes every favourite, ordered by search_name.
     * The second takes every non-favourite with a positive history_order, highest order first. The
     * passes select is_favorite = 1 and is_favorite = 0, so a row never appears in both. With
     * hideDiscontinued set, both passes also drop rows whose search_name contains an asterisk.
     */
    public static List<Station> fetchFavoritesAndHistory(boolean hideDiscontinued) {
        List<Station> list = new ArrayList<Station>();

        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                Cursor cursor2 = null;
                try {
                    // The NOT LIKE '%*%' argument matches any search_name with a '*' anywhere in
                    // it; those rows are excluded.
                    if (hideDiscontinued) {
                        cursor = db.query("station", new String[]{"id", "name", "lat",
                                "lon", "is_favorite",
                                "history_order", "alias"},
                                "is_favorite = 1 AND search_name NOT LIKE ?", new String[]{"%*%"}, null, null, "search_name");
                    } else {
                        cursor = db.query("station", new String[]{"id", "name", "lat",
                                "lon", "is_favorite",
                                "history_order", "alias"},
                                "is_favorite = 1 ", null, null, null, "search_name");
                    }

                    if (cursor != null) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            Station station = new Station();

                            station.setStationId(cursor.getString(0));
                            station.setName(cursor.getString(1));
                            // lat and lon are stored as whole numbers and read with getLong before
                            // being wrapped in GeoCoordinate.
                            station.setLatitude(new GeoCoordinate(cursor.getLong(2)));
                            station.setLongitude(new GeoCoordinate(cursor.getLong(3)));
                            station.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(4)));
                            station.setHistoryOrder(cursor.getInt(5));
                            station.setAlias(cursor.getString(6));

                            list.add(station);
                            cursor.moveToNext();
                        }
                    }
                    // If this second query throws, the catch below keeps the favourites already
                    // added, so the caller can receive only the first part of the list.
                    if (hideDiscontinued) {
                        cursor2 = db.query("station", new String[]{"id", "name", "lat", "lon", "is_favorite",
                                "history_order", "alias"},
                                "is_favorite = 0 AND history_order > 0 AND search_name NOT LIKE ?", new String[]{"%*%"}, null, null, "history_order DESC");
                    } else {
                        cursor2 = db.query("station", new String[]{"id", "name", "lat", "lon", "is_favorite",
                                "history_order", "alias"},
                                "is_favorite = 0 AND history_order > 0", null, null, null, "history_order DESC");
                    }

                    if (cursor2 != null) {
                        cursor2.moveToFirst();

                        while (!cursor2.isAfterLast()) {
                            Station station = new Station();

                            station.setStationId(cursor2.getString(0));
                            station.setName(cursor2.getString(1));
                            station.setLatitude(new GeoCoordinate(cursor2.getLong(2)));
                            station.setLongitude(new GeoCoordinate(cursor2.getLong(3)));
                            station.setFavorite(DatabaseHelper.isVersionOne(cursor2.getInt(4)));
                            station.setHistoryOrder(cursor2.getInt(5));
                            station.setAlias(cursor2.getString(6));

                            list.add(station);
                            cursor2.moveToNext();
                        }
                    }

                } catch (SQLiteException e) {
                    // The error is only reported; the method still falls through and returns
                    // whatever the list holds.
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchFavoriteOrHistoricalStation(...) failed", e);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        return list;
    }


    /**
     * Returns the station with the given id together with every station whose history_order is not
     * 0, sorted by history_order descending. A requested station with history_order 0 therefore
     * lands after every row with a larger order. If it is also a history row, it still appears
     * once, because one row satisfies the OR only once.
     */
    public static List<Station> fetchHistoryOrStation(String stationId) {
        synchronized (DatabaseHelper.class) {
            List<Station> list = new ArrayList<Station>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {

                    // String.valueOf turns a null stationId into the text "null", so a null id is
                    // matched against that text and usually only the history rows come back.
                    cursor = db.query("station", new String[]{"id", "name", "lat",
                            "lon", "is_favorite",
                            "history_order", "alias"},
                            "id = ? OR NOT history_order = ?",
                            new String[]{String.valueOf(stationId), "0"}, null, null, "history_order DESC ");
                    if (cursor != null) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            Station station = new Station();

                            station.setStationId(cursor.getString(0));
                            station.setName(cursor.getString(1));
                            station.setLatitude(new GeoCoordinate(cursor.getLong(2)));
                            station.setLongitude(new GeoCoordinate(cursor.getLong(3)));
                            station.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(4)));
                            station.setHistoryOrder(cursor.getInt(5));
                            station.setAlias(cursor.getString(6));

                            list.add(station);
                            cursor.moveToNext();
                        }
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchHistoricalOrSpecifiedStation(...) failed", e);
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
            return list;
        }
    }

    public static List<Station> fetchNearStations2(double latidutde, double longitude) {
        // Stored coordinates are degrees times 1E8 held as integers, so the inputs are scaled the
        // same way; the cast truncates toward zero, e.g. 47.5 becomes 4750000000.
        long lat1E8 = (long) (latidutde * 1E8);
        long lon1E8 = (long) (longitude * 1E8);

        synchronized (DatabaseHelper.class) {
            List<Station> dbStationList = new ArrayList<Station>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    // A rectangle in the stored units first narrows the rows in SQL: 9009009 units
                    // either side in latitude and 13333333 units either side in longitude, all
                    // bounds exclusive. With lat1E8 = 4750000000 the latitude limits are
                    // 4740990991 and 4759009009. Results come back in name order, and that order
                    // is kept in the returned list.
                    cursor = db.query("station",
                            new String[]{
                                    "id",
                                    "name",
                                    "lat",
                                    "lon",
                                    "is_favorite",
                                    "history_order",
                                    "search_name",
                                    "alias",
                            },
                            "lat < ? AND lat > ? AND lon < ? AND lon > ? AND search_name NOT LIKE ?",
                            new String[]{Long.toString(lat1E8 + 9009009), Long.toString(lat1E8 - 9009009),
                                    Long.toString(lon1E8 + 13333333), Long.toString(lon1E8 - 13333333),
                                    "%*%"
                            },
                            null, null, "name");

                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Each row's stored integers are scaled back to degrees for the
                            // trigonometry.
                            double latitude = (double) cursor.getLong(2) / 1E8;
                            double longitude2 = (double) cursor.getLong(3) / 1E8;

                            // great-circle distance in metres
                            final double R = 6366000;
                            // Degrees are divided by 180/π to get radians.
                            final double DEG_PER_RAD = 180 / Math.PI;
                            double lat1 = latidutde / DEG_PER_RAD;
                            double lon1 = longitude / DEG_PER_RAD;
                            double lat2 = latitude / DEG_PER_RAD;
                            double lon2 = longitude2 / DEG_PER_RAD;
                            // a is the dot product of the two points as unit vectors (cos lat cos
                            // lon, cos lat sin lon, sin lat), which is the cosine of the central
                            // angle between them. acos of it times R is the arc length. Two points
                            // 0.05 degrees apart in latitude at the same longitude give
                            // 0.000872665 rad and about 5555 m.
                            double a = Math.cos(lat1) * Math.cos(lon1) * Math.cos(lat2) * Math.cos(lon2)
                                    + Math.cos(lat1) * Math.sin(lon1) * Math.cos(lat2) * Math.sin(lon2)
                                    + Math.sin(lat1) * Math.sin(lat2);
                            double distanceFromMe = Math.acos(a) * R;

                            // Only stations strictly closer than 10000 metres are kept; rows
                            // inside the SQL rectangle but 10000 m or farther are dropped here.
                            if (distanceFromMe < 10000) {
                                Station station = new Station();

                                station.setStationId(cursor.getString(0));
                                station.setName(cursor.getString(1));
                                station.setLatitude(new GeoCoordinate(cursor.getLong(2)));
                                station.setLongitude(new GeoCoordinate(cursor.getLong(3)));
                                station.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(4)));
                                station.setHistoryOrder(cursor.getInt(5));
                                // alias is read from column 7 here because search_name occupies
                                // column 6 in this projection.
                                station.setAlias(cursor.getString(7));
                                // The computed distance in metres is stored as the sort key; the
                                // list itself is not re-sorted by it.
                                station.setSortKey(distanceFromMe);

                                dbStationList.add(station);
                            }
                            cursor.moveToNext();
                        }
                    }

                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchNearStations(...) failed", e);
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
            return dbStationList;
        }
    }

    /**
     * Prefix-searches search_name with the accent-normalised input, keeping only rows whose
     * belfoldi column equals the text 'true', ordered by search_name. The input is normalised
     * before the lock is taken, and that same normalised text feeds the per-row values set below.
     * hideDiscontinued additionally drops rows with an asterisk in search_name.
     */
    public static List<Station> fetchStationsByLikeName2(String inputText, boolean hideDiscontinued) {
        inputText = DatabaseHelper.normalizeAccents(inputText);
        synchronized (DatabaseHelper.class) {
            List<Station> list = new ArrayList<Station>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    // The input is bound with % appended, so it matches names that start with it;
                    // any % or _ already in the input still act as LIKE wildcards.
                    if (hideDiscontinued) {
                        cursor = db.query("station",
                                new String[]{"id",
                                        "name",
                                        "lat",
                                        "lon",
                                        "is_favorite",
                                        "history_order",
                                        "search_name",
                                        "alias",
                                        "belfoldi"
                                },
                                "search_name like ? AND search_name NOT LIKE ? "
                                        + " AND belfoldi = 'true'",
                                new String[]{inputText + "%", "%*%"}, null, null, "search_name");
                    } else {
                        cursor = db.query("station",
                                new String[]{"id",
                                        "name",
                                        "lat",
                                        "lon",
                                        "is_favorite",
                                        "history_order",
                                        "search_name",
                                        "alias",
                                        "belfoldi"
                                },
                                "search_name like ? "
                                        + " AND belfoldi = 'true'",
                                new String[]{inputText + "%"}, null, null, "search_name");
                    }

                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            Station station = new Station();
                            station.setStationId(cursor.getString(0));
                            station.setName(cursor.getString(1));
                            station.setLatitude(new GeoCoordinate(cursor.getLong(2)));
                            station.setLongitude(new GeoCoordinate(cursor.getLong(3)));
                            station.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(4)));
                            station.setHistoryOrder(cursor.getInt(5));
                            // Stores where the normalised input occurs in search_name. Java's
                            // indexOf is case-sensitive while SQLite's LIKE ignores ASCII case, so
                            // a same-case prefix gives 0 and a row matched only by
                            // case-insensitive LIKE gives -1.
                            station.setUsageCount(cursor.getString(6).indexOf(inputText));
                            // Every row of one search gets the same value, the length of the
                            // normalised input; a four-character input gives 4.
                            station.setRank(inputText.length());
                            station.setAlias(cursor.getString(7));
                            // The belfoldi text is handed to the station unchanged.
                            station.setDomestic(cursor.getString(8));

                            list.add(station);
                            cursor.moveToNext();
                        }
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchStationsByLikeName(...) failed", e);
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
            return list;
        }
    }

    /**
     * True only when a row has this id and is_favorite = 1; no row, no connection or a failed
     * query gives false.
     */
    public static boolean isFavorite2(String stationId) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            boolean result = false;
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("station", new String[]{"id"}, "id = ? AND is_favorite = 1",
                            new String[]{String.valueOf(stationId)}, null, null, null);
                    cursor.moveToFirst();
                    // After moveToFirst an empty result leaves the cursor after the last row, so
                    // isAfterLast being false means at least one matching row exists.
                    result = !cursor.isAfterLast();
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isFavorite(...) failed id: " + stationId, e);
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
     * Sets is_favorite on the row with this id to DatabaseHelper.booleanToInt(marked) inside a
     * transaction. An unknown id updates no row and is not reported. Writing methods pass false to
     * getDatabase2 where the reading methods pass true.
     */
    public static void updateStationIsFavorite2(String stationId, boolean marked) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    db.beginTransaction();
                    String[] whereArgs = new String[]{stationId};
                    ContentValues values = new ContentValues();
                    values.put("is_favorite", DatabaseHelper.booleanToInt(marked));
                    db.update("station", values, "id = ? ",
                            whereArgs);

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateStationIsFavorite(...) failed", e);
                    }
                } finally {
                    try {
                        // endTransaction commits only if setTransactionSuccessful was reached and
                        // otherwise rolls back; the inner finally still returns the connection if
                        // endTransaction throws.
                        db.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
    }

    /**
     * Writes each station's toContentValues() over the row with the same id, all inside one
     * transaction. A failing update therefore rolls back every earlier update in the batch.
     * Stations whose id has no row change nothing, and an empty list commits an empty transaction.
     */
    public static void updateStations2(List<Station> stations) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    db.beginTransaction();
                    // One argument array is reused for every station; its single slot is
                    // overwritten before each update.
                    String[] whereArgs = new String[]{""};
                    for (Station station : stations) {
                        // String concatenation turns a null id into the text "null" instead of
                        // throwing.
                        whereArgs[0] = "" + station.getStationId();
                        db.update("station", station.toContentValues(), "id = ? ",
                                whereArgs);
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateStations(...) failed", e);
                    }
                } finally {
                    try {
                        db.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
    }

    /**
     * Clears the favourite flag on every station row in a single unfiltered update, leaving
     * history_order untouched.
     */
    public static void removeFavourites() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("is_favorite", DatabaseHelper.booleanToInt(false));
                    db.update("station", values, null, null);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("removeDiscountFromFavourites(...) failed", e);
                    }
                } finally {
                    try {
                        db.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
    }

    /**
     * Sets history_order to 0 on every row. Afterwards the queries above that select history_order
     * > 0, or a non-zero order, no longer return any history rows.
     */
    public static void clearHistory2() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("history_order", 0);
                    db.update("station", values, null, null);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("clearHistory(...) failed", e);
                    }
                } finally {
                    try {
                        db.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
    }

    /**
     * Looks up one name through fetchNamesByIds with a one-element set; an unknown id, no
     * connection or a failed query gives the empty string.
     */
    public static String getStationName(String stationId) {
        Set<String> stationIdSet = new HashSet<String>();
        stationIdSet.add(stationId);

        final HashMap<String, String> names = fetchNamesByIds(stationIdSet);

        // With a single requested id, a non-empty map can only contain that id, because its keys
        // come from rows matched by the IN list.
        if (names.size() > 0) {
            return names.get(stationId);
        } else {
            return "";
        }
    }

    /**
     * Maps each found id to its name with a single IN query. Ids with no row are simply absent
     * from the map, and an empty set returns an empty map without opening the database.
     */
    public static HashMap<String, String> fetchNamesByIds(Set<String> stationIds) {
        int countIds;
        synchronized (DatabaseHelper.class) {
            HashMap<String, String> names = new HashMap<String, String>();
            countIds = stationIds.size();

            if (countIds > 0) {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
                if (db != null) {
                    Cursor cursor = null;
                    try {

                        // The placeholder list comes from a char array of n - 1 zero characters
                        // with each replaced by ",?"; three ids give "id IN (?,?,?)". The ids are
                        // bound in the set's iteration order, which does not matter since all
                        // placeholders are alike.
                        cursor = db.query("station",
                                new String[]{"id",
                                        "name"

                                }, "id IN (?"

                                        + new String(new char[stationIds.size() - 1]).replace("\0", ",?")
                                        + ")", stationIds.toArray(new String[stationIds.size()]), null, null, null);

                        if (cursor != null) {
                            cursor.moveToFirst();

                            while (!cursor.isAfterLast()) {
                                names.put(cursor.getString(0), cursor.getString(1));
                                cursor.moveToNext();
                            }
                        }

                    } catch (SQLiteException e) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onError("fetchByIds(...) failed", e);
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
            }
            return names;
        }
    }

    /**
     * Checks for at least one station row using LIMIT 1. result starts true, so a missing
     * connection or a failed query also reports the table as empty.
     */
    public static boolean isEmpty2() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db2 = DatabaseHelper.getInstance().getDatabase2(true);
            boolean result = true;
            if (db2 != null) {
                Cursor cursor = null;
                try {
                    cursor = db2
                            .query("station",
                                    new String[]{"id"},
                                    null, null, null, null, null, "1");

                    if (cursor != null) {
                        cursor.moveToFirst();
                        result = cursor.isAfterLast();
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isEmpty(...) failed", e);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(db2);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Replaces old station ids stored in saved route properties and preferences with the new ids.
     */
    public static void migrateOldStationIds() {
        // The whole migration runs under one lock and one connection; convertOldStationId and the
        // route deletes below reuse db instead of opening their own.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    // Reads every route property, ordered by value, and rewrites or deletes rows
                    // as it goes.
                    cursor = db.query("route_property", new String[]{"route_id", "code", "value"}, null, null, null, null, "value");

                    if (cursor != null) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                            // Only FROM and TO properties are treated as holding a station id;
                            // rows with other codes are left alone.
                            if (cursor.getString(1).equals("FROM") || cursor.getString(1).equals("TO")) {
                                // The first "~"-separated field of the value is taken as the old
                                // id.
                                String[] values = cursor.getString(2).split("~");

                                if (values.length > 0) {
                                    String oldStationId = values[0];
                                    String newStationId = convertOldStationId(db, oldStationId);
                                    String newValue = cursor.getString(2);

                                    // String.replace swaps every occurrence of the old id in the
                                    // whole value, not just the first field: "12~12x" with new id
                                    // "900" becomes "900~900x".
                                    newValue = newValue.replace(oldStationId, newStationId);

                                    // An empty result means no station has this old_id; in that
                                    // case every property of the route is deleted rather than
                                    // updated.
                                    if (!newStationId.equals("")) {
                                        ContentValues args = new ContentValues();
                                        args.put("route_id", cursor.getInt(0));
                                        args.put("code", cursor.getString(1));
                                        args.put("value", newValue);
                                        // route_id and code are written back unchanged, so only
                                        // value actually changes for the matched row.
                                        db.update("route_property", args, "route_id = ? AND code = ?", new String[]{"" + cursor.getInt(0), cursor.getString(1)});
                                    } else {
                                        int routeId = cursor.getInt(0);
                                        // Entering the same lock again is allowed because Java
                                        // monitors are reentrant for the thread that already holds
                                        // them.
                                        synchronized (DatabaseHelper.class) {
                                            SQLiteDatabase deleteDb;
                                            boolean ownDb;
                                            if (db == null) {
                                                deleteDb = DatabaseHelper.getInstance().getDatabase2(true);
                                                ownDb = true;
                                            } else {
                                                // Here deleteDb is the outer connection and ownDb is
                                                // false, so only the outer finally closes it.
                                                deleteDb = db;
                                                ownDb = false;
                                            }
                                            if (deleteDb != null) {
                                                try {
                                                    String[] whereArgs = {String.valueOf(routeId)};
                                                    // Each route delete gets its own transaction,
                                                    // committed or rolled back before the scan moves on.
                                                    deleteDb.beginTransaction();
                                                    deleteDb.delete("route_property", "route_id = ? ", whereArgs);
                                                    deleteDb.setTransactionSuccessful();
                                                } catch (SQLException e) {
                                                    if (DatabaseHelper.getInstance().errorListener != null) {
                                                        DatabaseHelper.getInstance().errorListener.onError("deleteRouteProperty(...) failed", e);
                                                    }
                                                } finally {
                                                    try {
                                                        deleteDb.endTransaction();
                                                    } finally {
                                                        if (ownDb) {
                                                            DatabaseHelper.getInstance().closeDatabase2(deleteDb);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // The prefs name is taken from the first file in the app's shared_prefs
                    // directory whose name contains sharPrefNameLastSearchValues, with .xml
                    // stripped; if none is found, this part is skipped.
                    String sharedNames = "";

                    File sharedPrefsFolder = new File(VonatInfo.getAppContext().getApplicationInfo().dataDir, "shared_prefs");
                    if (sharedPrefsFolder.exists() && sharedPrefsFolder.isDirectory()) {
                        String[] fileList = sharedPrefsFolder.list();

                        for (String f : fileList) {
                            if (f.indexOf("sharPrefNameLastSearchValues") != -1) {
                                sharedNames = f.replace(".xml", "");
                                break;
                            }
                        }
                    }

                    if (!sharedNames.equals("")) {
                        // Converted values are written to the
                        // MainTabRoute_sharPrefNameLastSearchValues prefs, which need not be the
                        // file they were read from.
                        SharedPreferences.Editor lastEditor = VonatInfo.getAppContext().getSharedPreferences("MainTabRoute_sharPrefNameLastSearchValues", Context.MODE_PRIVATE).edit();

                        String from = VonatInfo.getAppContext().getSharedPreferences(sharedNames, Context.MODE_PRIVATE).getString("FROM", "");
                        String to = VonatInfo.getAppContext().getSharedPreferences(sharedNames, Context.MODE_PRIVATE).getString("TO", "");

                        if (!from.equals("")) {
                            // Only the first two "~" fields survive the rewrite: "A~B~C" becomes
                            // newId~B, and "A" becomes newId~ with an empty second field.
                            String[] values = from.split("~");

                            String newStationId = convertOldStationId(db, values[0]);

                            // A value whose old id has no matching station is left as it is.
                            if (!newStationId.equals("")) {
                                lastEditor.putString("FROM", newStationId + "~" + (values.length > 1 ? values[1] : ""));
                                lastEditor.apply();
                            }
                        }

                        if (!to.equals("")) {
                            String[] values = to.split("~");

                            String newStationId = convertOldStationId(db, values[0]);

                            if (!newStationId.equals("")) {
                                lastEditor.putString("TO", newStationId + "~" + (values.length > 1 ? values[1] : ""));
                                lastEditor.apply();
                            }
                        }
                    }

                    // A stored schedule station is migrated only when both its id and its name are
                    // non-empty. An unmatched id clears the schedule through AppPrefs instead.
                    SharedPreferences bvxPrefs = VonatInfo.getAppContext().getSharedPreferences("bvx_sharPrefName", Context.MODE_PRIVATE);

                    if (bvxPrefs != null) {
                        String bvxOldStationId = bvxPrefs.getString("bvx_stationId", "");
                        String bvxStationName = bvxPrefs.getString("bvx_stationName", "");

                        if (bvxOldStationId != null && !bvxOldStationId.equals("")) {
                            if (bvxStationName != null && !bvxStationName.equals("")) {
                                String newStationId = StationQueries.convertOldStationId(db, bvxOldStationId);

                                if (!newStationId.equals("")) {
                                    AppPrefs.setStationSchedule(newStationId, bvxStationName);
                                } else {
                                    AppPrefs.clearStationSchedule();
                                }
                            }
                        }
                    }
                } catch (SQLiteException e) {
                    // Only SQLiteException is caught; any other runtime failure still closes the
                    // cursor and connection in the finally below but propagates to the caller.
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("oldStationIdsToNewStationIds(...) failed", e);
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
        }
    }

    /**
     * Returns the id of a station whose name equals stationName exactly. When several rows share
     * that name, the last one read wins. No match, no connection or a failed query gives the empty
     * string.
     */
    public static String findStationIdByName(String stationName) {
        String stationId = "";

        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("station", new String[]{"id"},
                            "name = ? ", new String[]{String.valueOf(stationName)}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            stationId = cursor.getString(0);
                            cursor.moveToNext();
                        }
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("checkStationIdForArriveDeparture(...) failed id: " + stationName, e);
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

        }
        return stationId;
    }

    /**
     * Maps an old id to the current id through the old_id column, using the caller's connection
     * and leaving it open. If several rows share the old id, the last one read wins. No match, a
     * null db or a failed query returns the empty string, which migrateOldStationIds treats as not
     * found.
     */
    private static String convertOldStationId(SQLiteDatabase db, String oldStationId) {
        String stationId = "";
        // When called from migrateOldStationIds the lock is already held, and taking it again is
        // reentrant.
        synchronized (DatabaseHelper.class) {
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("station", new String[]{"id"}, "old_id = ? ", new String[]{oldStationId}, null, null, null);

                    if (cursor != null) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            stationId = cursor.getString(0);
                            cursor.moveToNext();
                        }
                    }
                } catch (SQLException e) {
                    // SQLException is caught here, which also covers SQLiteException since it
                    // extends SQLException.
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("oldStationIdToNewStationId(...) failed", e);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return stationId;
    }

    /**
     * Whether the station is in Hungary (its belfoldi column is "true"). An unknown station, an
     * unavailable database or a failed query gives false.
     */
    public static boolean isDomestic(String stationId) {
        synchronized (DatabaseHelper.class) {
            boolean domestic = false;
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("station", new String[]{"belfoldi"}, "id = ?",
                            new String[]{stationId}, null, null, null);
                    // Only the first row is examined; an empty result makes moveToFirst return
                    // false and leaves domestic false.
                    if (cursor != null && cursor.moveToFirst()) {
                        // The constant is on the left so a null column value gives false instead
                        // of throwing, and equalsIgnoreCase also accepts "TRUE" or "True".
                        domestic = "true".equalsIgnoreCase(cursor.getString(0));
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isDomestic(...) failed", e);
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
            return domestic;
        }
    }
}
