/*
 * Stores passenger entries (TicketVO) in the SQLite table "passenger" and offers static calls to
 * insert, update, delete, list, look up by name, count and clear them. Each call locks on
 * DatabaseHelper.class and takes a database from getDatabase2(false), returning a default result
 * at once when that gives null. Once it has a database, a call works through it and hands it back
 * through closeDatabase2 in a finally block; all but the list call wrap their work in a
 * transaction. Discounts live in one text column as comma-separated ids and are read back into
 * Discount objects through DiscountDao.fetchDiscountById2 on the same open database. SQL failures
 * go to DatabaseHelper's errorListener when one is set and are not thrown to the caller.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.TicketVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only static methods. Every method synchronizes on DatabaseHelper.class, so store calls
 * never overlap each other or any other code that locks that class.
 */
public final class PassengerStore {

    /**
     * Returns the id of the new row, found by reading back the highest id with the same name. It
     * returns -1 when no database is available, when an SQLException is caught, or when the read
     * finds no row.
     */
    public static int insertPassenger2(TicketVO passenger) {
        synchronized (DatabaseHelper.class) {
            int passengerId = -1;

            // The lock is held from here until the id is read back, so no other store call can
            // insert a same-named row in between.
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db == null) {
                return passengerId;
            }
            try {
                db.beginTransaction();
                // insertOrThrow throws on failure, which skips setTransactionSuccessful, so
                // endTransaction rolls the insert back and the method returns -1.
                db.insertOrThrow("passenger", "", passenger.toContentValues());

                String columns[] = new String[1];
                columns[0] = "id";
                String order = "id DESC";
                String whereClause = "name = ? ";
                String param[] = new String[1];
                param[0] = passenger.getName();
                // This runs inside the same transaction, so it sees the row just inserted: the
                // newest of that name, as an earlier passenger may bear the same name.
                Cursor cursor = db.query("passenger", columns, whereClause,
                        param, null, null, order);
                if (cursor != null) {
                    cursor.moveToFirst();

                    // An empty cursor leaves passengerId at -1, because moveToFirst fails and
                    // getInt must not be called on it.
                    if (cursor.getCount() > 0) {
                        passengerId = cursor.getInt(0);
                    }
                }

                // The transaction is marked successful only after the id has been read. An
                // exception before this point leaves it unmarked, and endTransaction then discards
                // the insert.
                db.setTransactionSuccessful();
                cursor.close();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onError("insertPassenger(...) failed", e);
                }
            } finally {
                // The nested finally hands the database back through closeDatabase2 even if
                // endTransaction itself throws.
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }

            return passengerId;
        }
    }

    /**
     * Overwrites name, type and quantity of the row whose id equals passenger.getId(). The
     * discounts column is written only when updateDiscount is true. If no row has that id, update
     * changes nothing and no error is reported.
     */
    public static void updatePassenger(TicketVO passenger, boolean updateDiscount) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db == null) {
                return;
            }

            try {
                String param[] = new String[1];
                param[0] = String.valueOf(passenger.getId());

                db.beginTransaction();

                ContentValues values = new ContentValues();
                String name = passenger.getName();
                values.put("name", name);
                values.put("type", passenger.getType());
                values.put("quantity", passenger.getQuantity());

                // Discount ids are stored as a comma-separated list
                int i = 0;
                String result = "";
                // A comma goes after every id except the last list element, so ids "3", "7" and
                // "12" give "3,7,12". An empty id is skipped but still counted by i, so ids "3"
                // and "" give "3,", and the readers drop the empty piece after splitting.
                if (passenger.getDiscounts() != null && updateDiscount) {
                    for (Discount discount : passenger.getDiscounts()) {
                        String discountId = discount.getDiscountId();
                        if (!discountId.equals("")) {
                            if (i == passenger.getDiscounts().size() - 1)
                                result += (discountId);
                            else
                                result += (discountId + ",");
                        }
                        i++;
                    }

                    // When updateDiscount is true, the column is cleared to "" if every id is
                    // empty or the list is null or empty. When updateDiscount is false, values
                    // holds no discounts key and the stored ids stay as they were.
                    if (result.length() > 0)
                        values.put("discounts", result);
                    else
                        values.put("discounts", "");
                } else if ((passenger.getDiscounts() == null || passenger.getDiscounts().size() == 0) && updateDiscount)
                    values.put("discounts", "");

                // Binds the id as a string parameter instead of building it into the SQL text.
                db.update("passenger", values, "id = ? ", param);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onError("insertPassenger(...) failed", e);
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

    /**
     * Removes the row with this id in its own transaction. An id that matches no row deletes
     * nothing and is not reported.
     */
    public static void deletePassenger2(int id) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db == null) {
                return;
            }

            try {
                String param[] = new String[1];
                param[0] = String.valueOf(id);

                db.beginTransaction();
                db.delete("passenger", "id = ? ", param);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onError("deletePassenger(...) failed", e);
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

    /**
     * Builds the full passenger list ordered by name, each passenger with its discounts resolved
     * and sorted by name. The list starts empty, and rows read before a caught SQLiteException
     * stay in the list that is returned.
     */
    public static List<TicketVO> fetchAllPassengers2(boolean doFetchHidden) {
        synchronized (DatabaseHelper.class) {
            List<TicketVO> passengers = new ArrayList<TicketVO>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db == null) {
                return passengers;
            }

            // The cursor is declared outside try so the finally block can close it when a query or
            // read throws.
            Cursor cursor = null;
            try {
                String columns[] = new String[5];
                columns[0] = "id";
                columns[1] = "name";
                columns[2] = "type";
                columns[3] = "quantity";
                columns[4] = "discounts";

                // When doFetchHidden is true, only rows with quantity greater than 0 are read.
                // When it is false, every row is read.
                if (doFetchHidden) {
                    String order = "name";
                    String whereClause = "quantity > ? ";
                    String param[] = new String[1];
                    param[0] = "0";

                    cursor = db.query("passenger", columns, whereClause, param, null, null, order);
                } else {
                    String order = "name";
                    cursor = db.query("passenger", columns, null, null, null, null, order);
                }

                if (cursor != null) {
                    cursor.moveToFirst();
                    // On an empty result, moveToFirst fails and isAfterLast is already true, so
                    // the loop body never runs and the list stays empty.
                    while (!cursor.isAfterLast()) {
                        TicketVO passenger = new TicketVO();
                        passenger.setId(cursor.getInt(0));
                        String name = cursor.getString(1);
                        passenger.setName(name);
                        passenger.setType(cursor.getInt(2));
                        passenger.setQuantity(cursor.getInt(3));

                        List<Discount> discounts = new ArrayList<Discount>();
                        String s = cursor.getString(4);
                        if (s != null) {
                            // Brackets and spaces are stripped from each piece, so a stored "[3,
                            // 7]" splits into "[3" and " 7]", which become "3" and "7". Empty
                            // pieces and ids that fetchDiscountById2 does not resolve are left
                            // out.
                            String discountIdsArr[] = s.split(",");
                            for (String discountId : discountIdsArr) {
                                discountId = discountId.replace("[", "").replace("]", "").replace(" ", "");
                                if (!discountId.equals("")) {
                                    // Resolves the discount on the database already held under
                                    // this lock.
                                    Discount discount = DiscountDao.fetchDiscountById2(db, discountId);
                                    if (discount != null)
                                        discounts.add(discount);
                                }
                            }
                        }

                        // String.compareTo orders names by UTF-16 code unit, so upper case comes
                        // before lower case: "Z" before "a".
                        Collections.sort(discounts, new Comparator<Discount>() {
                            @Override
                            public int compare(Discount o1, Discount o2) {
                                return (o1.getName()).compareTo(o2.getName());
                            }
                        });
                        passenger.setDiscounts(discounts);

                        passengers.add(passenger);

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            } catch (SQLiteException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onError("fetchAllPassengers(...) failed", e);
                }
            } finally {
                try {
                    if (cursor != null) cursor.close();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }

            return passengers;
        }
    }

    /**
     * Returns null when there is no database, no matching row, or a caught failure. Rows are
     * ordered by id ascending and each one overwrites passenger, so with ids 4 and 9 sharing a
     * name, the row with id 9 is returned. Its discounts keep their stored order.
     */
    public static TicketVO getPassengerByName2(String name) {
        synchronized (DatabaseHelper.class) {
            TicketVO passenger = null;
            SQLiteDatabase db = null;
            // The outer catch swallows any other Exception without reporting it, so the method
            // returns whatever passenger holds at that moment.
            try {
                db = DatabaseHelper.getInstance().getDatabase2(false);
                if (db == null) {
                    return passenger;
                }

                Cursor cursor = null;
                try {
                    db.beginTransaction();

                    String columns[] = new String[5];
                    columns[0] = "id";
                    columns[1] = "name";
                    columns[2] = "type";
                    columns[3] = "quantity";
                    columns[4] = "discounts";

                    String order = "id";
                    String whereClause = "name = ? ";
                    String param[] = new String[1];
                    param[0] = name;
                    cursor = db.query("passenger", columns, whereClause,
                            param, null, null, order);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // Each pass builds a fresh TicketVO, so only the last matching row
                        // survives the loop.
                        while (!cursor.isAfterLast()) {
                            passenger = new TicketVO();
                            passenger.setId(cursor.getInt(0));
                            passenger.setName(cursor.getString(1));
                            passenger.setType(cursor.getInt(2));
                            passenger.setQuantity(cursor.getInt(3));

                            List<Discount> discounts = new ArrayList<Discount>();
                            String s = cursor.getString(4);
                            if (s != null) {
                                String discountIdsArr[] = s.split(",");
                                for (String discountId : discountIdsArr) {
                                    discountId = discountId.replace("[", "").replace("]", "").replace(" ", "");
                                    if (!discountId.equals("")) {
                                        Discount discount = DiscountDao.fetchDiscountById2(db, discountId);
                                        if (discount != null)
                                            discounts.add(discount);
                                    }
                                }
                            }

                            passenger.setDiscounts(discounts);
                            cursor.moveToNext();
                        }
                    }

                    db.setTransactionSuccessful();
                    cursor.close();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onError("getPassengerByName(...) failed", e);
                    }
                } finally {
                    try {
                        if (cursor != null) cursor.close();
                    } finally {
                        // endTransaction sits in a finally after the cursor close, so the
                        // transaction ends even if closing the cursor throws.
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    // Handing back the database is guarded against null, and any exception from it
                    // is ignored so the lookup result is still returned.
                    if (db != null)
                        DatabaseHelper.getInstance().closeDatabase2(db);
                } catch (Exception e) {
                }
            }

            return passenger;
        }
    }

    /**
     * Counts every row by querying all ids and taking the cursor's row count. Returns 0 when no
     * database is available or an SQLException is caught, boxed as an Integer.
     */
    public static Integer countPassengers2() {
        synchronized (DatabaseHelper.class) {
            int recordCount = 0;
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db == null) {
                return recordCount;
            }

            try {
                db.beginTransaction();

                String columns[] = new String[1];
                columns[0] = "id";
                String order = "name";
                String param[] = new String[1];
                param[0] = "0";

                Cursor cursor = db.query("passenger", columns, null, null, null, null, order);
                // getCount gives the number of result rows, which here is the total row count
                // because the query has no where clause.
                recordCount = cursor.getCount();

                db.setTransactionSuccessful();
                cursor.close();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onError("countPassengers(...) failed", e);
                }
            } finally {
                try {
                    db.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(db);
                }
            }

            return recordCount;
        }
    }

    /**
     * Deletes every row in one transaction. A failure leaves the transaction unmarked, so
     * endTransaction rolls it back and the table keeps its rows.
     */
    public static void clearTable2() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db == null) {
                return;
            }

            try {
                db.beginTransaction();
                // A null where clause makes delete match every row.
                db.delete("passenger", null, null);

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
