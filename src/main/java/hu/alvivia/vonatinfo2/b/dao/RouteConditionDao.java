/*
 * Loads, replaces and counts route search conditions in the "route_conditions" table. All three
 * methods serialize on DatabaseHelper.class, take a connection from getDatabase2 and return it
 * through closeDatabase2 in a finally block. Loading turns each row into a RouteCondition,
 * converting integer flags to booleans and splitting the services text into a list. Replacing runs
 * in a single transaction, so a failed insert leaves the earlier rows in place. Errors go to the
 * helper's errorListener when set instead of being thrown.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.RouteCondition;

import java.util.ArrayList;
import java.util.List;

public final class RouteConditionDao {

    /**
     * Rows come back sorted by corder, ascending. Getter indexes 0 to 6 follow the projection
     * array, so reordering that array means changing the getters. A null connection or an empty
     * table gives an empty list. A SQLiteException in the middle of the loop returns the rows read
     * so far.
     */
    public static List<RouteCondition> fetchOtherRouteConditions() {
        synchronized (DatabaseHelper.class) {
            List<RouteCondition> conditions = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("route_conditions", new String[]{"id", "name_text_id",
                            "is_visible", "default_value", "value", "services", "ccode"}, null,
                            null, null, null, "corder ASC ");
                    if (cursor != null) {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            String nameText = cursor.getString(1);
                            RouteCondition condition = new RouteCondition();
                            condition.setSearchConditionId(cursor.getString(0));
                            // Only the stored value 1 counts as true; any other value gives false.
                            condition.setVisible(cursor.getInt(2) == 1);
                            condition.setDefaultValue(cursor.getInt(3) == 1);
                            condition.setName(nameText);
                            condition.setValue(cursor.getString(4));
                            condition.setCode(cursor.getString(6));
                            List<String> serviceList = new ArrayList<>();
                            String services = cursor.getString(5);
                            // A NULL services column leaves the list empty. Otherwise the text is
                            // split on commas, and brackets and spaces are stripped from each
                            // piece. For example, "[A, B]" splits into "[A" and " B]", which
                            // become "A" and "B". An empty string yields one empty entry, because
                            // split returns the whole input when it finds no comma.
                            if (services != null) {
                                String[] serviceParts = services.split(",");
                                for (String serviceCode : serviceParts) {
                                    serviceCode = serviceCode.replace("[", "").replace("]", "")
                                            .replace(" ", "");
                                    serviceList.add(serviceCode);
                                }
                            }
                            condition.setServices(serviceList);
                            conditions.add(condition);
                        }
                    }
                } catch (SQLiteException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                                .onError("fetchAllOtherRouteConditions(...) failed", e);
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
            return conditions;
        }
    }

    public static void replaceOtherRouteConditions(List<RouteCondition> conditions) {
        synchronized (DatabaseHelper.class) {
            // Null or empty input returns before a connection is requested, so there is nothing to
            // release and the existing rows are untouched.
            if (conditions == null || conditions.size() == 0) {
                return;
            }
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            if (db != null) {
                try {
                    // The delete and every insert share this transaction. If any insertOrThrow
                    // fails, setTransactionSuccessful is skipped and endTransaction rolls the
                    // delete back as well.
                    db.beginTransaction();
                    db.delete("route_conditions", null, null);
                    TextTable.nextId(db);
                    for (final RouteCondition condition : conditions) {
                        db.insertOrThrow("route_conditions", "", condition.toContentValues());
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                                .onError("insertOtherRouteConditions(...) failed", e);
                    }
                } finally {
                    // The nested finally releases the connection even if ending the transaction
                    // throws.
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
     * Returns 0 both for an empty table and when the connection is missing or the query fails. The
     * int result is boxed into the Integer return value.
     */
    public static Integer countRouteConditions2() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(true);
            int result = 0;
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT COUNT(*) FROM route_conditions", null);
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener
                                .onError("countRouteConditions(...) failed", e);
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

}
