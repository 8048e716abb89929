/*
 * Keeps the local "service" table in step with a list of Service objects and reads single columns
 * or whole rows back from it. Every method locks DatabaseHelper.class, gets the database from the
 * shared DatabaseHelper instance through getDatabase2, and hands it back through closeDatabase2 in
 * a finally block, so an open is always paired with a close. SQL errors are not thrown to the
 * caller: they go to the helper's errorListener when one is set, and the method returns its
 * default value. Writes also clear the "service" rows of the text table through TextTable.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Service;

import java.util.ArrayList;
import java.util.List;

import static hu.alvivia.vonatinfo2.database.DatabaseHelper.getInstance;

public final class ServiceTable {

    /**
     * Replaces the whole table with the given list in one transaction, so readers holding the same
     * lock see either the old rows or the new rows, never a mix.
     */
    public static void replaceServices(final List<Service> kells) {
        // TrainBreedTable locks the same monitor, so database opens and closes from these classes
        // never overlap.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = getInstance().getDatabase2(false);

            if (db != null) {
                // A null or empty list leaves the table unchanged, but the database is still
                // released in the else branch.
                if (kells != null && kells.size() > 0) {
                    try {
                        db.beginTransaction();

                        db.delete("service", null, null);

                        // Text rows of type "service" are removed inside the same transaction, so
                        // a failed insert restores them along with the service rows.
                        TextTable.deleteByType(db, "service");

                        for (final Service service : kells) {
                            // insertOrThrow raises SQLException on the first row that fails, which
                            // skips setTransactionSuccessful; endTransaction then rolls back the
                            // deletes too, and the previous contents remain.
                            db.insertOrThrow("service", "", service.toContentValues());
                        }

                        db.setTransactionSuccessful();
                    } catch (final SQLException ex) {
                        if (getInstance().errorListener != null) {
                            getInstance().errorListener.onError("insert(...) failed", ex);
                        }
                    } finally {
                        // The nested finally releases the database even if endTransaction itself
                        // throws.
                        try {
                            db.endTransaction();
                        } finally {
                            getInstance().closeDatabase2(db);
                        }
                    }
                } else {
                    getInstance().closeDatabase2(db);
                }
            }
        }
    }


    /**
     * Returns the row count, or 0 when no database is available or the query fails.
     */
    public static Integer countServices2() {
        Integer retval;
        retval = 0;
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = getInstance().getDatabase2(true);

            if (db != null) {
                Cursor cursor = null;

                try {
                    cursor = db.rawQuery("SELECT COUNT(*) FROM service", null);
                    // COUNT(*) always yields exactly one row, so the result of moveToFirst is not
                    // checked.
                    cursor.moveToFirst();
                    retval = cursor.getInt(0);
                } catch (final SQLException ex) {
                    if (getInstance().errorListener != null) {
                        getInstance().errorListener.onError("countServices(...) failed", ex);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        getInstance().closeDatabase2(db);
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns "" when no database is available, no row matches the id, or the query fails; if the
     * matching row stores NULL, getString returns null instead.
     */
    public static String getWagonClassId(final String id) {

        String wagonClassId = "";
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;

                try {
                    cursor = db.query("service", new String[]{"wagon_class_id"
                    }, "id = ? ", new String[]{String.valueOf(id)}, null, null, null);
                    // Only the first matching row is read; any other rows with the same id are
                    // ignored.
                    if (cursor.moveToFirst()) {
                        wagonClassId = cursor.getString(0);
                    }

                } catch (final SQLiteException ex) {
                    if (getInstance().errorListener != null) {
                        getInstance().errorListener.onError("getKocsiosztaly(...) failed id: " + String.valueOf(id), ex);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        getInstance().closeDatabase2(db);
                    }
                }
            }

        }
        return wagonClassId;
    }

    /**
     * Case-sensitive: a stored "TRUE" or "1" gives false, as do a NULL value, a missing row or a
     * failed query.
     */
    public static boolean hasHelyszolgaltatas(String id) {
        boolean retval;
        retval = false;
        synchronized (DatabaseHelper.class) {
            final SQLiteDatabase db = getInstance().getDatabase2(true);

            if (db != null) {
                Cursor cursor = null;

                try {
                    cursor = db.query("service", new String[]{"helyszolgaltatas"
                    }, "id = ? ", new String[]{String.valueOf(id)}, null, null, null);
                    if (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(0).equals("true")) {
                        retval = true;
                    }
                } catch (final SQLiteException ex) {
                    if (getInstance().errorListener != null) {
                        getInstance().errorListener.onError("getHelyszolgaltatasByServicId(...) failed", ex);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        getInstance().closeDatabase2(db);
                    }
                }
            }

        }
        return retval;
    }

    /**
     * Builds a new list on each call, in ascending "corder" order, and returns it empty if no
     * database is available.
     */
    public static List<Service> getAllServices() {
        List<Service> services;

        synchronized (DatabaseHelper.class) {

            services = new ArrayList<>();
            SQLiteDatabase db = getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;

                try {
                    // The position of each column in this projection sets the index used with the
                    // getters in the loop below.
                    cursor = db.query("service", new String[]{"id", "name",
                                    "description", "is_default", "allowed_passenger_type_codes", "wagon_class_id",
                                    "corder", "identifier", "uic", "groupid",
                                    "felar", "from_wagon_class", "helyszolgaltatas"}, null, null, null, null,
                            "corder ASC ");

                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final String def = cursor.getString(3);
                            List<String> pDef = new ArrayList<>();
                            if (cursor.getString(4) != null) {
                                // The stored value is split on commas and stripped of brackets and
                                // spaces, e.g. "[1, 2]" becomes "[1" and " 2]", then "1" and "2".
                                for (final String s : cursor.getString(4).split(",")) {
                                    pDef.add(s.replace("[", "").replace("]", "").replace(" ", ""));
                                }
                            }

                            Service service = new Service();
                            service.setServiceId(cursor.getInt(0));
                            service.setName(cursor.getString(1));
                            service.setDefaultValue(def);
                            service.setAllowedPassengerTypeCodes(pDef);
                            service.setWagonClass(cursor.getString(5));
                            service.setOrder(cursor.getString(6));
                            // The "identifier" column, read as an int, becomes the sold service
                            // id, apart from the "id" column in index 0.
                            service.setSoldServiceId(cursor.getInt(7));
                            service.setUicCode(cursor.getString(8));
                            service.setGroupId(cursor.getString(9));
                            service.setSurcharge(cursor.getString(10));
                            service.setFromWagonClass(cursor.getString(11));
                            service.setLocalService(cursor.getString(12));
                            services.add(service);

                            cursor.moveToNext();
                        }
                    }
                } catch (final SQLiteException ex) {
                    // Services added before an exception stay in the list, so the caller can get a
                    // partial result.
                    if (getInstance().errorListener != null) {
                        getInstance().errorListener.onError("fetchAll(...) failed", ex);
                    }
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } finally {
                        getInstance().closeDatabase2(db);
                    }
                }

            }
        }

        return services;
    }
}
