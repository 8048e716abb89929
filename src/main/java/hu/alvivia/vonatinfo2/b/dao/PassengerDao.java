/*
 * Static helpers read and write rows of the passengerData table through the shared database that
 * DatabaseHelper hands out. Several rows can share one id and are told apart by full_name, and an
 * orders column ranks the rows within an id. Each method that reaches the database takes the
 * DatabaseHelper class lock, opens the database with getDatabase2(false) and works inside one
 * transaction. It reports SQLException to errorListener when one is set, and closes the database
 * in a finally block. To renumber an id's rows, initOrder(id) lifts its low orders to 900 or more,
 * and a later setOrders() rewrites the orders of every such id as 1, 2, 3 in their current
 * ranking.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Passenger;

import java.util.ArrayList;

/**
 * Holds no instance state; the methods share state only through the database and the
 * DatabaseHelper singleton.
 */
public final class PassengerDao {

	/**
	 * Returns the new row's ID from insertOrThrow, narrowed to int, or -1 when the database could
	 * not be opened or the insert threw SQLException.
	 */
	public static int insertPassenger(Passenger p) {
		int insertId = -1;

		// The DatabaseHelper class lock serializes this open, use and close sequence with every
		// other method here, since they all take the same lock.
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
			if (db != null) {
				try {
					db.beginTransaction();
					// insertOrThrow throws on failure instead of returning -1, so a failed insert
					// reaches the catch block and the errorListener.
					insertId = (int) db.insertOrThrow("passengerData", "", p.toContentValues());
					db.setTransactionSuccessful();
				} catch (SQLException e) {
                    // With no errorListener set, the failure is dropped and the caller only sees
                    // the -1 result.
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("insertPassengerData(...) failed", e);
                    }
				} finally {
					// The nested finally makes closeDatabase2 run even when endTransaction itself
					// throws.
					try {
						db.endTransaction();
					} finally {
						DatabaseHelper.getInstance().closeDatabase2(db);
					}
				}
			}
		}

		return insertId;
	}

    /**
     * Overwrites full_name, birthdate and orders of the rows whose id and full_name both equal the
     * passenger's. Because the match uses the passenger's own full name, the full_name written
     * back is the same value. When no row matches, nothing changes and nothing is reported.
     */
    public static void updatePassenger2(Passenger p) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    String[] whereArgs = new String[]{String.valueOf(p.getId()), p.getFullName()};

                    db.beginTransaction();
                    ContentValues pdvs = new ContentValues();
                    pdvs.put("full_name", p.getFullName());
                    pdvs.put("birthdate", p.getBirthDate());
                    pdvs.put("orders", p.getOrders());
                    db.update("passengerData", pdvs, "id = ? AND full_name = ? ", whereArgs);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("updatePassenger(...) failed", e);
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
	 * Returns false when no row matches, when the database is unavailable, or when the query
	 * throws.
	 */
	public static boolean isPassengerInDatabase(int id, String name) {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
			if (db != null) {
				try {
					Cursor cursor;
                    String[] whereArgs = new String[]{Integer.toString(id), name};

					db.beginTransaction();
					cursor = db.query("passengerData",
                            new String[]{
                                            "id",
                                            "full_name",
                                            "birthdate",
                                    }
                            , "id = ? AND full_name = ?"
                            , whereArgs
                            , null
                            , null
                            , "id");
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // On an empty result moveToFirst fails and isAfterLast is already true, so
                        // this test means at least one row matched.
                        if (!cursor.isAfterLast()) {
                            cursor.close();
                            // This early return skips setTransactionSuccessful, so endTransaction
                            // rolls back, which loses nothing because the transaction only read.
                            return true;
                        }
                        cursor.close();
                    }
					db.setTransactionSuccessful();
				} catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("isPassengerCardInDatabase(...) failed", e);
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

		return false;
	}

    /**
     * Gathers every row with this id, ordered by id, into one Passenger whose full-name and
     * birth-date lists line up by position. Returns a Passenger with empty lists when no row
     * matches, and null when the database is unavailable or the query throws before the Passenger
     * is built.
     */
    public static Passenger getPassengerDataById(int id) {
        Passenger passenger = null;

        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    Cursor cursor;
                    String[] whereArgs = new String[]{Integer.toString(id)};

                    db.beginTransaction();
                    cursor = db.query("passengerData",
                            new String[]{
                                            "id",
                                            "full_name",
                                            "birthdate",
                                            "orders",
                                    }
                            , "id = ? "
                            , whereArgs
                            , null
                            , null
                            , "id");
                    if (cursor != null) {
                        passenger = new Passenger();
                        ArrayList<String> fullNameList = new ArrayList<String>();
                        ArrayList<String> birthDateList = new ArrayList<String>();
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()){
                            // String.valueOf turns a NULL column into the text "null" rather than
                            // a null list entry.
                            fullNameList.add(String.valueOf(cursor.getString(1)));
                            birthDateList.add(String.valueOf(cursor.getString(2)));
                            cursor.moveToNext();
                        }

                        passenger.setFullNameList(fullNameList);
                        passenger.setBirthDateList(birthDateList);
                        cursor.close();
                    }
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("getPassengersDataById(...) failed", e);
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
        }

        return passenger;
    }

    // Shifts the orders of the given id by 900, so that setOrders() renumbers them
    public static void initOrder(int id) {
        // A negative id returns at once, without taking the lock or opening the database.
        if(id < 0){
            return;
        }
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    db.beginTransaction();
                    // Example: an id with rows at orders 1, 2 and 950 ends with 901, 902 and 950.
                    // Rows already at 900 or above are left alone, so a repeated call does not
                    // lift them again. The id is an int, so the concatenated SQL holds only
                    // digits.
                    db.execSQL("UPDATE "
                            + "passengerData"
                            + " SET "
                            + "orders"
                            + "="
                            + "orders"
                            + "+900 "
                            + "WHERE "
                            + "id"
                            + " = "
                            + Integer.toString(id)
                            + " AND "
                            + "orders"
                            + " < 900");
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("orderInit(...) failed", e);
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
        }
    }

    // Renumbers the entries of every id having an order of at least 500, starting from 1
    public static void setOrders() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    db.beginTransaction();

                    Cursor cursor1;

                    int i;
                    // Selects each distinct id having at least one row with orders of 500 or more.
                    // Rows lifted by initOrder sit at 900 or above, so they always qualify, and so
                    // does any row already between 500 and 899.
                    cursor1 = db.query(true,
                            "passengerData",
                            new String[]{"id"},
                            "orders >= 500 "
                            , null
                            , null
                            , null
                            , "id"
                            , null);
                    if (cursor1 != null) {
                        cursor1.moveToFirst();
                        while (!cursor1.isAfterLast()) {
                            // All rows of the id are read, not only the high ones, in ascending
                            // orders, so the new numbers keep the current ranking.
                            Cursor cursor2 = db.query("passengerData",
                                    new String[]{"id",
                                            "full_name",},
                                    "id = ?"
                                    , new String[]{cursor1.getString(0)}
                                    , null
                                    , null
                                    , "orders");
                            cursor2.moveToFirst();
                            // The count restarts for each id. Example: rows at orders 3, 901 and
                            // 905 become 1, 2 and 3.
                            i = 1;
                            while (!cursor2.isAfterLast()) {
                                String[] whereArgs = new String[] {
                                        cursor2.getString(0), cursor2.getString(1)
                                };

                                ContentValues pdvs = new ContentValues();
                                pdvs.put("orders", i);
                                // Rows are located by id and full_name, so two rows sharing both
                                // would both end with the number given to the later one.
                                db.update("passengerData", pdvs, "id = ? AND full_name = ?", whereArgs);

                                i++;
                                cursor2.moveToNext();
                            }
                            cursor2.close();
                            cursor1.moveToNext();
                        }
                        cursor1.close();
                    }

                    // All updates commit together; a SQLException anywhere leaves every id's
                    // orders as they were before the call.
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("setOrder(...) failed", e);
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
        }
    }

    /**
     * Picks the order-th row (1-based) of this id after sorting by the orders column, counting
     * positions rather than matching the stored orders value.
     */
    public static String getPassengerNameById(int id, int order) {
        String name = "";

        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    Cursor cursor;
                    String[] whereArgs = new String[]{Integer.toString(id)};

                    db.beginTransaction();
                    cursor = db.query("passengerData",
                            new String[]{"id",
                                    "full_name",
                                    "orders",
                            },
                            "id" +
                                    " = ? "
                            , whereArgs
                            , null
                            , null
                            , "orders");
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // This first pass only logs each row's name and order, then the cursor is
                        // rewound for the lookup.
                        while (!cursor.isAfterLast()) {
                            Log.d("DBDebugLog", "Name: " + cursor.getString(1));
                            Log.d("DBDebugLog", "Order: " + cursor.getString(2));
                            cursor.moveToNext();
                        }
                        int i = 1;
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            // name is overwritten on every row. An order below 1 or above the row
                            // count therefore yields the last row's name, and an id with no rows
                            // yields the empty string. Example: with three rows and order 5, the
                            // third row's name is returned.
                            name = String.valueOf(cursor.getString(1));
                            if(i == order)
                            {
                                cursor.close();
                                // Returning here skips setTransactionSuccessful; the rollback in
                                // endTransaction is harmless because nothing was written.
                                return name;
                            }
                            i++;
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("getPassengerNameById(...) failed", e);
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

        return name;
    }


	/**
	 * Deletes every row of passengerData, because a null where clause matches all rows.
	 */
	public static void clearTable3() {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
			if (db != null) {
				try {
					db.beginTransaction();
					db.delete("passengerData", null, null);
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

	/**
	 * Removes all rows with this id, which may be several entries with different full names.
	 */
	public static void deletePassenger(int id) {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
			if (db != null) {
				try {
					String[] whereArgs = new String[]{Integer.toString(id)};

					db.beginTransaction();
					db.delete("passengerData", "id = ? ", whereArgs);
					db.setTransactionSuccessful();
				} catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("deletePassengerData(...) failed", e);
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
