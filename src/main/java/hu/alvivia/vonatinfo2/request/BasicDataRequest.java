/*
 * Downloads the app's reference data in one call and writes each returned section to the local
 * database or preferences. The constructor takes the last known timestamp for each data set.
 * createConnection sends most of them, but sends a fixed fallback value instead for any set whose
 * local store is empty, so the server sends that set in full. processResponse then saves every
 * section the reply contains and copies that section's server timestamp into the matching public
 * field. A section that is absent or has a null list is left alone locally, and its timestamp
 * field keeps its old value.
 */
package hu.alvivia.vonatinfo2.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.b.dao.DiscountDao;
import hu.alvivia.vonatinfo2.b.dao.KozteruletDao;
import hu.alvivia.vonatinfo2.b.dao.NavAfakodDao;
import hu.alvivia.vonatinfo2.b.dao.NavMegyekodDao;
import hu.alvivia.vonatinfo2.b.dao.ParameterDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.b.dao.RatingDao;
import hu.alvivia.vonatinfo2.b.dao.RouteConditionDao;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.b.dao.TrainBreedTable;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.KeyValue;
import hu.alvivia.vonatinfo2.model.Parameter;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.RatingCriteria;
import hu.alvivia.vonatinfo2.model.RouteCondition;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.model.StationEntry;
import hu.alvivia.vonatinfo2.model.StationRecord;
import hu.alvivia.vonatinfo2.model.StreetTypeData;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.model.Train;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.GeoCoordinate;
import hu.alvivia.vonatinfo2.util.PrefsStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Request fetching app basic data from API and saving it to database
 */
public final class BasicDataRequest extends ApiRequest {
    /**
     * Built once, when the class loads, from the server base URL plus the endpoint name.
     */
    private static final String basicDataUrl = VonatInfo.serverUrl + "GetAlapadatok";

    /**
     * Both pending lists are reset to new empty lists at the end of every successful
     * processResponse.
     */
    private ArrayList<String> pendingStationNames;
    private ArrayList<String> pendingRouteNames;

    /**
     * The constructor seeds these with the caller's stored values. createConnection reads most of
     * them, and processResponse overwrites each one with the server's value when its section
     * arrives, so the caller can read the new timestamps back from these public fields afterwards.
     */
    public String stationTimestamp;
    public String reviewTimestamp;
    public String discountTimestamp;
    public String serviceTimestamp;
    public String passengerTypeTimestamp;
    public String searchCriteriaTimestamp;
    public String trainTypeTimestamp;
    public String parameterTimestamp;
    public String publicPlaceTimestamp;
    public String frameSystemTimestamp;
    public String vatTimestamp;
    public String countyTimestamp;

    /**
     * Constructor
     *
     * @param stationTimestamp         station timestamp
     * @param reviewTimestamp          review timestamp
     * @param discountTimestamp        discount timestamp
     * @param serviceTimestamp         service timestamp
     * @param passengerTypeTimestamp   passenger type timestamp
     * @param searchCriteriaTimestamp  search criteria timestamp
     * @param trainTypeTimestamp       train type timestamp
     * @param parameterTimestamp       parameter timestamp
     * @param publicPlaceTimestamp     public place timestamp
     * @param frameSystemTimestamp     frame system timestamp
     * @param vatTimestamp             VAT timestamp
     * @param countyTimestamp          county timestamp
     */
    public BasicDataRequest(String stationTimestamp, String reviewTimestamp, String discountTimestamp,
                          String serviceTimestamp, String passengerTypeTimestamp, String searchCriteriaTimestamp,
                          String trainTypeTimestamp, String parameterTimestamp, String publicPlaceTimestamp,
                          String frameSystemTimestamp, String vatTimestamp, String countyTimestamp) {
        // responseClass names the type the reply is decoded into; processResponse casts the
        // response to the same nested type.
        responseClass = BasicDataResponse.class;

        // A dedicated Gson with a GeoCoordinate adapter registered, so station coordinates in the
        // reply are parsed by that adapter instead of Gson's default field mapping.
        final GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.registerTypeAdapter(GeoCoordinate.class, GeoCoordinate.createTypeAdapter());
        gson = gBuilder.create();

        this.stationTimestamp = stationTimestamp;
        this.reviewTimestamp = reviewTimestamp;
        this.discountTimestamp = discountTimestamp;
        this.serviceTimestamp = serviceTimestamp;
        this.passengerTypeTimestamp = passengerTypeTimestamp;
        this.searchCriteriaTimestamp = searchCriteriaTimestamp;
        this.trainTypeTimestamp = trainTypeTimestamp;
        this.parameterTimestamp = parameterTimestamp;
        this.publicPlaceTimestamp = publicPlaceTimestamp;
        this.frameSystemTimestamp = frameSystemTimestamp;
        this.vatTimestamp = vatTimestamp;
        this.countyTimestamp = countyTimestamp;
    }

    /**
     * Time sync params is used just here
     */
    final class TimestampParams {
        /**
         * This is the request body handed to sendJson. Each field goes out under the JSON key in
         * its annotation, and only createConnection fills it.
         */
        @SerializedName("AllomasIdoBelyeg")
        String stationTimestamp;
        @SerializedName("ErtekelesIdoBelyeg")
        String reviewTimestamp;
        @SerializedName("KedvezmenyIdoBelyeg")
        String discountTimestamp;
        @SerializedName("SzolgaltatasokIdoBelyeg")
        String serviceTimestamp;
        @SerializedName("UtasTipusIdobelyeg")
        String passengerTypeTimestamp;
        @SerializedName("KeresesiFeltetelIdoBelyeg")
        String searchCriteriaTimestamp;
        /**
         * Language, device id and client version are not cached timestamps; createConnection fills
         * them separately on each call.
         */
        @SerializedName("Nyelv")
        String language;
        @SerializedName("UAID")
        String uaId;
        @SerializedName("KliensVerzio")
        String clientVersion;
        @SerializedName("ParameterIdoBelyeg")
        String parameterTimestamp;
        @SerializedName("KozteruletJellegIdoBelyeg")
        String publicPlaceTimestamp;
        @SerializedName("KeretRendszerAdatokIdoBelyeg")
        String frameSystemTimestamp;
        @SerializedName("NavAfakodIdoBelyeg")
        String vatTimestamp;
        @SerializedName("NavMegyekodIdoBelyeg")
        String countyTimestamp;
    }

    /**
     * Basic data response from API
     */
    class BasicDataResponse implements ListProvider {
        /**
         * Each section pairs a server timestamp with one list of records. Either the section or
         * its list may be missing, and processResponse skips that data set in either case.
         */
        @SerializedName("Allomasok")
        private StationResponse stations;
        @SerializedName("UtasTipusok")
        private PassengerTypeResponse passengerTypes;
        @SerializedName("ErtekesitettSzolgaltatasok")
        private SoldServiceResponse soldServices;
        @SerializedName("Kedvezmenyek")
        private DiscountResponse discounts;
        @SerializedName("KeresesiFeltetelek")
        private SearchCriteriaResponse searchCriteria;
        @SerializedName("Vonatnemek")
        private TrainTypeResponse trainTypes;
        @SerializedName("Parameterek")
        private ParameterResponse parameters;
        @SerializedName("KozteruletJellegeAdatok")
        private PublicPlaceResponse publicPlaces;
        @SerializedName("KeretRendszerAdatok")
        private FrameSystemResponse frameSystem;
        @SerializedName("ErtekelesiAdatok")
        private ReviewResponse reviews;
        @SerializedName("NavAfakodAdatok")
        private VatCodeResponse vatCodes;
        @SerializedName("NavMegyekodAdatok")
        private CountyCodeResponse countyCodes;
        /**
         * Server messages attached to the reply, returned by getItems as this response's list of
         * notices.
         */
        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }

    /* Parts of {@link BasicDataResponse} */

    final class StationResponse {
        /**
         * Every section class below has the same shape: a timestamp that processResponse copies
         * back into the request after saving, and the records for one data set.
         */
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("AllomasLista")
        List<Station> stations;
    }

    final class PassengerTypeResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("UtasTipusLista")
        List<PassengerTypeVO> passengerTypes;
    }

    final class SoldServiceResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("ErtekesitettSzolgaltatasLista")
        List<Service> soldServices;
    }

    final class DiscountResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("KedvezmenyLista")
        List<Discount> discounts;
    }

    final class SearchCriteriaResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("KeresesiFeltetelLista")
        List<RouteCondition> searchCriteria;
    }

    final class ParameterResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("Parameterek")
        List<Parameter> parameters;
    }

    final class PublicPlaceResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("KozteruletJellegek")
        List<StreetTypeData> publicPlaceTypes;
    }

    final class TrainTypeResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("VonatnemLista")
        List<Train> trainTypes;
    }

    final class ReviewResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("Ertekelesek")
        List<RatingCriteria> reviews;
    }

    final class FrameSystemResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        @SerializedName("KeretRendszerAdatok")
        List<KeyValue> frameSystemData;
    }

    final class VatCodeResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        /**
         * VAT code records are decoded as StationRecord items and passed unchanged to
         * NavAfakodDao.
         */
        @SerializedName("NavAfakod")
        List<StationRecord> vatCodes;
    }

    final class CountyCodeResponse {
        @SerializedName("Idobelyeg")
        String timestamp;
        /**
         * County code records are decoded as StationEntry items and passed unchanged to
         * NavMegyekodDao.
         */
        @SerializedName("NavMegyekod")
        List<StationEntry> countyCodes;
    }

    @Override
    public final HttpURLConnection createConnection(String uaId, String language) throws IOException {
        // Opens the connection to the basic-data endpoint; the JSON body is written by sendJson
        // before the connection is returned.
        HttpURLConnection connection = super.openConnection(new URL(basicDataUrl));

        /*
         * If the local data is empty, a minimal timestamp is sent
         * so that all of it gets downloaded.
         */
        TimestampParams tp = new TimestampParams();
        // The fallback timestamp text "1000", sent in place of any data set's stored timestamp
        // when that set's local store holds nothing.
        String minTime = Long.valueOf(1000).toString();

        // Each check below follows the same rule: with at least one local row the stored timestamp
        // is sent, and with zero rows the fallback is sent. For example, an empty station table
        // sends "1000" even if stationTimestamp holds a recent value.
        if (StationQueries.countStations() > 0) {
            tp.stationTimestamp = stationTimestamp;
        } else {
            tp.stationTimestamp = minTime;
        }
        if (PassengerTypeDao.countPassengerTypes2() > 0) {
            tp.passengerTypeTimestamp = passengerTypeTimestamp;
        } else {
            tp.passengerTypeTimestamp = minTime;
        }
        if (ServiceTable.countServices2() > 0) {
            tp.serviceTimestamp = serviceTimestamp;
        } else {
            tp.serviceTimestamp = minTime;
        }
        if (DiscountDao.getDiscountCount2() > 0) {
            tp.discountTimestamp = discountTimestamp;
        } else {
            tp.discountTimestamp = minTime;
        }
        if (RouteConditionDao.countRouteConditions2() > 0) {
            tp.searchCriteriaTimestamp = searchCriteriaTimestamp;
        } else {
            tp.searchCriteriaTimestamp = minTime;
        }
        if (KozteruletDao.getKozteruletCount2() > 0) {
            tp.publicPlaceTimestamp = publicPlaceTimestamp;
        } else {
            tp.publicPlaceTimestamp = minTime;
        }
        if (RatingDao.countRatings2() > 0) {
            tp.reviewTimestamp = reviewTimestamp;
        } else {
            tp.reviewTimestamp = minTime;
        }
        if (ParameterDao.countParameters2() > 0) {
            tp.parameterTimestamp = parameterTimestamp;
        } else {
            tp.parameterTimestamp = minTime;
        }
        // Frame system data lives in PrefsStore rather than a table, so emptiness here means a
        // null result from getEntries, not a row count of zero.
        if (PrefsStore.getEntries() != null) {
            tp.frameSystemTimestamp = frameSystemTimestamp;
        } else {
            tp.frameSystemTimestamp = minTime;
        }
        if (NavAfakodDao.countNavAfakod() > 0) {
            tp.vatTimestamp = vatTimestamp;
        } else {
            tp.vatTimestamp = minTime;
        }
        if (NavMegyekodDao.countNavMegyekod2() > 0) {
            tp.countyTimestamp = countyTimestamp;
        } else {
            tp.countyTimestamp = minTime;
        }
        // The body is completed with the app language, the caller's device id, and a version
        // string of the form ANDROID_<versionName>_<versionCode>.
        tp.language = VonatInfo.getLanguage2();
        tp.uaId = uaId;
        tp.clientVersion = "ANDROID_" + VonatInfo.getVersionName() + "_" + VonatInfo.getVersionCode();

        // sendJson serializes tp as the body, so the connection is returned with the request
        // already written.
        sendJson(connection, tp);
        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        // Cast to the type set in the constructor. A null response or a failed request skips every
        // save below, and leaves all timestamp fields and pending lists as they were.
        BasicDataResponse basicDataResponse = (BasicDataResponse) response;
        // if basic data response is invalid we don't do anything
        if (basicDataResponse != null && isSuccess()) {
            // Saving stations
            if (basicDataResponse.stations != null && basicDataResponse.stations.stations != null) {
                List<Station> stations = basicDataResponse.stations.stations;
                // The station rewrite holds the DatabaseHelper.class lock, so other code that
                // locks on the same class cannot reach the database while the table is emptied and
                // refilled.
                synchronized (DatabaseHelper.class) {
                    // If DatabaseHelper returns no database, no stations are written. The station
                    // timestamp below is still copied from the reply.
                    SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
                    if (database != null) {
                        SQLiteStatement statement = null;
                        try {
                            if (stations != null) {
                                // Delete and reinsert run in one transaction. If an SQLException
                                // occurs, setTransactionSuccessful is never reached and
                                // endTransaction in the finally block rolls everything back,
                                // leaving the previous station rows in place.
                                database.beginTransaction();
                                // The user's favorites and history order are read before the
                                // delete, because emptying the table would lose them. They are
                                // written back onto the new rows after the insert loop.
                                ArrayList<Station> oldStations = StationQueries.fetchHistoryAndFavorites(database);
                                database.delete("station", null, null);
                                statement = database.compileStatement("INSERT INTO station VALUES (?,?,?,?,?,?,?,?,?,?);");
                                for (int i = 0; i < stations.size(); i++) {
                                    Station station = stations.get(i);
                                    // Only stations whose name equals the empty string are
                                    // skipped; all other stations are inserted.
                                    if (!"".equals(station.getName())) {
                                        // clearBindings resets every parameter to NULL. When
                                        // latitude or longitude is null, that column is therefore
                                        // stored as NULL instead of keeping the previous station's
                                        // coordinate.
                                        statement.clearBindings();
                                        statement.bindString(1, station.getStationId());
                                        statement.bindString(2, station.getName());
                                        if (station.getLatitude() != null) {
                                            statement.bindLong(3, station.getLatitude().value);
                                        }
                                        if (station.getLongitude() != null) {
                                            statement.bindLong(4, station.getLongitude().value);
                                        }
                                        // Column 5 stores the name after
                                        // DatabaseHelper.normalizeAccents, next to the unchanged
                                        // name in column 2.
                                        statement.bindString(5, DatabaseHelper.normalizeAccents(station.getName()));
                                        // The favorite flag is stored as 1 or 0, like the restore
                                        // step below, since searches filter on is_favorite = 1.
                                        // Columns 7 to 10 are stored as text produced by
                                        // String.valueOf.
                                        statement.bindLong(6, DatabaseHelper.booleanToInt(station.getFavorite()));
                                        statement.bindString(7, String.valueOf(station.getHistoryOrder()));
                                        statement.bindString(8, String.valueOf(station.getOldId()));
                                        statement.bindString(9, String.valueOf(station.getAlias()));
                                        statement.bindString(10, String.valueOf(station.getDomestic()));
                                        statement.execute();
                                    }
                                }
                                // restoring history order and favorite flag of the previously stored stations
                                ContentValues values = new ContentValues();
                                // Each saved station's history order and favorite flag are written
                                // onto every new row whose id or name matches. A station whose id
                                // changed is therefore still found by its name. values is reused
                                // across passes, which works because both keys are put again on
                                // every pass.
                                for (Station oldStation : oldStations) {
                                    values.put("history_order", oldStation.getHistoryOrder());
                                    if (oldStation.getFavorite()) {
                                        values.put("is_favorite", 1);
                                    } else {
                                        values.put("is_favorite", 0);
                                    }
                                    database.update("station", values, "id = ? OR name = ?",
                                            new String[]{"" + oldStation.getStationId(), oldStation.getName()});
                                }
                                // Commits the delete, the inserts and the restored user flags
                                // together; without this call endTransaction would discard all of
                                // them.
                                database.setTransactionSuccessful();
                            }
                        } catch (SQLException e) {
                            if (DatabaseHelper.getInstance().errorListener != null) {
                                DatabaseHelper.getInstance().errorListener.onError("bulkInsertStations(...) failed", e);
                            }
                        } finally {
                            try {
                                if (statement != null) {
                                    // The statement is closed before endTransaction. The inner
                                    // finally hands the database back to DatabaseHelper even if
                                    // ending the transaction throws.
                                    statement.close();
                                }
                                database.endTransaction();
                            } finally {
                                DatabaseHelper.getInstance().closeDatabase2(database);
                            }
                        }
                    }
                }
                // The new station timestamp is kept here, outside the lock, after the transaction
                // has ended.
                stationTimestamp = basicDataResponse.stations.timestamp;
                // Old station ids are migrated only when DatabaseHelper.currentVersion is 4 or
                // higher, and only after the new station rows are in place.
                if (DatabaseHelper.currentVersion >= 4) {
                    StationQueries.migrateOldStationIds();
                }
            }
            // Saving passenger types
            if (basicDataResponse.passengerTypes != null && basicDataResponse.passengerTypes.passengerTypes != null) {
                // From here on each section follows one pattern: save its list through its store,
                // then copy that section's timestamp from the reply.
                PassengerTypeDao.savePassengerTypes(basicDataResponse.passengerTypes.passengerTypes);
                passengerTypeTimestamp = basicDataResponse.passengerTypes.timestamp;
            }
            // Saving sold services
            if (basicDataResponse.soldServices != null && basicDataResponse.soldServices.soldServices != null) {
                ServiceTable.replaceServices(basicDataResponse.soldServices.soldServices);
                serviceTimestamp = basicDataResponse.soldServices.timestamp;
            }
            // Saving discounts
            if (basicDataResponse.discounts != null && basicDataResponse.discounts.discounts != null) {
                // removing discounts no longer offered from the saved passengers
                List<TicketVO> passengers = PassengerStore.fetchAllPassengers2(false);
                for (TicketVO passenger : passengers) {
                    List<Discount> tempList = passenger.getDiscounts();
                    boolean changed = false;
                    for (int j = 0; j < tempList.size(); j++) {
                        Discount d = tempList.get(j);
                        if (isUniqueDiscount(basicDataResponse.discounts.discounts, d)) {
                            // For each removed discount, the passenger's type name is added to the
                            // app history unless it is already there.
                            String pessengerName = PassengerTypeDao.getPassengerNameById3(passenger.getType());

                            if (!VonatInfo.getHistory().contains(pessengerName))
                                VonatInfo.addHistory(pessengerName);

                            passenger.removeDiscount(d);
                            changed = true;
                        }
                    }
                    // A passenger is written back only if at least one of its discounts was
                    // removed; untouched passengers cause no update.
                    if (changed) {
                        PassengerStore.updatePassenger(passenger, true);
                    }
                }
                // insert new discounts
                DiscountDao.insertDiscounts2(basicDataResponse.discounts.discounts);
                discountTimestamp = basicDataResponse.discounts.timestamp;
            }

            // Saving search criteria
            if (basicDataResponse.searchCriteria != null && basicDataResponse.searchCriteria.searchCriteria != null) {
                RouteConditionDao.replaceOtherRouteConditions(basicDataResponse.searchCriteria.searchCriteria);
                searchCriteriaTimestamp = basicDataResponse.searchCriteria.timestamp;
            }
            // Saving train types
            if (basicDataResponse.trainTypes != null && basicDataResponse.trainTypes.trainTypes != null) {
                TrainBreedTable.replaceTrainBreeds(basicDataResponse.trainTypes.trainTypes);
                trainTypeTimestamp = basicDataResponse.trainTypes.timestamp;
            }
            // Saving ratings (scores/reviews)
            if (basicDataResponse.reviews != null && basicDataResponse.reviews.reviews != null) {
                RatingDao.replaceAll(basicDataResponse.reviews.reviews);
                reviewTimestamp = basicDataResponse.reviews.timestamp;
            }
            // Saving parameters
            if (basicDataResponse.parameters != null && basicDataResponse.parameters.parameters != null) {
                ParameterDao.insertParameters(basicDataResponse.parameters.parameters);
                parameterTimestamp = basicDataResponse.parameters.timestamp;
            }
            // Saving public place
            if (basicDataResponse.publicPlaces != null && basicDataResponse.publicPlaces.publicPlaceTypes != null) {
                KozteruletDao.insertKozterulet(basicDataResponse.publicPlaces.publicPlaceTypes);
                publicPlaceTimestamp = basicDataResponse.publicPlaces.timestamp;
            }

            // Saving frame system entries
            if (basicDataResponse.frameSystem != null && basicDataResponse.frameSystem.frameSystemData != null) {
                // Frame system entries go to PrefsStore, the same store whose getEntries result
                // decides in createConnection whether frameSystemTimestamp is sent.
                PrefsStore.saveEntries(basicDataResponse.frameSystem.frameSystemData);
                frameSystemTimestamp = basicDataResponse.frameSystem.timestamp;
            }
            // Saving vat codes
            if (basicDataResponse.vatCodes != null && basicDataResponse.vatCodes.vatCodes != null) {
                NavAfakodDao.insertNavAfakod2(basicDataResponse.vatCodes.vatCodes);
                vatTimestamp = basicDataResponse.vatCodes.timestamp;
            }
            // Saving county codes
            if (basicDataResponse.countyCodes != null && basicDataResponse.countyCodes.countyCodes != null) {
                NavMegyekodDao.insertNavMegyekod2(basicDataResponse.countyCodes.countyCodes);
                countyTimestamp = basicDataResponse.countyCodes.timestamp;
            }

            // Both pending lists start empty after every successful processing, whichever sections
            // were present.
            pendingStationNames = new ArrayList<String>();
            pendingRouteNames = new ArrayList<String>();

            // Saving available languages
            Context context = VonatInfo.getAppContext();
            // A fixed language list is written to the app's private preferences on every
            // successful response. apply saves it asynchronously, without blocking this thread.
            SharedPreferences preferences = context.getSharedPreferences(AppPrefs.prefFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppPrefs.languagesKey, "HU~magyar~~EN~English");
            editor.apply();
        }
    }

    /**
     * Returns true if the given discount is not in the list.
     */
    private static boolean isUniqueDiscount(List<Discount> discounts, Discount discount) {
        // Returns false at the first element with an equal discount id. For example, with server
        // ids A and B, a saved discount with id C gives true and the caller removes it, while one
        // with id A gives false and stays. An empty list makes every discount count as unique.
        for (Discount element : discounts)
            if (element.getDiscountId().equals(discount.getDiscountId()))
                return false;
        return true;
    }
}
