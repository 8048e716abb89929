/*
 * Rebuilds the "trainbreed" table from a list of Train objects. It uses the same
 * DatabaseHelper.class lock and the same getDatabase2/closeDatabase2 pairing as ServiceTable. A
 * null or empty list leaves the table unchanged.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Train;

import java.util.List;

import static hu.alvivia.vonatinfo2.database.DatabaseHelper.getInstance;

public final class TrainBreedTable {

    public static void replaceTrainBreeds(final List<Train> breeds) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = getInstance().getDatabase2(false);

            if (db != null) {
                if (breeds != null && breeds.size() > 0) {
                    try {
                        db.beginTransaction();

                        // Every existing row is deleted before the inserts. Because both steps run
                        // in one transaction, a failed insert skips setTransactionSuccessful and
                        // endTransaction restores the old rows.
                        db.delete("trainbreed", null, null);

                        for (final Train breed : breeds) {
                            // The first row that fails to insert throws SQLException, which goes
                            // to errorListener when one is set and is not rethrown.
                            db.insertOrThrow("trainbreed", "", breed.toContentValues());
                        }

                        db.setTransactionSuccessful();
                    } catch (final SQLException ex) {
                        if (getInstance().errorListener != null) {
                            getInstance().errorListener.onError("insert(...) failed", ex);
                        }
                    } finally {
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
}
