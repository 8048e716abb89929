package hu.alvivia.vonatinfo2.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.schema.AlertTable;
import hu.alvivia.vonatinfo2.b.schema.DiscountTable;
import hu.alvivia.vonatinfo2.b.schema.NavAreaCodeTable;
import hu.alvivia.vonatinfo2.b.schema.NavCountyCodeTable;
import hu.alvivia.vonatinfo2.b.schema.ParameterTable;
import hu.alvivia.vonatinfo2.b.schema.PassengerTable;
import hu.alvivia.vonatinfo2.b.schema.PassengerCardTable;
import hu.alvivia.vonatinfo2.b.schema.PassengerDataTable;
import hu.alvivia.vonatinfo2.b.schema.PassengerTypeTable;
import hu.alvivia.vonatinfo2.b.schema.RatingTable;
import hu.alvivia.vonatinfo2.b.schema.RouteConditionTable;
import hu.alvivia.vonatinfo2.b.schema.RoutePropertyTable;
import hu.alvivia.vonatinfo2.b.schema.RouteSimpleSearchTable;
import hu.alvivia.vonatinfo2.b.schema.ServiceTable;
import hu.alvivia.vonatinfo2.b.schema.SettingsTable;
import hu.alvivia.vonatinfo2.b.schema.StationTable;
import hu.alvivia.vonatinfo2.b.schema.TextTable;
import hu.alvivia.vonatinfo2.b.schema.TicketTable;
import hu.alvivia.vonatinfo2.b.schema.TicketDetailsTable;
import hu.alvivia.vonatinfo2.b.schema.TicketOrdersTable;
import hu.alvivia.vonatinfo2.b.schema.TrainTable;
import hu.alvivia.vonatinfo2.b.schema.TrainBreedTable;
import hu.alvivia.vonatinfo2.b.schema.UserTable;
import hu.alvivia.vonatinfo2.b.schema.UserSettingsTable;
import hu.alvivia.vonatinfo2.b.schema.RoadTypeDataTable;
import hu.alvivia.vonatinfo2.b.schema.HelpForPassengerTable;
import hu.alvivia.vonatinfo2.gui.activity.SplashActivity;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag used only for the null-database message in closeDatabase2.
     */
    private static final String TAG = "d";

    /**
     * Jelenlegi adatbazis verzio.
     */
    public static int currentVersion;

    /** A nyitott adatbazis-kapcsolatok szama */
    private static int openDbCount;

    /** Aktualis {@link DatabaseHelper} példány */
    private static DatabaseHelper instance;

    /** Hibakezelo hook. */
    public ErrorListener errorListener;

    /** Adatbazis konstruktor */
    private DatabaseHelper() {
        // The framework compares version 5 with the version stored in the file to choose onCreate,
        // onUpgrade or onDowngrade, and it opens the file only on the first getReadableDatabase or
        // getWritableDatabase call.
        super(VonatInfo.getAppContext(), "mav_vonat_info", null, 5);
    }

    /** Adatbazis példányositás */
    public static DatabaseHelper getInstance() {
        // Built on the first call, and every later call returns the same helper; the constructor
        // is private, so this is the only way to get one.
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /** Az összes tabla letrehozasat vegzo metodus */
    public static void createAllTables(SQLiteDatabase db) {
        // All DDL runs in one transaction and is committed together. Each execSQL has its own
        // catch, so a failing statement is skipped and the ones after it still run.
        db.beginTransaction();

        String stationTableStr = StationTable.createTable();

        try {
            db.execSQL(stationTableStr);
        } catch (Exception e) {
        }

        String trainTableStr = TrainTable.createTable();
        try {
            db.execSQL(trainTableStr);
        } catch (Exception e) {
        }

        String discountTableStr = DiscountTable.createTable();
        try {
            db.execSQL(discountTableStr);
        } catch (Exception e) {
        }

        String routePropertyTableStr = RoutePropertyTable.createTable();
        try {
            db.execSQL(routePropertyTableStr);
        } catch (Exception e) {

        }

        String settingsTableStr = SettingsTable.createTable();
        try {
            db.execSQL(settingsTableStr);
        } catch (Exception e) {

        }

        String alertTableStr = AlertTable.createTable();
        try {
            db.execSQL(alertTableStr);
        } catch (Exception e) {

        }

        String routeConditionTableStr = RouteConditionTable.createTable();
        try {
            db.execSQL(routeConditionTableStr);
        } catch (Exception e) {

        }

        String RouteSimpleSearchTableStr = RouteSimpleSearchTable.createTable();
        try {
            db.execSQL(RouteSimpleSearchTableStr);
        } catch (Exception e) {

        }

        String ratingTableStr = RatingTable.createTable();
        try {
            db.execSQL(ratingTableStr);
        } catch (Exception e) {

        }

        String textTableStr = TextTable.createTable();
        try {
            db.execSQL(textTableStr);
        } catch (Exception e) {

        }

        String serviceTableStr = ServiceTable.createTable();
        try {
            db.execSQL(serviceTableStr);
        } catch (Exception e) {

        }

        String passengerTypeTableStr = PassengerTypeTable.createTable();
        try {
            db.execSQL(passengerTypeTableStr);
        } catch (Exception e) {

        }

        String trainBreedTableStr = TrainBreedTable.createTable();

        try {
            db.execSQL(trainBreedTableStr);
        } catch (Exception e) {

        }

        String parameterTableStr = ParameterTable.createTable();
        try {
            db.execSQL(parameterTableStr);
        } catch (Exception e) {

        }

        String passengersTableStr = PassengerTable.createTable();
        try {
            db.execSQL(passengersTableStr);
        } catch (Exception e) {

        }

        String userTableStr = UserTable.createTable();
        try {
            db.execSQL(userTableStr);
        } catch (Exception e) {

        }

        String roadTypeDataTableStr = RoadTypeDataTable.createTable();
        try {
            db.execSQL(roadTypeDataTableStr);
        } catch (Exception e) {

        }

        String passengerDataTableStr = PassengerDataTable.createTable();
        try {
            db.execSQL(passengerDataTableStr);
        } catch (Exception e) {

        }

        String passengerCardTableStr = PassengerCardTable.createTable();
        try {
            db.execSQL(passengerCardTableStr);
        } catch (Exception e) {

        }

        String helpForPassengerTableStr = HelpForPassengerTable.createTable();
        try {
            db.execSQL(helpForPassengerTableStr);
        } catch (Exception e) {

        }

        String ticketTableStr = TicketTable.createTable();
        try {
            db.execSQL(ticketTableStr);
        } catch (Exception e) {

        }

        String ticketdetailsTableStr = TicketDetailsTable.createTable();
        try {
            db.execSQL(ticketdetailsTableStr);
        } catch (Exception e) {

        }

        String userSettingsTableStr = UserSettingsTable.createTable();
        try {
            db.execSQL(userSettingsTableStr);
        } catch (Exception e) {

        }

        String ticketOrdersTableStr = TicketOrdersTable.createTable();
        try {
            db.execSQL(ticketOrdersTableStr);
        } catch (Exception e) {

        }

        String navAreaCodeTableStr = NavAreaCodeTable.createTable();
        try {
            db.execSQL(navAreaCodeTableStr);
        } catch (Exception e) {

        }

        String navCountyCodeTableStr = NavCountyCodeTable.createTable();
        try {
            db.execSQL(navCountyCodeTableStr);
        } catch (Exception e) {

        }

        // Written inline rather than through a schema class; IF NOT EXISTS makes it a no-op when
        // the table is already present.
        String jeMessagesTableStr = "create table if not exists jemessages( title TEXT, message TEXT );";
        try {
            db.execSQL(jeMessagesTableStr);
        } catch (Exception e) {

        }

        // Column additions come after every CREATE so the target tables exist. For a table that is
        // still missing, columnExists returns false, and the ALTER then fails inside
        // addColumnIfMissing and is ignored.
        addColumnIfMissing(db, "station", "old_id", " INTEGER DEFAULT 0; ");
        addColumnIfMissing(db, "station", "alias", " TEXT; ");

        addColumnIfMissing(db, "route_conditions", "corder", " INTEGER DEFAULT 0; ");
        addColumnIfMissing(db, "user", "last_active", " INTEGER DEFAULT 0; ");
        addColumnIfMissing(db, "user", "token_validity", " TEXT; ");

        addColumnIfMissing(db, "service", "groupid", " TEXT; ");
        addColumnIfMissing(db, "service", "felar", " TEXT; ");
        addColumnIfMissing(db, "service", "from_wagon_class", " TEXT; ");
        addColumnIfMissing(db, "service", "helyszolgaltatas", " TEXT; ");

        addColumnIfMissing(db, "discount", "identifier", " TEXT; ");
        addColumnIfMissing(db, "discount", "sorrend", " INTEGER; ");

        addColumnIfMissing(db, "route_conditions", "ccode", " TEXT; ");
        addColumnIfMissing(db, "route_conditions", "services", " TEXT; ");
        // route_conditions.corder was already requested above with a default, so columnExists
        // finds it and this call changes nothing once the first one succeeded.
        addColumnIfMissing(db, "route_conditions", "corder", " INTEGER; ");

        addColumnIfMissing(db, "passengerCards", "orders", " INTEGER; ");

        addColumnIfMissing(db, "passengerData", "orders", " INTEGER; ");

        addColumnIfMissing(db, "user", "user_id", " INTEGER; ");

        addColumnIfMissing(db, "tickets", "tvalue", " TEXT; ");

        addColumnIfMissing(db, "tickets", "megrendelesAzonosito", " TEXT; ");

        addColumnIfMissing(db, "train", "routesign", " TEXT; ");

        addColumnIfMissing(db, "tickets", "state", " TEXT; ");

        addColumnIfMissing(db, "ticketdetails", "_utasneve", " TEXT; ");

        addColumnIfMissing(db, "ticketdetails", "_szuletesidatum", " TEXT; ");

        addColumnIfMissing(db, "passengerCards", "ctype", " TEXT; ");

        addColumnIfMissing(db, "tickets", "_dateVasarlas", " TEXT; ");

        addColumnIfMissing(db, "station", "belfoldi", " TEXT; ");

        addColumnIfMissing(db, "discount", "question", " TEXT; ");

        addColumnIfMissing(db, "passenger_type", "ptorder", " INTEGER; ");

        addColumnIfMissing(db, "tickets", "csoportazon", " TEXT; ");

        addColumnIfMissing(db, "train", "train_number_text", " TEXT; ");

        // Because every execSQL above catches its own exception, the transaction is marked
        // successful and committed even when some statements failed.
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Oszlop hozzáadása tábla átalakításakor, ha még nem létezik az oszlop
     *
     * @param db db
     * @param tableName Tábla neve
     * @param columnName Oszlop neve
     * @param columnDescription Oszlop adatai (típus, default érték stb)
     */
    private static void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String columnDescription) {
        // Example: ("user", "last_active", " INTEGER DEFAULT 0; ") builds " alter table user ADD
        // COLUMN last_active  INTEGER DEFAULT 0; ". The names are concatenated rather than bound,
        // so they must be plain identifiers.
        String addColumnString = " alter table " + tableName + " ADD COLUMN " + columnName + " " + columnDescription;
        try {
            // The existence check makes repeated calls harmless, since ALTER TABLE ADD COLUMN
            // fails for an existing column. Any error, including a missing table, is swallowed.
            if (!columnExists(db, tableName, columnName)) {
                db.execSQL(addColumnString);
            }
        } catch (Exception e) {
        }
    }

    /** Tábla törlése */
    private static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS turns dropping an absent table into a no-op, and any other error is ignored.
        String sql = " drop table if exists " + tableName;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /** Létezik a megadott oszlop a táblában? */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String fieldName) {
        boolean ret = false;

        try {
            Cursor c = db.rawQuery("PRAGMA table_info(\'" + tableName + "\')", null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                if (c.getString(1).equals(fieldName)) {
                    ret = true;
                    break;
                }

                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {

        }

        // An exception during the query or the scan also yields false, which addColumnIfMissing
        // treats as a missing column.
        return ret;
    }

    /**
     * The framework calls this inside a transaction when the file has no schema yet. Nothing is
     * caught here, so a failing CREATE rolls back and makes the open fail. TicketDetails,
     * UserSettings, both Nav code tables and jemessages are created only by createAllTables, not
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String stationTableStr = StationTable.createTable();
        db.execSQL(stationTableStr);

        String trainTableStr = TrainTable.createTable();
        db.execSQL(trainTableStr);

        String discountTableStr = DiscountTable.createTable();
        db.execSQL(discountTableStr);

        String routePropertyTableStr = RoutePropertyTable.createTable();
        db.execSQL(routePropertyTableStr);

        String settingsTableStr = SettingsTable.createTable();
        db.execSQL(settingsTableStr);

        String alertTableStr = AlertTable.createTable();
        db.execSQL(alertTableStr);

        String routeConditionTableStr = RouteConditionTable.createTable();
        db.execSQL(routeConditionTableStr);

        String routeSimpleSearchTableStr = RouteSimpleSearchTable.createTable();
        db.execSQL(routeSimpleSearchTableStr);

        String ratingTableStr = RatingTable.createTable();
        db.execSQL(ratingTableStr);

        String textTableStr = TextTable.createTable();
        db.execSQL(textTableStr);

        String ServiceTableStr = ServiceTable.createTable();
        db.execSQL(ServiceTableStr);

        String passengerTypeTableStr = PassengerTypeTable.createTable();
        db.execSQL(passengerTypeTableStr);

        String trainBreedTableStr = TrainBreedTable.createTable();
        db.execSQL(trainBreedTableStr);

        String parameterTableStr = ParameterTable.createTable();
        db.execSQL(parameterTableStr);

        String passengersTableStr = PassengerTable.createTable();
        db.execSQL(passengersTableStr);

        String userTableStr = UserTable.createTable();
        db.execSQL(userTableStr);

        String roadTypeDataTableStr = RoadTypeDataTable.createTable();
        db.execSQL(roadTypeDataTableStr);

        String passengerDataTableStr = PassengerDataTable.createTable();
        db.execSQL(passengerDataTableStr);

        String passengerCardTableStr = PassengerCardTable.createTable();
        db.execSQL(passengerCardTableStr);

        String helpForPassengerTableStr = HelpForPassengerTable.createTable();
        db.execSQL(helpForPassengerTableStr);

        String ticketTableStr = TicketTable.createTable();
        db.execSQL(ticketTableStr);

        String ticketOrdersTableStr = TicketOrdersTable.createTable();
        db.execSQL(ticketOrdersTableStr);
    }

    /**
     * The switch keys on newVersion, not oldVersion. With 5 passed to the constructor, the
     * framework calls this with newVersion 5, so the case 5 branch runs and adds tickets.ervenyes
     * if it is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        currentVersion = newVersion;
        // minden hiba (az ismeretlen verzio is) csendben elnyelodik
        try {
            switch (newVersion) {
                case 3:
                    // Version 3 drops and recreates the passengerData and passengerCards tables,
                    // which discards their rows; every drop and recreate ignores its own errors.
                    dropTable(db, "passengerData");
                    String passengerDataTableStr = PassengerDataTable.createTable();
                    try {
                        db.execSQL(passengerDataTableStr);
                    } catch (Exception e) {

                    }

                    dropTable(db, "passengerCards");
                    String passengerCardTableStr = PassengerCardTable.createTable();
                    try {
                        db.execSQL(passengerCardTableStr);
                    } catch (Exception e) {

                    }
                    break;
                case 4:
                    // Stores 0 under SplashActivity.trainKey in the shared preferences; apply()
                    // writes asynchronously and reports no failure.
                    SharedPreferences prefs = VonatInfo.getAppContext().getSharedPreferences(SplashActivity.sharedPrefName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putLong(SplashActivity.trainKey, 0);
                    ed.apply();
                    // tovabb az 5-os verzio oszlopbovitesere
                case 5:
                    addColumnIfMissing(db, "tickets", "ervenyes", " INTEGER; ");
                    break;
                default:
                    throw new IllegalStateException("onUpgrade() with unknown oldVersion" + oldVersion);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Meghívja a SQLiteOpenHelper.getWritableDatabase() ill. .getReadableDatabase()
     *
     * @param readableOnly A getReadableDatabase()-t használja, ha ez TRUE (az API nem garantálja, hogy ez tényleg readOnly lesz)
     */
    public final SQLiteDatabase getDatabase2(boolean readableOnly) {
        // Callers must wrap the whole get, use and close sequence in synchronized
        // (DatabaseHelper.class). Without the lock, a stack trace is printed, the listener is told
        // and null is returned.
        if (!Thread.holdsLock(DatabaseHelper.class)) {
            Thread.dumpStack();
            if (errorListener != null) {
                errorListener.onException("getDatabase(," + readableOnly + ") called unsynchronized!", null);
            }
            return null;
        }

        // Only one connection may be out at a time, so a second call before closeDatabase2 returns
        // null and reports the current count.
        if (openDbCount != 0) {
            if (errorListener != null) {
                errorListener.onException("getDatabase(," + readableOnly + ") called with openDBCount:" + openDbCount, new Exception());
            }
            return null;
        }

        try {
            // Opening can throw a RuntimeException, for example when the file cannot be opened. In
            // that case null is returned and the counter stays 0, so callers must check the result
            // for null.
            SQLiteDatabase db = readableOnly ? instance.getReadableDatabase() : instance.getWritableDatabase();
            openDbCount += 1;
            return db;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A nyitott DB lezárása.
     */
    public final void closeDatabase2(SQLiteDatabase db) {
        // Same lock rule as getDatabase2; a call without the lock returns before touching the
        // counter.
        if (!Thread.holdsLock(DatabaseHelper.class)) {
            Thread.dumpStack();
            if (errorListener != null) {
                errorListener.onException("closeDatabase(," + db + ") called unsynchronized!", null);
            }
            return;
        } else if (db == null) {
            Log.e(TAG, "closeDatabase() Database is null");
            return;
        }

        // db.close() runs only when this is the single open connection. The counter is decremented
        // below but never drops under zero.
        if (openDbCount <= 0) {
            if (errorListener != null) {
                errorListener.onException("closeDatabase(," + db + ") openDBCount:" + openDbCount, null);
            }
        } else if (openDbCount == 1) {
            db.close();
        }
        openDbCount = Math.max(openDbCount - 1, 0);
    }

    /**
     * Ékezetek cseréje ASCII karakterekre, és kisbetűsítés
     *
     * @param input Bemeneti sztring
     * @return output Ékezetmentes, kisbetűsített és trimmelt sztring
     */
    public static String normalizeAccents(String input) {
        // Null maps to an empty string, so callers can compare results without null checks.
        if (input == null) {
            return "";
        }

        return input.trim().replace('\u00E1', 'a').replace('\u00E9', 'e').replace('\u00ED', 'i').replace('\u00F3', 'o').replace('\u00F6', 'o').replace('\u0151', 'o').replace('\u00FC', 'u').replace('\u0171', 'u').replace('\u00FA', 'u').replace('\u00C1', 'A').replace('\u00C9', 'E').replace('\u00CD', 'I').replace('\u00D3', 'O').replace('\u00D6', 'O').replace('\u0150', 'O').replace('\u00DC', 'U').replace('\u0170', 'U').replace('\u00DA', 'U').toLowerCase();
    }

    /**
     * Igaz, ha a megadott érték 1
     */
    public static boolean isVersionOne(int version) {
        // True only for exactly 1; 0, 2 and negative values give false.
        if (version == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logikai igaz/hamis értékről int-re váltás
     *
     * @param b Boolean
     * @return 1 vagy 0
     */
    public static int booleanToInt(boolean b) {
        // Gives the 1/0 form SQLite uses for boolean values, since SQLite has no boolean storage
        // class.
        return b ? 1 : 0;
    }

    /**
     * The empty body replaces the framework default, which throws on a downgrade. Opening a file
     * whose stored version is above 5 therefore succeeds and leaves its schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
