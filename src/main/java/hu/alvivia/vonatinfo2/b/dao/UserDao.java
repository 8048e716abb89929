/*
 * Stores and reads users of the local SQLite "user" table through static methods that each open
 * the database from the DatabaseHelper singleton, do one transaction and close it again. Every
 * method holds the DatabaseHelper class lock while the connection is open, so at most one of these
 * methods touches the table at a time. The last_active column marks the active user, and the
 * methods that make a user active first clear it on every row through resetLastActiveFlags.
 * Readers rebuild RegistrationData objects from a fixed eight-column projection, and
 * getDisplayName builds a name from the active user.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class UserDao {

    /**
     * Returns the row id from replaceOrThrow, or -1 when the argument is null, no database is
     * available or the statement throws. Because it is a replace, a row that clashes with a unique
     * constraint of the table is swapped out rather than rejected.
     */
    public static long insertUser(RegistrationData registrationData) {
        long result = -1L;
        // The same class lock guards every method here, so the open, transaction and close
        // sequence of one call never interleaves with another call's.
        synchronized (DatabaseHelper.class) {
            if (registrationData == null) {
                return result;
            }
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                try {
                    db.beginTransaction();

                    // The whole column set comes from RegistrationData.toContentValues, so this
                    // method does not control which columns are written.
                    result = db.replaceOrThrow("user", "", registrationData.toContentValues());

                    db.setTransactionSuccessful();
                }
                catch (SQLException ex) {
                    // Failures are only passed to the optional listener. With no listener set the
                    // error is dropped and the caller sees just the -1 result.
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("insert(...) failed", ex);
                    }
                }
                finally {
                    // The nested finally makes sure closeDatabase2 runs even if endTransaction
                    // itself throws, so the connection is always handed back.
                    try {
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Rewrites every stored field of the rows whose email_adress equals the email argument and
     * returns how many rows changed, 0 on failure or no match. It sets last_active to 1 but,
     * unlike setLastActiveByEmail, does not clear the flag on other rows.
     */
    public static long updateUser(RegistrationData registrationData, String email) {
        long result = 0L;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                try {
                    db.beginTransaction();
                    String whereClause = "email_adress = ? ";
                    String[] whereArgs = new String[]{ email };

                    ContentValues values = new ContentValues();
                    values.put("last_active", 1);
                    values.put("token", registrationData.getToken());
                    values.put("token_validity", registrationData.getTokenValidity());
                    values.put("last_name", registrationData.getLastName());
                    values.put("first_name", registrationData.getFirstName());
                    values.put("user_id", registrationData.getRegistrationId());
                    // The email column is overwritten from the new data, so the row can move to a
                    // different address than the one used to find it.
                    values.put("email_adress", registrationData.getEmail());
                    result = db.update("user", values, whereClause, whereArgs);

                    db.setTransactionSuccessful();
                }
                catch (SQLException ex) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("update(...) failed", ex);
                    }
                }
                finally {
                    try {
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns every user sorted by last name, then first name, then email. The list is empty
     * rather than null when the database is unavailable or the query fails.
     */
    public static List<RegistrationData> fetchAllUsers() {
        synchronized (DatabaseHelper.class) {
            List<RegistrationData> list = new ArrayList<>();

            // Only this method passes true to getDatabase2. Every writer and the other readers
            // pass false.
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor c = null;

                try {
                    c = db.query("user", new String[]{"id", "email_adress", "last_name", "first_name", "token", "last_active", "token_validity", "user_id"}, null, null, null, null, "last_name," + "first_name," + "email_adress");

                    if (c != null) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            RegistrationData r = new RegistrationData();
                            // The index order follows the projection above. Column 0 (id) fills
                            // setUserId, while column 7 (user_id) fills setRegistrationId. This is
                            // the reverse of updateUser, which writes getRegistrationId into
                            // user_id.
                            r.setUserId(c.getInt(0));
                            r.setEmail(c.getString(1));
                            r.setLastName(c.getString(2));
                            r.setFirstName(c.getString(3));
                            r.setToken(c.getString(4));
                            r.setLastActive(c.getInt(5));
                            r.setTokenValidity(c.getString(6));
                            r.setRegistrationId(c.getString(7));
                            list.add(r);
                            c.moveToNext();
                        }
                    }
                }
                catch (SQLiteException ex) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("fetchAllUser(...) failed", ex);
                    }
                }
                finally {
                    try {
                        if (c != null) {
                            c.close();
                        }
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Makes the row with this email the only active one in two steps. resetLastActiveFlags clears
     * every row and commits on its own, then this method sets the flag under a fresh lock and
     * transaction. The change listener in VonatInfo is notified afterwards.
     */
    public static void setLastActiveByEmail(String email) {
        resetLastActiveFlags();
        Logger.logDebug("UserDao.setLastActiveByEmail", email);
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                try {
                    String whereClause = "email_adress = ? ";
                    String[] whereArgs = new String[]{ email };

                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("last_active", 1);
                    db.update("user", values, whereClause, whereArgs);

                    db.setTransactionSuccessful();
                }
                catch (Exception ex) {
                    // Unlike most methods here, this catches every Exception and only prints it,
                    // so errorListener never sees these failures.
                    System.out.println("setLastActiveByUserId(...) failed " + ex);
                    ex.printStackTrace();
                }
                finally {
                    try {
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        // Runs outside the lock and even when the update failed or matched no row. In that case
        // the flags were already cleared, so no user is active.
        VonatInfo.onActiveUserChanged(VonatInfo.getAppContext());
    }

    /**
     * Clears the active flag on all rows, then stores the new token and validity on the row
     * matching userId and marks it active. If no row has that user_id, no user is left active.
     */
    public static void updateUserToken(int userId, String token, String tokenValidity) {
        resetLastActiveFlags();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                try {
                    // Matches on the user_id column, not the id primary key. The int is passed as
                    // a string bind argument.
                    String whereClause = "user_id = ? ";
                    String[] whereArgs = new String[]{ String.valueOf(userId) };

                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("token", token);
                    values.put("last_active", 1);
                    values.put("token_validity", tokenValidity);
                    db.update("user", values, whereClause, whereArgs);

                    db.setTransactionSuccessful();
                }
                catch (Exception ex) {
                    System.out.println("updateUserTokenByUserId(...) failed " + ex);
                    ex.printStackTrace();
                }
                finally {
                    try {
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }

        }
    }

    /**
     * Sets last_active to 0 on every row, because the null where clause matches all of them. It
     * takes the class lock itself, so callers invoke it before entering their own synchronized
     * block.
     */
    private static void resetLastActiveFlags() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                try {
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("last_active", 0);
                    db.update("user", values, null, null);

                    db.setTransactionSuccessful();
                }
                catch (SQLException ex) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updateUserFlagToNull(...) failed", ex);
                    }
                }
                finally {
                    try {
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
        }
    }


    /**
     * Returns the user with this email, or null when none matches, the database is unavailable or
     * the query fails.
     */
    public static RegistrationData getUserByEmail2(String email) {
        synchronized (DatabaseHelper.class) {

            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                Cursor c = null;
                RegistrationData result = null;

                try {
                    String whereClause = "email_adress = ? ";
                    String[] whereArgs = new String[]{ email };

                    // The read runs inside a transaction, and the cursor is closed before
                    // endTransaction in the finally block.
                    db.beginTransaction();
                    c = db.query("user", new String[]{"id", "email_adress", "last_name", "first_name", "token", "last_active", "token_validity", "user_id"}, whereClause, whereArgs, null, null, "id");


                    if (c != null) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            // Each row replaces the previous result, so with duplicates the row
                            // with the highest id wins. For example, rows with id 3 and 7 for the
                            // same email return the data of row 7.
                            result = new RegistrationData();
                            result.setUserId(c.getInt(0));
                            result.setEmail(c.getString(1));
                            result.setLastName(c.getString(2));
                            result.setFirstName(c.getString(3));
                            result.setToken(c.getString(4));
                            result.setLastActive(c.getInt(5));
                            result.setTokenValidity(c.getString(6));
                            result.setRegistrationId(c.getString(7));
                            c.moveToNext();
                        }
                    }

                    db.setTransactionSuccessful();
                }
                catch (SQLException ex) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("getUserByEmail(...) failed", ex);
                    }
                }
                finally {
                    try {
                        if (c != null) {
                            c.close();
                        }
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
                return result;
            }
            return null;
        }
    }

    /**
     * Reports whether any row has this user_id. A failed query or a missing database gives false.
     */
    public static boolean isUserIdInDatabase2(int userId) {
        synchronized (DatabaseHelper.class) {
            boolean result = false;
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);

            if (db != null) {
                Cursor c = null;

                try {
                    String whereClause = "user_id = ? ";
                    String[] whereArgs = new String[]{ String.valueOf(userId) };

                    db.beginTransaction();
                    // Only the existence of a first row matters, so just user_id is projected.
                    c = db.query("user", new String[]{"user_id"}, whereClause, whereArgs, null, null, "id");

                    // A found row ends the transaction without marking it successful
                    if (c != null && c.moveToFirst()) {
                        result = true;
                    }
                    else {
                        db.setTransactionSuccessful();
                    }

                }
                catch (SQLException ex) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isUserIdInDatabase(...) failed", ex);
                    }
                }
                finally {
                    try {
                        if (c != null) {
                            c.close();
                        }
                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns the row whose last_active equals 1, or null if there is none. When several rows are
     * flagged, the loop keeps the one with the highest id, the same as getUserByEmail2.
     */
    public static RegistrationData getActiveUser() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                Cursor c = null;
                RegistrationData result = null;

                try {
                    String whereClause = "last_active = ? ";
                    // The flag value is bound as the string "1". Writers store it through
                    // ContentValues as the integer 1.
                    String[] whereArgs = new String[]{ "1" };
                    db.beginTransaction();
                    c = db.query("user", new String[]{"id", "email_adress", "last_name", "first_name", "token", "last_active", "token_validity", "user_id"}, whereClause, whereArgs, null, null, "id");

                    if (c != null) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            result = new RegistrationData();
                            result.setUserId(c.getInt(0));
                            result.setEmail(c.getString(1));
                            result.setLastName(c.getString(2));
                            result.setFirstName(c.getString(3));
                            result.setToken(c.getString(4));
                            result.setLastActive(c.getInt(5));
                            result.setTokenValidity(c.getString(6));
                            result.setRegistrationId(c.getString(7));

                            c.moveToNext();
                        }
                    }
                    db.setTransactionSuccessful();
                }
                catch (SQLException ex) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        // Errors are reported under a message label that differs from this
                        // method's name, so the listener's text alone won't point here.
                        DatabaseHelper.getInstance().errorListener.onError("searchTokenByFlag(...) failed", ex);
                    }
                }
                finally {
                    try {
                        if (c != null) {
                            c.close();
                        }

                        db.endTransaction();
                    }
                    finally {
                        DatabaseHelper.getInstance().closeDatabase2(db);
                    }
                }
                return result;
            }
            return null;
        }
    }

    /**
     * Builds a display name from the active user through a separate getActiveUser call. It returns
     * an empty string when there is no active user.
     */
    public static String getDisplayName() {
        RegistrationData activeUser = getActiveUser();
        // Hungarian order puts the last name first
        if (VonatInfo.getLanguage2().equals("HU")) {
            // For a last name "Last" and a first name "First", the HU branch gives "Last First"
            // and the other branch gives "First Last". A null name part appears as the text
            // "null".
            return activeUser != null ? activeUser.getLastName() + " " + activeUser.getFirstName() : "";
        }
        else {
            return activeUser != null ? activeUser.getFirstName() + " " + activeUser.getLastName() : "";
        }
    }
}
