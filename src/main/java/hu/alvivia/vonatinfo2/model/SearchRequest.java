/*
 * Gson model of the search request body: station ids, dates as Long values, passengers, stations
 * to pass and extra criteria, each tied to its JSON key by an annotation. Callers fill it through
 * setters, and the whole object is then serialized. Only some fields have getters, and several,
 * such as the return-trip and offer fields, have no setter here, so they keep their default
 * values. The pass-search fields at the end are set only by that search.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {

    /**
     * A primitive boolean, so unlike the boxed fields it is always written, as false when never
     * set.
     */
    @SerializedName("CacheNelkul") private boolean noCache;
    @SerializedName("CelAllomasID") private String destinationStationId;
    /**
     * Long rather than long, so an unset date stays null instead of becoming zero.
     */
    @SerializedName("Datum") private Long date;
    @SerializedName("DatumVissza") private Long returnDate;
    /**
     * Stations the trip must pass, each with its own wait in minutes, as StationWait pairs.
     */
    @SerializedName("ErintettAllomasok") private List<StationWait> affectedStations;
    @SerializedName("ErintettAllomasokVissza") private List<StationWait> affectedStationsReturn;
    @SerializedName("IndAllomasID") private String departureStationId;
    @SerializedName("IndulasiIdo") private Boolean departureTimeFlag;
    @SerializedName("IndulasiIdoVissza") private Boolean returnDepartureTimeFlag;
    @SerializedName("KeresesiFeltetelek") private List<SearchCriterion> searchCriteria;
    @SerializedName("Nyelv") private String language;
    @SerializedName("Szolgaltatasok") private ArrayList<String> services;
    @SerializedName("UAID") private String uaId;
    /**
     * Passenger2 entries, each with its own type, quantity and discount codes.
     */
    @SerializedName("Utasok") private List<Passenger2> passengers;
    @SerializedName("AjanlatiCsomagGyujto") private String packageCollector;
    
    
    /**
     * The offer fields from here to maxTransfers have no setter in this class, so they stay null
     * and are left out of the request.
     */
    @SerializedName("AjanlatHashKulcs") private String offerHashKey;
    @SerializedName("Ajanlatok") private List<OfferVO> offers;
    @SerializedName("CsomagAzon") private String packageId;
    @SerializedName("AtszMaxSzama") private Long maxTransfers;
    

    public String getDestinationStationId() {
        return destinationStationId;
    }

    public String getDepartureStationId() {
        return departureStationId;
    }
    
    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    public void setDestinationStationId(String destinationStationId) {
        this.destinationStationId = destinationStationId;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setReturnDate(Long returnDate) {
        this.returnDate = returnDate;
    }

    public void setAffectedStations(List<StationWait> affectedStations) {
        this.affectedStations = affectedStations;
    }

    public void setDepartureStationId(String departureStationId) {
        this.departureStationId = departureStationId;
    }

    public void setDepartureTimeFlag(Boolean departureTimeFlag) {
        this.departureTimeFlag = departureTimeFlag;
    }

    public List<SearchCriterion> getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(List<SearchCriterion> searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Takes the concrete ArrayList type that the field declares; the list is stored as given, not
     * copied.
     */
    public void setServices(ArrayList<String> services) {
        this.services = services;
    }

    public String getUaId() {
        return uaId;
    }

    public void setUaId(String uaId) {
        this.uaId = uaId;
    }

    public void setPassengers(List<Passenger2> passengers) {
        this.passengers = passengers;
    }


    /**
     * Sent only by the Hungary pass search (null fields are left out): the chosen validity, the
     * Budapest UTC offset in minutes and the user's e-mail.
     */
    @SerializedName("JegyTipusKod") private String ticketTypeCode;
    @SerializedName("UtcEltolas") private Integer utcOffset;
    @SerializedName("FelhasznaloAzonosito") private String userId;

    public void setTicketTypeCode(String ticketTypeCode) {
        this.ticketTypeCode = ticketTypeCode;
    }

    public void setUtcOffset(Integer utcOffset) {
        this.utcOffset = utcOffset;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
