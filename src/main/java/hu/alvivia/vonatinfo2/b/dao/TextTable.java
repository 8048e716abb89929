/*
 * Removes rows of a given type from the "text" table and finds the next free id in it; the caller
 * supplies the open database and does any locking itself.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class TextTable {

    public static void deleteByType(final SQLiteDatabase db, final String type) {
        if (db != null) {
            db.delete("text",
                    "type = ?",
                    new String[]{type});
        }
    }

    /**
     * Returns one more than the highest id, or 1 when the table is empty; for example, a highest
     * id of 41 gives 42.
     */
    public static int nextId(final SQLiteDatabase db) {
        int nextId = 1;

        Cursor cursor = null;

        try {
            cursor = db.query("text", new String[]{
                    "id"}, null, null, null, null, "id desc", "1");
            cursor.moveToFirst();

            if (cursor.isAfterLast() == false) {
                nextId = cursor.getInt(0) + 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return nextId;
    }
}
