/*
 * Cleanup helpers that pair each step with DatabaseHelper.closeDatabase2 in a finally block, so
 * the connection is returned even when ending the transaction or closing the cursor throws; also a
 * null-tolerant cursor close and error forwarding to the optional listener.
 */
package hu.alvivia.vonatinfo2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
    /**
     * Az adatbazis tranzakcio befejezese, es adatbazis lezarasa
     */
    public static void endTransactionAndClose(SQLiteDatabase db) {
        // Callers still need to hold the DatabaseHelper.class lock, because closeDatabase2 checks
        // for it.
        try {
            db.endTransaction();
        } finally {
            DatabaseHelper.getInstance().closeDatabase2(db);
        }
    }

    /**
     * Cursor es adatbazis lezarasa.
     */
    public static void closeCursorAndDatabase(Cursor cursor, SQLiteDatabase db) {
        try {
            closeCursor(cursor);
        } finally {
            DatabaseHelper.getInstance().closeDatabase2(db);
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public static void logError(String txt, Exception e) {
        if (DatabaseHelper.getInstance().errorListener != null) {
            DatabaseHelper.getInstance().errorListener.onException(txt, e);
        }

    }
}
