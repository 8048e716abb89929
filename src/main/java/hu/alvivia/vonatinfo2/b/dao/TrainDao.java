/*
 * Keeps a local SQLite table of trains and reads and writes it, along with a favorite flag and a
 * history order for each train. refreshTable2 replaces the whole table from a fresh list inside
 * one transaction. It first saves favorites and history positions into Entry objects keyed by
 * train number, writes them back onto the new records, renumbers history to 1, 2, 3, and then asks
 * the train search page on the main thread to refilter. The other methods query by search text, by
 * number, or by favorite or history status, or they change those flags. Every public method holds
 * the DatabaseHelper class lock while it works on a database from getDatabase2, passing true when
 * it only reads and false when it writes, and releases it through closeDatabase2 from a finally
 * block.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;
import hu.alvivia.vonatinfo2.gui.detail.TrainSearchView;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.TrainRecord;
import hu.alvivia.vonatinfo2.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * All members are static, and the only state kept between calls is the handler field.
 */
public final class TrainDao {

    /**
     * Main-looper handler used to post the search page refresh; refreshTable2 replaces it with a
     * new one on every call.
     */
    static Handler handler;

    /**
     * Rows whose numbers are missing from the new list lose their favorite and history state,
     * since the table is emptied and only numbers found in the saved map get their values back.
     * Null entries in the list are skipped.
     */
    public static void refreshTable2(List<TrainRecord> trains) {
        handler = new Handler(Looper.getMainLooper());
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database;
            // If no database is available nothing is written, but the search page refresh below is
            // still posted.
            if((database = DatabaseHelper.getInstance().getDatabase2(false)) != null) {
                try {
                    // The delete, the inserts and the renumbering share this transaction, so a
                    // failure midway leaves the old table in place: endTransaction rolls back
                    // unless setTransactionSuccessful was reached.
                    database.beginTransaction();
                    // Favorite flags and history order are carried over to the reloaded rows.
                    LinkedHashMap<String, TrainDao.Entry> savedEntries = readFavoritesAndHistory(database);
                    long startTime = System.currentTimeMillis();
                    // Removes every row; until commit, the saved map is the only copy of the
                    // favorites and history.
                    database.delete("train", (String)null, (String[])null);
                    Logger.logDebug("DaoTrain.refreshTable.time(delete.TableTrain)", (System.currentTimeMillis() - startTime) + " ms");
                    startTime = System.currentTimeMillis();

                    for(TrainRecord train : trains) {
                        if(train != null) {
                            // The lookup matches getTrainNumber against the stored
                            // train_number_text keys. A train that was neither a favorite nor in
                            // history keeps whatever flags the record arrived with.
                            TrainDao.Entry entry = savedEntries.get(train.getTrainNumber());
                            if(entry != null) {
                                train.setFavorite(entry.favorite);
                                train.setHistoryOrder(entry.historyOrder);
                            }

                            // Each record is written through its own toContentValues mapping.
                            database.insert("train", "", train.toContentValues());
                        }
                    }

                    Logger.logDebug("DaoTrain.refreshTable.time(insert)", (System.currentTimeMillis() - startTime) + " ms");
                    long restoreStartTime = System.currentTimeMillis();
                    // Runs after all inserts so that the carried-over history positions, which may
                    // have gaps, are compacted to 1..n in their old relative order.
                    restoreHistoricalOrder(database);
                    Logger.logDebug("DaoTrain.refreshTable.time(restoreHistoricalOrder)", (System.currentTimeMillis() - restoreStartTime) + " ms");
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("refreshTable(...) failed", exception);
                    }
                } finally {
                    // The nested finally makes sure closeDatabase2 runs even if endTransaction
                    // throws.
                    try {
                        database.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(database);
                    }
                }
            }

            // The refresh is posted whether or not the write succeeded, as long as the application
            // context exists, and it runs on the main looper thread.
            if(VonatInfo.getAppContext() != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The train search page reloads its list under the current filter text.
                        TrainSearchView allTrainsView = SearchTrainActivity.getAllTrainsView();
                        // Feeding the filter field's current text into afterTextChanged re-runs
                        // the search, so the page shows the new table contents.
                        allTrainsView.afterTextChanged(((ClearableEditText) allTrainsView.findViewById(R.id.filter)).getEditText().getText());
                    }
                });
            }

        }
    }

    /**
     * Maps each train number that is a favorite or has history_order above 0 to both values, so
     * refreshTable2 can restore them after wiping the table. If a number appears in several rows,
     * the map keeps the last row read, which is the one with the lowest history_order because of
     * the descending sort.
     */
    private static LinkedHashMap<String, TrainDao.Entry> readFavoritesAndHistory(SQLiteDatabase database) {
        LinkedHashMap<String, TrainDao.Entry> entries = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            String[] columns = new String[]{"train_number_text", "is_favorite", "history_order"};
            String selection = "is_favorite = 1 OR history_order > 0";
            String orderBy = "history_order DESC ";
            cursor = database.query("train", columns, selection, (String[])null, (String)null, (String)null, orderBy);
            if(cursor != null) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    // Only a stored value of exactly 1 counts as favorite here.
                    boolean favorite = cursor.getInt(1) == 1;
                    entries.put(cursor.getString(0), new TrainDao.Entry(favorite, cursor.getInt(2)));
                    cursor.moveToNext();
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return entries;
    }

    // Renumbers the history order of the remaining rows as 1, 2, 3, ...
    private static void restoreHistoricalOrder(SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            String[] columns = new String[]{"train_number_text"};
            String selection = "history_order > 0";
            String orderBy = "history_order";
            // The ascending sort fixes the new numbers: stored orders 4, 9 and 15 become 1, 2 and
            // 3, so relative order is kept and later entries keep larger numbers.
            cursor = database.query("train", columns, selection, (String[])null, (String)null, (String)null, orderBy);
            int order = 1;
            if(cursor != null) {
                // One argument array is reused for every update; its placeholder is replaced with
                // each row's number before use.
                String[] selectionArgs = new String[]{""};
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    selectionArgs[0] = cursor.getString(0);
                    ContentValues values = new ContentValues();
                    values.put("history_order", Integer.valueOf(order));
                    // The update is keyed by train number, so rows sharing a number would all end
                    // up with the order of the last one visited.
                    database.update("train", values, "train_number_text = ? ", selectionArgs);
                    order++;
                    cursor.moveToNext();
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Returns at most 10 trains whose search_name2 contains the normalized text, earliest match
     * first. Null or blank input returns an empty list without opening the database.
     */
    public static List<TrainRecord> searchByName(String searchText) {
        if(searchText != null && !searchText.trim().equals("")) {
            // The same lowered, accent-normalized text is used for the LIKE pattern, the instr
            // expression and the in-memory position below.
            searchText = DatabaseHelper.normalizeAccents(searchText.toLowerCase());
            synchronized(DatabaseHelper.class) {
                ArrayList<TrainRecord> trains = new ArrayList<>();
                SQLiteDatabase database;
                if((database = DatabaseHelper.getInstance().getDatabase2(true)) != null) {
                    Cursor cursor = null;

                    try {
                        // The text is placed directly into the instr expression as a SQL string
                        // literal, so each single quote is doubled: a'b becomes 'a''b'.
                        String quotedSearchText = searchText.replace("'", "''");
                        // matchpos is the 1-based position of the first occurrence in
                        // search_name2; for city in intercity it is 6.
                        String[] columns = new String[]{"train_number_text", "id_list", "name", "type", "route", "date_list", "is_favorite", "history_order", "search_name", "routesign", "instr(search_name2,\'" + quotedSearchText + "\') as matchpos", "train_number", "search_name2"};
                        String selection = "search_name2 like ?";
                        String[] selectionArgs = new String[]{"%" + searchText + "%"};
                        // Sorting by matchpos puts names that start with the text (matchpos 1)
                        // ahead of matches further in, and the limit keeps the first ten in that
                        // order.
                        String orderBy = "matchpos";
                        String limit = "10";
                        cursor = database.query("train", columns, selection, selectionArgs, (String) null, (String) null, orderBy, limit);
                        if(cursor != null) {
                            cursor.moveToFirst();

                            while(!cursor.isAfterLast()) {
                                TrainRecord train;
                                (train = new TrainRecord()).setTrainNumberText(cursor.getString(0));
                                // Both the number and the number text come from train_number_text.
                                train.setTrainNumber(cursor.getString(0));
                                train.parseIdList(cursor.getString(1));
                                train.setName(cursor.getString(2));
                                train.setType(cursor.getString(3));
                                train.parseRouteJson(cursor.getString(4));
                                train.parseDateList(cursor.getString(5));
                                int favorite = cursor.getInt(6);
                                // The favorite flag is DatabaseHelper.isVersionOne applied to the
                                // stored integer, as in the other readers.
                                train.setFavorite(DatabaseHelper.isVersionOne(favorite));
                                train.setHistoryOrder(cursor.getInt(7));
                                train.parseRouteSignJson(cursor.getString(9));
                                // Java indexOf on getSearchKey is 0-based and gives -1 when the
                                // text is absent, unlike the 1-based matchpos; city in a key of
                                // intercity gives 5 here. setStopIndex receives the text length.
                                train.setPosition(train.getSearchKey().indexOf(searchText));
                                train.setStopIndex(searchText.length());
                                trains.add(train);
                                cursor.moveToNext();
                            }
                        }
                    } catch (SQLiteException exception) {
                        if(DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onError("fetchTrainByLikeName(...) failed", exception);
                        }
                    } finally {
                        try {
                            if(cursor != null) {
                                cursor.close();
                            }
                        } finally {
                            DatabaseHelper.getInstance().closeDatabase2(database);
                        }
                    }
                }

                return trains;
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * True only when a row with this number has is_favorite exactly 1; false for a null number, a
     * missing database or a query error.
     */
    public static boolean isFavorite3(String trainNumber) {
        boolean favorite;
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(true);
            favorite = false;
            if(database != null && trainNumber != null) {
                Cursor cursor = null;

                try {
                    cursor = database.query("train", new String[]{"train_number_text"}, "train_number_text = ? AND is_favorite = 1", new String[]{trainNumber}, (String)null, (String)null, (String)null);
                    cursor.moveToFirst();
                    // Any matching row at all makes the result true.
                    favorite = !cursor.isAfterLast();
                } catch (SQLiteException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isFavorite(...) failed trainNumber: ".concat(String.valueOf(trainNumber)), exception);
                    }
                } finally {
                    try {
                        if(cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(database);
                    }
                }
            }
        }
        return favorite;
    }

    /**
     * Updates existing rows only, so an unknown number changes nothing and adds no row. A null
     * number is bound as the text null through String.valueOf.
     */
    public static void setFavorite(String trainNumber, boolean favorite) {
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database;
            if((database = DatabaseHelper.getInstance().getDatabase2(false)) != null) {
                try {
                    database.beginTransaction();
                    String[] selectionArgs;
                    (selectionArgs = new String[1])[0] = String.valueOf(trainNumber);
                    ContentValues values;
                    (values = new ContentValues()).put("is_favorite", Integer.valueOf(DatabaseHelper.booleanToInt(favorite)));
                    // The stored value comes from booleanToInt; readers test it with isVersionOne
                    // or with = 1.
                    database.update("train", values, "train_number_text = ? ", selectionArgs);
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateTrainIsFavorite(...) failed", exception);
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

    /**
     * Favorites come first, sorted by train_number_text as text so 10 precedes 9. Non-favorites
     * with history_order above 0 follow in descending order. The two selections exclude each
     * other, so no train appears twice.
     */
    public static List<TrainRecord> fetchFavoriteOrHistoricalTrains() {
        synchronized(DatabaseHelper.class) {
            ArrayList<TrainRecord> trains = new ArrayList<>();
            SQLiteDatabase database;
            if((database = DatabaseHelper.getInstance().getDatabase2(true)) != null) {
                Cursor historyCursor = null;
                Cursor favoriteCursor = null;

                try {
                    String[] columns = new String[]{"train_number_text", "id_list", "name", "type", "route", "date_list", "is_favorite", "history_order", "routesign"};
                    favoriteCursor = database.query("train", columns, "is_favorite = 1 ", (String[])null, (String)null, (String)null, "train_number_text");
                    if(favoriteCursor != null) {
                        favoriteCursor.moveToFirst();

                        while(!favoriteCursor.isAfterLast()) {
                            TrainRecord train;
                            (train = new TrainRecord()).setTrainNumber(favoriteCursor.getString(0));
                            train.setTrainNumberText(favoriteCursor.getString(0));
                            train.parseIdList(favoriteCursor.getString(1));
                            train.setName(favoriteCursor.getString(2));
                            train.setType(favoriteCursor.getString(3));
                            train.parseRouteJson(favoriteCursor.getString(4));
                            train.parseDateList(favoriteCursor.getString(5));
                            int favorite = favoriteCursor.getInt(6);
                            train.setFavorite(DatabaseHelper.isVersionOne(favorite));
                            train.setHistoryOrder(favoriteCursor.getInt(7));
                            train.parseRouteSignJson(favoriteCursor.getString(8));
                            trains.add(train);
                            favoriteCursor.moveToNext();
                        }
                    }

                    // Closed and nulled before the second query so the finally block does not
                    // close it again.
                    if(favoriteCursor != null) {
                        favoriteCursor.close();
                        favoriteCursor = null;
                    }

                    // Highest history_order first; once restoreHistoricalOrder has numbered rows
                    // 1..n, the row holding n comes first.
                    historyCursor = database.query("train", columns, "is_favorite = 0 AND history_order > 0", (String[])null, (String)null, (String)null, "history_order DESC ");
                    if(historyCursor != null) {
                        historyCursor.moveToFirst();

                        while(!historyCursor.isAfterLast()) {
                            TrainRecord train;
                            (train = new TrainRecord()).setTrainNumber(historyCursor.getString(0));
                            train.setTrainNumberText(historyCursor.getString(0));
                            train.parseIdList(historyCursor.getString(1));
                            train.setName(historyCursor.getString(2));
                            train.setType(historyCursor.getString(3));
                            train.parseRouteJson(historyCursor.getString(4));
                            train.parseDateList(historyCursor.getString(5));
                            int favorite = historyCursor.getInt(6);
                            train.setFavorite(DatabaseHelper.isVersionOne(favorite));
                            train.setHistoryOrder(historyCursor.getInt(7));
                            train.parseRouteSignJson(historyCursor.getString(8));
                            trains.add(train);
                            historyCursor.moveToNext();
                        }
                    }
                } catch (SQLiteException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchFavoriteOrHistoricalTrain(...) failed", exception);
                    }
                } finally {
                    try {
                        if(favoriteCursor != null) {
                            favoriteCursor.close();
                        }

                        if(historyCursor != null) {
                            historyCursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(database);
                    }
                }
            }

            return trains;
        }
    }

    /**
     * Loads the train with the given number and, when includeHistory is set, every train with a
     * nonzero history order, all sorted by history_order descending. A database passed in by the
     * caller is used as is and never closed here.
     */
    public static List<TrainRecord> fetchHistoricalOrSpecifiedTrains(String trainNumber, SQLiteDatabase database, boolean includeHistory) {
        synchronized(DatabaseHelper.class) {
            // Only a database opened here is closed here.
            boolean openedHere = false;
            SQLiteDatabase usedDatabase = database;
            // With no database passed, one is opened here; if that fails, an empty list is
            // returned.
            if(database == null) {
                usedDatabase = DatabaseHelper.getInstance().getDatabase2(true);
                openedHere = true;
            }

            ArrayList<TrainRecord> trains = new ArrayList<>();
            if(usedDatabase != null) {
                Cursor cursor = null;

                try {
                    String selection;
                    String[] selectionArgs;
                    if(includeHistory) {
                        // The history condition is NOT history_order = 0 with 0 bound as an
                        // argument, so it also admits negative orders, unlike the history_order >
                        // 0 tests elsewhere.
                        selectionArgs = new String[]{String.valueOf(trainNumber), "0"};
                        selection = "train_number_text = ? OR NOT history_order = ?";
                    } else {
                        // A null number is bound as the text null.
                        selectionArgs = new String[]{String.valueOf(trainNumber)};
                        selection = "train_number_text = ?";
                    }

                    cursor = usedDatabase.query("train", new String[]{"train_number_text", "id_list", "name", "type", "route", "date_list", "is_favorite", "history_order", "routesign"}, selection, selectionArgs, (String)null, (String)null, "history_order DESC ");
                    if(cursor != null) {
                        cursor.moveToFirst();

                        while(!cursor.isAfterLast()) {
                            TrainRecord train;
                            (train = new TrainRecord()).setTrainNumber(cursor.getString(0));
                            train.setTrainNumberText(cursor.getString(0));
                            train.parseIdList(cursor.getString(1));
                            train.setName(cursor.getString(2));
                            train.setType(cursor.getString(3));
                            train.parseRouteJson(cursor.getString(4));
                            train.parseDateList(cursor.getString(5));
                            train.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(6)));
                            train.setHistoryOrder(cursor.getInt(7));
                            train.parseRouteSignJson(cursor.getString(8));
                            trains.add(train);
                            cursor.moveToNext();
                        }
                    }
                } catch (SQLiteException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchHistoricalOrSpecifiedTrain(...) failed", exception);
                    }
                } finally {
                    try {
                        if(cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        // Closing only what was opened here leaves the caller's database usable
                        // after return.
                        if(openedHere) {
                            DatabaseHelper.getInstance().closeDatabase2(usedDatabase);
                        }
                    }

                }
            }

            return trains;
        }
    }

    /**
     * Returns the first row for this number by descending history_order, or null when there is
     * none, the database cannot be opened or the query fails. Unlike the list readers, it sets
     * only the train number, not the number text.
     */
    public static TrainRecord getTrain(String trainNumber) {
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database;
            if((database = DatabaseHelper.getInstance().getDatabase2(true)) != null) {
                Cursor cursor = null;
                TrainRecord train = null;

                try {
                    String[] columns = new String[]{"train_number_text", "id_list", "name", "type", "route", "date_list", "is_favorite", "history_order", "routesign"};
                    String selection = "train_number_text = ? ";
                    String[] selectionArgs = new String[]{String.valueOf(trainNumber)};
                    String orderBy = "history_order DESC ";
                    cursor = database.query("train", columns, selection, selectionArgs, (String)null, (String)null, orderBy);
                    if(cursor != null) {
                        cursor.moveToFirst();
                        if(!cursor.isAfterLast()) {
                            train = new TrainRecord();
                            train.setTrainNumber(cursor.getString(0));
                            train.parseIdList(cursor.getString(1));
                            train.setName(cursor.getString(2));
                            train.setType(cursor.getString(3));
                            train.parseRouteJson(cursor.getString(4));
                            train.parseDateList(cursor.getString(5));
                            train.setFavorite(DatabaseHelper.isVersionOne(cursor.getInt(6)));
                            train.setHistoryOrder(cursor.getInt(7));
                            train.parseRouteSignJson(cursor.getString(8));
                        }
                    }
                } catch (SQLiteException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchHistoricalOrSpecifiedTrain(...) failed", exception);
                    }
                } finally {
                    try {
                        if(cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(database);
                    }
                }

                return train;
            }

            return null;
        }
    }

    /**
     * Overwrites existing rows from the given records inside one transaction. Records with no
     * matching row are not inserted, and records with a null number are skipped.
     */
    public static void updateTrains(List<TrainRecord> trains) {
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database;
            if((database = DatabaseHelper.getInstance().getDatabase2(false)) != null) {
                try {
                    database.beginTransaction();
                    String[] selectionArgs;
                    (selectionArgs = new String[1])[0] = "";

                    for(TrainRecord train : trains) {
                        // The lookup key is taken before the rewrite below, so the row is found by
                        // the number it is stored under even when the record's number changes.
                        selectionArgs[0] = "" + train.getTrainNumber();
                        if(train.getTrainNumber() != null) {
                            // Any H in the number is replaced with the digit string 99999 on the
                            // caller's own record, before toContentValues builds the new column
                            // values.
                            if(train.getTrainNumber().contains("H")) {
                                train.setTrainNumber(train.getTrainNumber().replace("H", "99999"));
                            }

                            database.update("train", train.toContentValues(), "train_number_text = ? ", selectionArgs);
                        }
                    }

                    // Committed only if every update ran without an SQLException; otherwise all
                    // updates are rolled back.
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateTrain(...) failed", exception);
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

    /**
     * Sets every row's is_favorite to booleanToInt(false) in one transaction. History orders are
     * untouched, so former favorites with history still appear in the history part of
     * fetchFavoriteOrHistoricalTrains.
     */
    public static void clearFavorites() {
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database;
            if((database = DatabaseHelper.getInstance().getDatabase2(false)) != null) {
                try {
                    database.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("is_favorite", Integer.valueOf(DatabaseHelper.booleanToInt(false)));
                    database.update("train", values, (String)null, (String[])null);
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateTrainIsFavorite(...) failed", exception);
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

    /**
     * Sets history_order to 0 on every row, which removes all trains from the history queries
     * while their favorite flags stay.
     */
    public static void clearHistoryOrder() {
        synchronized(DatabaseHelper.class) {
            SQLiteDatabase database;
            if((database = DatabaseHelper.getInstance().getDatabase2(false)) != null) {
                try {
                    database.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("history_order", Integer.valueOf(0));
                    database.update("train", values, (String)null, (String[])null);
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    if(DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateTrainIsFavorite(...) failed", exception);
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


    /**
     * Holds one train's favorite flag and history order while refreshTable2 empties and refills
     * the table.
     */
    static final class Entry {

        boolean favorite;
        int historyOrder;

        Entry(boolean favorite, int historyOrder) {
            this.favorite = favorite;
            this.historyOrder = historyOrder;
        }
    }
}
