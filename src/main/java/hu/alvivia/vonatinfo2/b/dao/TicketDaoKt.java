/*
 * Stores downloaded railway ticket orders in three SQLite tables and reads them back: tickets
 * holds one row per order, ticketdetails one row per passenger document linked through _ticket,
 * and ticketorders one row per ticket item linked through col_ticketdetail. saveTickets first
 * recomputes the stored validity flags, then upserts each order, reattaches and upserts its
 * passenger details, and replaces each detail's items by deleting and re-inserting them. Reads go
 * through fetchTickets, which builds Order2 objects and fills their documents through
 * fetchPassengers on the same open connection. Every database access runs under
 * synchronized(DatabaseHelper.class); methods that open a connection release it with
 * closeDatabase2 in a finally block, and on error they report to errorListener when one is set and
 * return 0, an empty list or null. Validity is a 0/1 flag taken from the latest validTo among
 * non-refunded items, with a one-day grace period.
 */
package hu.alvivia.vonatinfo2.b.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateUtils;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Order;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.PassengerTicket;
import hu.alvivia.vonatinfo2.model.PassengerTicket2;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.TicketItem2;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketOrder;
import hu.alvivia.vonatinfo2.model.TrainRecord;
import hu.alvivia.vonatinfo2.e.model.TrainRoute;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketState;

import java.util.ArrayList;
import java.util.List;

public final class TicketDaoKt {
    /**
     * Table names shared by the queries below; some queries spell the same names as literals, so a
     * rename must change both.
     */
    public static final String TTT_DETAILS = "ticketdetails";
    public static final String TTT_ORDERS = "ticketorders";
    public static final String TTT_TICKETS = "tickets";

    /**
     * Recomputes the ervenyes flag of every stored ticket of the current session user.
     * fetchTickets filters on one flag value per call, so it runs twice: first over rows marked 1,
     * then over rows marked 0. The flag written is the isOrderValid result of the last detail in
     * _id order, because each iteration overwrites newValid. For details A giving 0 and B giving 1
     * the ticket gets 1; a ticket with no details gets 0.
     */
    public static final void refreshTicketStatus() {
        for (Order2 ticket3 : fetchTickets(VonatInfo.getSessionToken(), 0, "", true, true, -1)) {
            int newValid = 0;
            for (PassengerTicket2 detail2 : fetchAllDetails2(ticket3.getId())) {
                newValid = isOrderValid(detail2.getId());
            }
            // A row is rewritten only when its flag changes; updateTicket writes every column from
            // toContentValues, not just the flag.
            if (ticket3.getValid() != newValid) {
                ticket3.setValid(newValid);
                updateTicket(ticket3);
            }
        }
        for (Order2 ticket2 : fetchTickets(VonatInfo.getSessionToken(), 0, "", true, false, -1)) {
            int newValid2 = 0;
            for (PassengerTicket2 detail3 : fetchAllDetails2(ticket2.getId())) {
                newValid2 = isOrderValid(detail3.getId());
            }
            if (ticket2.getValid() != newValid2) {
                ticket2.setValid(newValid2);
                updateTicket(ticket2);
            }
        }
    }

    /**
     * Validity is refreshed even when orders is null or the session is invalid or offline; in
     * those cases nothing else is written and the method returns.
     */
    public static final void saveTickets(List<Order> orders) {
        refreshTicketStatus();
        if (orders != null) {
            PassengerTicket2 detail;
            if (SessionManager.hasValidSession() && !VonatInfo.isOffline()) {
                // The collected ticket ids are cleared before the loop, so they hold only rows
                // saved in this call whose order id equals TicketState.getTicketText().
                TicketState.resetTicketIds();
                for (Order order : orders) {
                    Order2 ticket = new Order2();
                    // Travel and purchase times arrive as numeric strings; Long.parseLong throws
                    // NumberFormatException on anything else, and nothing here catches it. The
                    // fixed-width zero-padded pattern lets fetchTickets sort the stored text
                    // chronologically.
                    ticket.setDate(DateUtils2.formatTime(Long.parseLong(order.getTravelDate()), "yyyy.MM.dd. HH:mm:ss"));
                    ticket.setPurchaseDate(DateUtils2.formatTime(Long.parseLong(order.getPurchaseDate()), "yyyy.MM.dd. HH:mm:ss"));
                    ticket.setUser(VonatInfo.getSessionToken());
                    ticket.setGroupId(order.getOrderId());
                    // groupId holds the plain order id, and orderNumber is that id with the trimmed
                    // group id appended. isTicketExists2 matches on groupId together with the
                    // ticket number.
                    ticket.setOrderNumber(order.getOrderId() + order.getTrimmedGroupId());
                    ticket.setName(order.getTicketNumber());
                    ticket.setState(order.getStatus());
                    // Validity is computed from the downloaded items, not from stored ones, so a
                    // new row starts with the right flag.
                    ticket.setValid(isTicketValid(order));
                    // isTicketExists2 returns the existing row's _id or 0. An existing row is
                    // overwritten again through updateTicket, which returns the same id; a new row
                    // gets the rowid from insertTicket, or 0 if the insert failed.
                    int includedIn = isTicketExists2(ticket);
                    if (includedIn > 0) {
                        ticket.setId(includedIn);
                        includedIn = updateTicket(ticket);
                    } else {
                        includedIn = insertTicket(ticket);
                    }
                    if (TicketState.getTicketText() != null && TicketState.getTicketText().equals(order.getOrderId()) && !TicketState.getTicketIds().contains(includedIn)) {
                        TicketState.addTicketId(includedIn);
                    }
                    List<PassengerTicket> ticketImageData = order.getTicketImageData();
                    // Each PassengerTicket becomes one ticketdetails row; a null list from
                    // getTicketImageData would throw here.
                    for (PassengerTicket data : ticketImageData) {
                        detail = new PassengerTicket2();
                        detail.setTicketNumber(includedIn);
                        detail.setPersonId(data.getBookingId());
                        detail.setSerialNumber(data.getTicketSerial());
                        if (data.getName() != null) {
                            detail.setPassengerName(data.getName());
                        }
                        if (data.getBirthDate() != null) {
                            detail.setBirthDate(data.getBirthDate());
                        }
                        // A detail already stored under this booking id (_azon) and serial
                        // (_sorsz), possibly attached to another ticket row, is first moved to
                        // this ticket. saveTicketDetail can then find it among this ticket's
                        // documents and update it instead of inserting a duplicate.
                        updateTicketDetailTicket(includedIn, data.getBookingId(), data.getTicketSerial());
                        // The returned detail row id links the items. All existing items of that
                        // detail are deleted before the loop re-inserts them, so saving the same
                        // order twice leaves one copy of each item. When saveTicketDetail returns
                        // 0, the delete targets col_ticketdetail 0.
                        long saveTicketDetail = saveTicketDetail(includedIn, detail);
                        deleteTicketOrder2(saveTicketDetail);
                        List<TicketItem2> tickets2 = data.getTickets();
                        if (data.getTickets() != null) {
                            for (TicketItem2 item : tickets2) {
                                TicketOrder order2 = new TicketOrder();
                                order2.setName(item.getName());
                                order2.setDescription(item.getDescription());
                                order2.setDiscount(item.getDiscount());
                                order2.setValidFrom(item.getValidFrom());
                                order2.setValidTo(item.getValidTo());
                                // getRoute() is dereferenced without a null check; an item without
                                // a route throws.
                                order2.setDepartureStationCode(item.getRoute().getFromStationCode());
                                order2.setArrivalStationCode(item.getRoute().getToStationCode());
                                order2.setServiceId(item.getServiceId());
                                order2.setDirection(item.getDirection());
                                order2.setState(item.getStatus());
                                order2.setPrice(item.getPrice());
                                order2.setTrainNumber(item.getTrainNumber());
                                order2.setBookingId(item.getBookingId());
                                order2.setTicketDetailId(saveTicketDetail);
                                // Each item is inserted under its own lock and transaction. A
                                // failing insert is reported and the loop goes on with the next
                                // item, so one bad item does not undo the others.
                                synchronized (DatabaseHelper.class) {
                                    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
                                    if (sqLiteDatabase != null) {
                                        try {
                                            sqLiteDatabase.beginTransaction();
                                            sqLiteDatabase.insertOrThrow(TTT_ORDERS, "", order2.toContentValues());
                                            sqLiteDatabase.setTransactionSuccessful();
                                        } catch (SQLException e) {
                                            if (DatabaseHelper.getInstance().errorListener != null) {
                                                DatabaseHelper.getInstance().errorListener.onException("insertTicketOrder(...) failed", e);
                                            }
                                        } finally {
                                            try {
                                                sqLiteDatabase.endTransaction();
                                            } finally {
                                                DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Looks up a ticket by csoportazon (group id) and _name (ticket number) and returns the first
     * matching _id, or 0 when there is no match, no database or an error. Matching rows are
     * overwritten with the ticket's values before the query, outside any transaction, so the
     * lookup also acts as an update.
     */
    private static final int isTicketExists2(Order2 ticket) {
        int returnId = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return 0;
            }
            Cursor dbResult = null;
            try {
                String[] projection = new String[]{"_id"};
                String[] selectionValues = new String[]{ticket.getGroupId(), ticket.getName()};
                sqLiteDatabase.update("tickets", ticket.toContentValues(), "csoportazon = ? AND _name = ? ", selectionValues);
                dbResult = sqLiteDatabase.query("tickets", projection, "csoportazon = ? AND _name = ? ", selectionValues, null, null, null);
                if (dbResult != null && dbResult.moveToFirst()) {
                    returnId = dbResult.getInt(0);
                }
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("isTicketExists(...) failed", e);
                }
            } finally {
                try {
                    if (dbResult != null) {
                        dbResult.close();
                    }
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return returnId;
        }
    }

    /**
     * Ids of zero or less return null without a query. In id mode fetchTickets ignores the valid
     * flag, sort and technical filter, so any row of this user with that _id is returned, with
     * images loaded.
     */
    public static final Order2 getTicket(String user, int ticketOrderId) {
        if (ticketOrderId <= 0) {
            return null;
        }
        List<Order2> tickets = fetchTickets(user, ticketOrderId, "", true, true, -1);
        return tickets.size() > 0 ? tickets.get(0) : null;
    }

    /**
     * Returns all rows of the user flagged valid (ervenyes = 1), images included, with no row
     * limit.
     */
    public static final List<Order2> getTickets(String user) {
        return fetchTickets(user, 0, "", true, true, -1);
    }

    /**
     * Images are not loaded; amount -1 means no limit, and valid chooses between rows flagged 1
     * and 0.
     */
    public static final List<Order2> getSortedTickets(String user, String sortParam, boolean valid, int amount) {
        return fetchTickets(user, 0, sortParam, false, valid, amount);
    }

    /**
     * With id 0 it lists the user's rows that have the given flag; with a non-zero id it returns
     * the user's row with that _id. For each row it also loads the documents, with images when
     * withPicture is true.
     */
    private static final List<Order2> fetchTickets(String user, int id, String sortParam, boolean withPicture, boolean valid, int amount) {
        // LIMIT in SQLite's offset,count form; amount 5 gives "0,5", the first five rows. It is
        // only used when amount is not -1.
        String maxRows = "0," + String.valueOf(amount);
        // Any value other than exactly "DESC" becomes "ASC", so only those two words reach the
        // ORDER BY clause; a null sortParam throws here.
        if (!sortParam.equals("DESC")) {
            sortParam = "ASC";
        }
        synchronized (DatabaseHelper.class) {
            List<Order2> result = new ArrayList<>();
            // Read methods pass true to getDatabase2 and write methods pass false.
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(true);
            if (sqLiteDatabase == null) {
                return result;
            }
            Cursor fetchAll = null;
            try {
                String[] fetchAllColumns = new String[]{"_id", "_name", "_date", "user", "tvalue", "megrendelesAzonosito", "state", "_dateVasarlas", "ervenyes", "csoportazon"};
                if (id == 0) {
                    String[] selectionArgs = new String[]{user};
                    // Rows whose csoportazon is the literal 'technical' are left out of listings
                    // and counts.
                    String selection = (valid ? "user = ? AND ervenyes = 1 " : "user = ? AND ervenyes = 0 ") + " AND csoportazon != 'technical' ";
                    if (amount != -1) {
                        // Ordered by the formatted travel time, then by purchase time, both
                        // compared as text.
                        fetchAll = sqLiteDatabase.query("tickets", fetchAllColumns, selection, selectionArgs, null, null, "_date " + sortParam + ", _dateVasarlas " + sortParam, maxRows);
                    } else {
                        fetchAll = sqLiteDatabase.query("tickets", fetchAllColumns, selection, selectionArgs, null, null, "_date " + sortParam + ", _dateVasarlas " + sortParam);
                    }
                } else {
                    fetchAll = sqLiteDatabase.query("tickets", fetchAllColumns, "user = ? AND _id = ? ", new String[]{user, String.valueOf(id)}, null, null, null);
                }
                if (fetchAll != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // does not run and the list stays empty.
                    fetchAll.moveToFirst();
                    while (!fetchAll.isAfterLast()) {
                        int ticketId = fetchAll.getInt(0);
                        // Passing the open connection makes fetchPassengers reuse it and skip
                        // closing it; this method's finally releases it after the cursor is done.
                        List<TicketDocument> passengers = fetchPassengers(ticketId, sqLiteDatabase, withPicture);
                        Order2 ticket = new Order2();
                        ticket.setId(ticketId);
                        ticket.setName(fetchAll.getString(1));
                        ticket.setDate(fetchAll.getString(2));
                        ticket.setUser(fetchAll.getString(3));
                        ticket.setItems(passengers);
                        ticket.setOrderNumber(fetchAll.getString(5));
                        ticket.setState(fetchAll.getString(6));
                        ticket.setPurchaseDate(fetchAll.getString(7));
                        ticket.setValid(fetchAll.getInt(8));
                        ticket.setGroupId(fetchAll.getString(9));
                        result.add(ticket);
                        fetchAll.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("fetchAll(...) failed", e);
                }
            } finally {
                try {
                    if (fetchAll != null) {
                        fetchAll.close();
                    }
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return result;
        }
    }

    /**
     * The flag is concatenated into the SQL as an int and the user is bound. COUNT(*) always
     * yields exactly one row, so reading column 0 is safe to do directly. Errors or a missing
     * database give 0.
     */
    public static final Integer countTickets(int valid, String user) {
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(true);
            if (sqLiteDatabase != null) {
                Cursor dbResult = null;
                try {
                    dbResult = sqLiteDatabase.rawQuery("SELECT COUNT(*) FROM tickets WHERE ervenyes=" + valid + " AND user = ? AND csoportazon != 'technical' ", new String[]{String.valueOf(user)});
                    dbResult.moveToFirst();
                    count = dbResult.getInt(0);
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onException("countTickets(...) failed", e);
                    }
                } finally {
                    try {
                        if (dbResult != null) {
                            dbResult.close();
                        }
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Builds the items of one ticketdetails row from ticketorders, ordered by id. Validity times
     * are read as longs, the two station codes go into a TrainRoute, and the item's note holds the
     * row's id.
     */
    public static final List<TicketItem3> fetchAllOrders2(int detailId) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(true);
            List<TicketItem3> result = new ArrayList<>();
            if (sqLiteDatabase == null) {
                return result;
            }
            Cursor fetchAll = null;
            try {
                fetchAll = sqLiteDatabase.query(TTT_ORDERS,
                        new String[]{"nev", "ervKezd", "ervVeg", "induloAllomasKod", "celAllomasKod", "szolgaltatasAzonosito", "utazasIranya", "allapot", "ar", "vonatszam", "foglalasAzonosito", "kedvezmeny", "col_ticketdetail", "id"},
                        "col_ticketdetail = ? ", new String[]{String.valueOf(detailId)}, null, null, "id ASC ");
                if (fetchAll != null) {
                    fetchAll.moveToFirst();
                    while (!fetchAll.isAfterLast()) {
                        TicketItem3 item = new TicketItem3();
                        item.setName(fetchAll.getString(0));
                        item.setValidFrom(Long.valueOf(fetchAll.getLong(1)));
                        item.setValidTo(Long.valueOf(fetchAll.getLong(2)));
                        item.setServiceId(fetchAll.getString(5));
                        item.setDirection(fetchAll.getString(6));
                        item.setStatus(fetchAll.getString(7));
                        item.setPrice(fetchAll.getString(8));
                        item.setTrainNumber(fetchAll.getString(9));
                        TrainRoute route = new TrainRoute();
                        route.setFromStationCode(fetchAll.getString(3));
                        route.setToStationCode(fetchAll.getString(4));
                        // The train is looked up only for a non-empty train number, using the same
                        // open database. If there is no match, the route gets no train label as its name.
                        if (item.getTrainNumber() != null && !item.getTrainNumber().equals("")) {
                            // The same connection is passed, so the train lookup needs no extra
                            // connection while this cursor is open.
                            List<TrainRecord> trains = TrainDao.fetchHistoricalOrSpecifiedTrains(item.getTrainNumber(), sqLiteDatabase, false);
                            if (trains.size() > 0) {
                                route.setRouteName(trains.get(0).getSearchLabel());
                            }
                        }
                        item.setRoute(route);
                        item.setBookingId(fetchAll.getString(10));
                        item.setDiscount(fetchAll.getString(11));
                        item.setNote(fetchAll.getString(13));
                        result.add(item);
                        fetchAll.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("fetchAllOrders(...) failed", e);
                }
            } finally {
                // Here the connection is released before the cursor is closed; a cursor close
                // failure is reported, not thrown.
                DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                if (fetchAll != null) {
                    try {
                        fetchAll.close();
                    } catch (Exception e2) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onException("fetchAllOrders(...) failed", e2);
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns the passenger name, birth date and serial of each detail row of one ticket, ordered
     * by _id, without images. refreshTicketStatus uses the ids to look up items.
     */
    public static final List<PassengerTicket2> fetchAllDetails2(int ticketId) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(true);
            List<PassengerTicket2> result = new ArrayList<>();
            if (sqLiteDatabase == null) {
                return result;
            }
            Cursor fetchAll = null;
            try {
                fetchAll = sqLiteDatabase.query(TTT_DETAILS,
                        new String[]{"_id", "_utasneve", "_szuletesidatum", "_sorsz"},
                        "_ticket = ? ", new String[]{String.valueOf(ticketId)}, null, null, "_id ASC ");
                if (fetchAll != null) {
                    fetchAll.moveToFirst();
                    while (!fetchAll.isAfterLast()) {
                        PassengerTicket2 detail = new PassengerTicket2();
                        detail.setId(fetchAll.getInt(0));
                        detail.setPassengerName(fetchAll.getString(1));
                        detail.setBirthDate(fetchAll.getString(2));
                        detail.setSerialNumber(fetchAll.getString(3));
                        result.add(detail);
                        fetchAll.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("fetchAllDetails(...) failed", e);
                }
            } finally {
                DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                if (fetchAll != null) {
                    try {
                        fetchAll.close();
                    } catch (Exception e2) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onException("fetchAllDetails(...) failed", e2);
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * A null rdb makes the method open and later close its own connection; a passed connection is
     * borrowed and left open for the caller.
     */
    public static final List<TicketDocument> fetchPassengers(int ticketId, SQLiteDatabase rdb, boolean withPicture) {
        synchronized (DatabaseHelper.class) {
            List<TicketDocument> result;
            SQLiteDatabase sqLiteDatabase;
            boolean close;
            if (rdb == null) {
                sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(true);
                close = true;
            } else {
                sqLiteDatabase = rdb;
                close = false;
            }
            result = new ArrayList<>();
            if (sqLiteDatabase == null) {
                return result;
            }
            Cursor fetchAll = null;
            try {
                // Images in _kep are read only on request and then sit at column 4; the other
                // columns keep the same positions either way.
                String[] fetchAllColumns = withPicture ? new String[]{"_type", "_azon", "_sorsz", "_id", "_kep"} : new String[]{"_type", "_azon", "_sorsz", "_id"};
                fetchAll = sqLiteDatabase.query("ticketdetails", fetchAllColumns, "_ticket = ? ", new String[]{String.valueOf(ticketId)}, null, null, "_id ASC ");
                if (fetchAll != null) {
                    fetchAll.moveToFirst();
                    while (!fetchAll.isAfterLast()) {
                        TicketDocument document = new TicketDocument();
                        String type = fetchAll.getString(0);
                        String groupId = fetchAll.getString(1);
                        String ticketNumber = fetchAll.getString(2);
                        String id = fetchAll.getString(3);
                        if (withPicture) {
                            document.setTicketImage(fetchAll.getString(4));
                        }
                        document.setReceiptType(type);
                        document.setReceiptTechnicalId(groupId);
                        document.setTicketSerialNumber(ticketNumber);
                        // _id is read as a string and parsed. A parse failure falls into the
                        // generic Exception branch and ends the loop early. The detail row id is
                        // kept in quantity, where UnregActivity reads it.
                        document.setQuantity(Integer.valueOf(id).intValue());
                        result.add(document);
                        fetchAll.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("fetchAllDetails(...) failed", e);
                }
            } catch (OutOfMemoryError e2) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("OutOfMemory!!", e2);
                }
            } catch (Exception e3) {
                Logger.logException("DaoTicket.fetchAllDetails", e3);
            } finally {
                if (close) {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
                if (fetchAll != null) {
                    try {
                        fetchAll.close();
                    } catch (Exception e4) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onException("fetchAllDetails(...) failed", e4);
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns the detail row id, or 0 for a ticket id of zero or less. The ticket's stored
     * documents, images included, are compared by serial: a match updates that row by serial, no
     * match inserts a new one. For example, if ticket 12 holds serials A1 and B2, a detail with
     * serial B2 is updated. A null serial never matches and is always inserted.
     */
    private static final long saveTicketDetail(int ticketId, PassengerTicket2 detail) {
        long result = 0;
        if (ticketId <= 0) {
            return 0;
        }
        List<TicketDocument> documents = fetchPassengers(ticketId, null, true);
        boolean found = false;
        for (TicketDocument document : documents) {
            if (detail.getSerialNumber() != null && detail.getSerialNumber().equals(document.getTicketSerialNumber())) {
                result = updateTicketDetails2(detail.getSerialNumber(), detail.getPicture(), detail.getBirthDate(), detail.getPassengerName());
                found = true;
            }
        }
        return !found ? insertTicketDetail(detail) : result;
    }

    /**
     * The insert and the id lookup run in the same transaction, so the id reflects the new row;
     * insertOrThrow does not return the rowid here because the lookup by serial supplies it.
     */
    private static final long insertTicketDetail(PassengerTicket2 detail) {
        long result = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null || detail == null) {
                return 0;
            }
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.insertOrThrow(TTT_DETAILS, "", detail.toContentValues());
                // When several detail rows share this serial, the id of the last row the lookup
                // reads is returned; a null serial gives 0.
                result = getTicketDetailIdByTicketNumber(detail.getSerialNumber(), sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("insertTicketDetail(...) failed", e);
                }
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return result;
        }
    }

    /**
     * All rows go in one transaction: if any insert throws, setTransactionSuccessful is skipped
     * and every row of the list is rolled back. An empty list opens no transaction; a null list
     * throws.
     */
    public static final void insertTicketDetails(List<PassengerTicket2> details) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return;
            }
            if (details.size() > 0) {
                try {
                    sqLiteDatabase.beginTransaction();
                    for (PassengerTicket2 detail : details) {
                        sqLiteDatabase.insertOrThrow(TTT_DETAILS, "", detail.toContentValues());
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (SQLException e) {
                    if (DatabaseHelper.getInstance().errorListener != null) {
                        DatabaseHelper.getInstance().errorListener.onException("insert(...) failed", e);
                    }
                } finally {
                    try {
                        sqLiteDatabase.endTransaction();
                    } finally {
                        DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                    }
                }
            }
        }
    }

    /**
     * Returns the new row's rowid cast to int, or 0 when the database is missing or the insert
     * throws.
     */
    public static final int insertTicket(Order2 ticket) {
        int result = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return 0;
            }
            try {
                sqLiteDatabase.beginTransaction();
                result = (int) sqLiteDatabase.insertOrThrow(TTT_TICKETS, "", ticket.toContentValues());
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("insert(...) failed", e);
                }
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return result;
        }
    }

    /**
     * Overwrites the row whose _id equals ticket.getId() and returns that id even when no row
     * matched. It returns 0 for a null ticket or a missing database.
     */
    private static final int updateTicket(Order2 ticket) {
        int id = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return 0;
            }
            if (ticket == null) {
                return 0;
            }
            id = ticket.getId();
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.update("tickets", ticket.toContentValues(), "_id = ? ", new String[]{String.valueOf(ticket.getId())});
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("update(...) failed", e);
                }
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return id;
        }
    }

    /**
     * Updates every detail row with this serial, writing only the values that are present, and
     * returns the detail id found by serial. With no value present no update is issued, since
     * SQLiteDatabase.update rejects empty ContentValues with an IllegalArgumentException.
     */
    public static final long updateTicketDetails2(String ticketNumber, String picture, String birthDay, String passengerName) {
        long result = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return 0;
            }
            try {
                sqLiteDatabase.beginTransaction();
                String[] where = new String[]{String.valueOf(ticketNumber)};
                ContentValues updateValues = new ContentValues();
                // A picture that is null, empty or the literal text "null" is not written, so a
                // stored image survives a download without one.
                if (picture != null && !picture.equals("") && !picture.equals("null")) {
                    updateValues.put("_kep", picture);
                }
                if (passengerName != null) {
                    updateValues.put("_utasneve", passengerName);
                }
                if (birthDay != null) {
                    updateValues.put("_szuletesidatum", birthDay);
                }
                if (picture != null && !picture.equals("") && !picture.equals("null") || passengerName != null || birthDay != null) {
                    sqLiteDatabase.update(TTT_DETAILS, updateValues, "_sorsz = ?", where);
                }
                result = getTicketDetailIdByTicketNumber(ticketNumber, sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("updateTicketDetails(...) failed", e);
                }
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return result;
        }
    }

    /**
     * Moves detail rows matching booking id and serial to the given ticket row. The ticket id is
     * concatenated as an int and the two strings are bound. The method returns 0 in every case.
     */
    private static final long updateTicketDetailTicket(int ticketId, String groupId, String ticketNumber) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return 0;
            }
            Cursor dbResult = null;
            try {
                sqLiteDatabase.beginTransaction();
                // the UPDATE statement is executed when the cursor is first moved
                dbResult = sqLiteDatabase.rawQuery("UPDATE ticketdetails SET _ticket = " + ticketId + " WHERE _azon = ? AND _sorsz = ?", new String[]{String.valueOf(groupId), String.valueOf(ticketNumber)});
                if (dbResult != null) {
                    dbResult.moveToFirst();
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("updateTicketDetails(...) failed", e);
                }
            } finally {
                try {
                    if (dbResult != null) {
                        dbResult.close();
                    }
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
            return 0;
        }
    }

    /**
     * Uses the caller's connection and never closes it. synchronized is reentrant, so callers that
     * already hold the DatabaseHelper lock can call it. Without ORDER BY, the id kept when several
     * rows share the serial is simply the last one read; a null number gives 0.
     */
    private static final long getTicketDetailIdByTicketNumber(String number, SQLiteDatabase sqLiteDatabase) {
        long TDId = 0;
        synchronized (DatabaseHelper.class) {
            if (number != null) {
                if (sqLiteDatabase != null) {
                    Cursor dbResult = null;
                    try {
                        dbResult = sqLiteDatabase.query(TTT_DETAILS, new String[]{"_id"}, "_sorsz = ? ", new String[]{number}, null, null, null);
                        if (dbResult != null) {
                            dbResult.moveToFirst();
                            while (!dbResult.isAfterLast()) {
                                TDId = (long) dbResult.getInt(0);
                                dbResult.moveToNext();
                            }
                        }
                    } catch (SQLiteException e) {
                        if (DatabaseHelper.getInstance().errorListener != null) {
                            DatabaseHelper.getInstance().errorListener.onException("getTicketDetailIByJegysorszam(...) failed", e);
                        }
                    } finally {
                        if (dbResult != null) {
                            dbResult.close();
                        }
                    }
                }
                return TDId;
            }
            return 0;
        }
    }

    /**
     * Removes every item linked to one detail row; saveTickets calls it right before re-inserting
     * that detail's items.
     */
    public static final void deleteTicketOrder2(long detailId) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return;
            }
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.delete(TTT_ORDERS, "col_ticketdetail = (?) ", new String[]{String.valueOf(detailId)});
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("deleteTicketOrder(...) failed", e);
                }
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
        }
    }

    /**
     * Removes all detail rows of one ticket; items in ticketorders that point to those rows are
     * not touched here.
     */
    public static final void deleteTicketDetails2(Integer ticketId) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            if (sqLiteDatabase == null) {
                return;
            }
            try {
                sqLiteDatabase.beginTransaction();
                sqLiteDatabase.delete(TTT_DETAILS, "_ticket = (?) ", new String[]{String.valueOf(ticketId)});
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                    DatabaseHelper.getInstance().errorListener.onException("deleteTicketDetails(...) failed", e);
                }
            } finally {
                try {
                    sqLiteDatabase.endTransaction();
                } finally {
                    DatabaseHelper.getInstance().closeDatabase2(sqLiteDatabase);
                }
            }
        }
    }

    /**
     * Returns 1 when the downloaded order is still usable and 0 when it has expired. maxTo is the
     * latest validTo among items whose status is not "Visszateritett", compared without case.
     * Validity strings are parsed with Integer.parseInt, so a non-numeric value throws.
     */
    private static final int isTicketValid(Order order) {
        long minFrom = 1999999999;
        long maxTo = 0;
        for (PassengerTicket passenger : order.getTicketImageData()) {
            for (TicketItem2 item : passenger.getTickets()) {
                if (Integer.parseInt(item.getValidFrom()) < minFrom) {
                    minFrom = (long) Integer.parseInt(item.getValidFrom());
                }
                if (Integer.parseInt(item.getValidTo()) > maxTo && !item.getStatus().equalsIgnoreCase("Visszateritett")) {
                    maxTo = (long) Integer.parseInt(item.getValidTo());
                }
            }
        }
        // Expired means the current Budapest time in Unix seconds is past maxTo and neither
        // maxTo's day nor the day after it is today by DateUtils.isToday. For example, a maxTo of
        // yesterday 23:00 plus 86400000 ms falls today, so the order stays 1 until today ends.
        // With no items or only refunded items maxTo stays 0, which is past and not today, so the
        // result is 0.
        if (DateUtils2.getBudapestUnixSeconds() > maxTo && !(DateUtils.isToday(maxTo * 1000) || DateUtils.isToday((maxTo * 1000) + 86400000))) {
            return 0;
        }
        return 1;
    }

    /**
     * Applies the same expiry rule to the items stored for one ticketdetails row, which
     * refreshTicketStatus passes in as orderId. A detail without items gives 0.
     */
    private static final int isOrderValid(int orderId) {
        long minFrom;
        minFrom = 1999999999;
        long maxTo = 0;
        for (TicketItem3 item : fetchAllOrders2(orderId)) {
            if (item.getValidFrom().intValue() < minFrom) {
                minFrom = (long) item.getValidFrom().intValue();
            }
            if (item.getValidTo().intValue() > maxTo && !item.getStatus().equalsIgnoreCase("Visszateritett")) {
                maxTo = (long) item.getValidTo().intValue();
            }
        }
        if (DateUtils2.getBudapestUnixSeconds() > maxTo && !(DateUtils.isToday(maxTo * 1000) || DateUtils.isToday((maxTo * 1000) + 86400000))) {
            return 0;
        }
        return 1;
    }
}
