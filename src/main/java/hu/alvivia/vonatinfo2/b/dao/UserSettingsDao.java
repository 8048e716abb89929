/*
 * Static helpers that insert, update, read and delete rows of the usersettings table through the
 * DatabaseHelper singleton. Each method takes the DatabaseHelper.class lock and gets a database
 * from getDatabase2(false). It runs its one statement inside a transaction, then ends the
 * transaction in nested finally blocks and passes the database to closeDatabase2, so the close
 * runs even if endTransaction throws. When getDatabase2 returns null, no work is done and the
 * method returns its starting value: -1, null or nothing. SQLExceptions go to errorListener when
 * one is set.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.UserSettings;
import hu.alvivia.vonatinfo2.util.DateUtils2;

public final class UserSettingsDao
{

    /**
     * Returns the row ID that insertOrThrow gives for the new row, or -1 when there is no database
     * or the insert throws an SQLException. A null user raises a NullPointerException that this
     * catch does not take, and the finally blocks still run.
     */
    public static long insertUser2(UserSettings user)
    {
        long i;
        synchronized(DatabaseHelper.class)
        {
            SQLiteDatabase db;
            i = -1L;
            db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null)
            {
                try
                {
                    db.beginTransaction();
                    i = db.insertOrThrow("usersettings", "", user.toContentValues());
                    // This line is reached only if the insert did not throw. endTransaction then
                    // commits; without this mark it rolls the insert back.
                    db.setTransactionSuccessful();
                }
                catch (SQLException e)
                {
                    // With no listener set, a failed insert is silent and the caller sees only -1.
                    if (DatabaseHelper.getInstance().errorListener != null)
                    {
                        DatabaseHelper.getInstance().errorListener.onError("insertUser(...) failed", e);
                    }
                }
                finally
                {
                    try
                    {
                        db.endTransaction();
                    }
                    finally
                    {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        return i;
    }

    /**
     * Sets user_key, user_val and date on every row whose user column equals userId. It returns
     * the count that update reports, or -1 when there is no database or any exception occurs. The
     * where clause does not test user_key, so if user 7 has three rows, all three get the same key
     * and value and 3 is returned. When no row matches, it returns 0 and inserts nothing.
     */
    public static int updateUserTokenById2(int userId, String key, String newval)
    {
        int i;
        synchronized(DatabaseHelper.class)
        {
            SQLiteDatabase db;
            i = -1;
            db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null)
            {
                try
                {
                    String[] params = {
                        String.valueOf(userId)
                    };
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("user_key", key);
                    values.put("user_val", newval);
                    values.put("date", DateUtils2.getCurrentTimestamp());
                    i = db.update("usersettings", values, "user = ? ", params);
                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    // Unlike the other methods, this catch bypasses errorListener and prints only
                    // to standard output and the stack trace.
                    System.out.println((new StringBuilder("updateUserTokenById(...) failed ")).append(String.valueOf(e)).toString());
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        db.endTransaction();
                    }
                    finally
                    {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        return i;
    }

    // Returns the last matching row, or null when there is none.
    public static UserSettings getUserSetting2(int userId, String key)
    {
        UserSettings userSettings;
        // Rows come back ordered by id ascending, and the loop replaces userSettings on each one.
        // With matches of id 3 and 9, the result carries id 9. An empty cursor never enters the
        // loop, so null is returned.
        synchronized(DatabaseHelper.class)
        {
            SQLiteDatabase db;
            userSettings = null;
            db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null)
            {
                try
                {
                    // String.valueOf turns a null key into the text "null", so the query then
                    // looks for rows whose user_key is that literal string.
                    String[] params = {
                        String.valueOf(userId), String.valueOf(key)
                    };
                    db.beginTransaction();
                    Cursor cursor = db.query("usersettings", new String[] {
                        "id", "user_val", "date"
                    }, "user = ? AND user_key = ? ", params, null, null, "id");
                    if (cursor != null)
                    {
                        try
                        {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast())
                            {
                                userSettings = new UserSettings();
                                userSettings.setId(cursor.getString(0));
                                // Only id, user_val and date are selected, so user and user_key
                                // are filled from the arguments, with user stored as the text of
                                // userId.
                                userSettings.setUser(String.valueOf(userId));
                                userSettings.setUserKey(key);
                                userSettings.setUserVal(cursor.getString(1));
                                userSettings.setDate(cursor.getString(2));
                                cursor.moveToNext();
                            }
                        }
                        finally
                        {
                            cursor.close();
                        }
                    }
                    db.setTransactionSuccessful();
                }
                catch (SQLException e)
                {
                    if (DatabaseHelper.getInstance().errorListener != null)
                    {
                        DatabaseHelper.getInstance().errorListener.onError("getUserSetting(...) failed", e);
                    }
                }
                finally
                {
                    try
                    {
                        db.endTransaction();
                    }
                    finally
                    {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        return userSettings;
    }

    /**
     * Runs one delete on usersettings with an empty where clause and no bound arguments inside a
     * transaction. The count that delete returns is dropped, and a null database makes the call do
     * nothing.
     */
    public static void clearTable() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    String[] args = new String[0];
                    db.beginTransaction();
                    db.delete("usersettings", "", args);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("clearTable(...) failed", e);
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
}
