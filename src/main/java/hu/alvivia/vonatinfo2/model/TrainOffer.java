/*
 * Gson model of one bookable offer in a search result: dates as numeric text, summary strings,
 * seat count, supplement tickets, TrainInfo.Detail legs and ticket packages. Several getters
 * supply defaults, and some of them write the default back into the field, so the object changes
 * after the first read.
 */
package hu.alvivia.vonatinfo2.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.e.model.ServiceDetail;

import java.util.List;

public final class TrainOffer {
    
    @SerializedName("IndDatum") private String departureDateText;
    @SerializedName("IndDatumDT") private String departureDateTime;
    @SerializedName("ErkDatum") private String arrivalDateText;
    @SerializedName("ErkDatumDT") private String arrivalDateTime;
    @SerializedName("Idotartam") private String duration;
    @SerializedName("AtszSzama") private String transferNumber;
    @SerializedName("Km") private String distance;
    @SerializedName("Ar") private String price;
    @SerializedName("Szin") private String colour;
    @SerializedName("HelyjegyesDb") private Long seatCount;
    @SerializedName("Potjegyek") private List<ServiceDetail> ticketStubs;
    @SerializedName("Reszletek") private List<TrainInfo.Detail> details;
    @SerializedName("UtazasiAjanlatCsomagok") private List<TicketPackage> travelPackages;
    @SerializedName("AjanlatiCsomagGyujto") private String packageCollector;
    @SerializedName("JegyAdhato") private String ticketAvailable;
    
    @SerializedName("HelyAllapot") private String seatStatus;
    

    /**
     * A null date text is replaced by "0" and stored, so this returns 0 on that call and every
     * later one; text that is not a whole number makes Long.parseLong throw NumberFormatException.
     */
    public Long getDepartureDateMillis() {
        if (this.departureDateText == null) {
            departureDateText = "0";
        }
        return Long.parseLong(departureDateText);
    }

    public String getDepartureDateTime() {
        return departureDateTime;
    }

    public Long getArrivalDateMillis() {
        if (this.arrivalDateText == null) {
            arrivalDateText = "0";
        }
        return Long.parseLong(arrivalDateText);
    }

    public String getArrivalDateTime() {
        return arrivalDateTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getTransferNumber() {
        return transferNumber;
    }

    public void setTransferNumber(String transferNumber) {
        this.transferNumber = transferNumber;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Returns the text "0" for a missing price without storing it, unlike the date getters.
     */
    public String getPrice() {
        if (this.price == null) {
            return "0";
        }
        return price;
    }
    
    /**
     * A null or empty colour is replaced by #FF0080 and kept; Color.parseColor throws
     * IllegalArgumentException for text it cannot parse.
     */
    public int getColourValue(){
        if(this.colour == null || this.colour.equals("")){
            colour = "#FF0080";
        }
        return Color.parseColor(colour);
    }

    public Long getSeatCount() {
        return seatCount;
    }

    public List<ServiceDetail> getTicketStubs() {
        return ticketStubs;
    }

    public List<TrainInfo.Detail> getDetails() {
        return details;
    }

    public List<TicketPackage> getTravelPackages() {
        return travelPackages;
    }

    public String getPackageCollector() {
        return packageCollector;
    }

    /**
     * Only the exact lowercase text true counts; null, True or any other value gives false.
     */
    public boolean isTicketAvailable() {
        return this.ticketAvailable != null && this.ticketAvailable.equals("true");
    }
    
    public List<TicketPackage> getTravelPackageList(){
        return travelPackages;
    }

    /**
     * With a list present, returns the last leg unless that leg has a local note, in which case it
     * returns the leg before it; for example, with three legs whose last has a note, index 1 is
     * returned. A null details list gives null.
     */
    public TrainInfo.Detail getLastDetail(){
        if(getDetails() != null) {
            if (getDetails().get(getDetails().size()-1).getLocalNote() != null) {
                return getDetails().get(getDetails().size() - 2);
            } else {
                return getDetails().get(getDetails().size() - 1);
            }
        }
        return null;
    }

    public String getSeatStatus() {
        return seatStatus;
    }
}
