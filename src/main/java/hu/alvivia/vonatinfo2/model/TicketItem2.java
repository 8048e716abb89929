/*
 * Read-only ticket line parsed from JSON. It holds descriptive strings for name, status, validity,
 * discount, direction, service, price and train number, plus a nested TrainRoute. It has getters
 * only, so after parsing only Gson sets its values. Order walks these items and reads getName()
 * and getRoute().getTitle() to pick a ticket number.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.e.model.TrainRoute;

public final class TicketItem2 {

    @SerializedName("Leiras")
    private String description;

    public final String getDescription() {
        return description;
    }

    @SerializedName("FoglalasAzonosito")
    private String bookingId;

    public final String getBookingId() {
        return bookingId;
    }

    @SerializedName("ErvKezd")
    private String validFrom;

    public final String getValidFrom() {
        return validFrom;
    }

    @SerializedName("ErvVeg")
    private String validTo;

    public final String getValidTo() {
        return validTo;
    }

    /**
     * Order.getTrainTicketNumber compares this value to "Menetjegy" exactly and null-checks it
     * first, so a null name never matches.
     */
    @SerializedName("Nev")
    private String name;

    public final String getName() {
        return name;
    }

    @SerializedName("Allapot")
    private String status;

    public final String getStatus() {
        return status;
    }

    @SerializedName("Kedvezmeny")
    private String discount;

    public final String getDiscount() {
        return discount;
    }

    @SerializedName("UtazasIranya")
    private String direction;

    public final String getDirection() {
        return direction;
    }

    @SerializedName("SzolgaltatasAzonosito")
    private String serviceId;

    public final String getServiceId() {
        return serviceId;
    }

    /**
     * Kept as a String, so any arithmetic on it needs parsing by the caller.
     */
    @SerializedName("Ar")
    private String price;

    public final String getPrice() {
        return price;
    }

    @SerializedName("Vonatszam")
    private String trainNumber;

    public final String getTrainNumber() {
        return trainNumber;
    }

    /**
     * Nested object parsed from a JSON object under Viszonylat; Order dereferences it without a
     * null check, so a ticket with no route makes the ticket-number methods throw.
     */
    @SerializedName("Viszonylat")
    private TrainRoute route;

    public final TrainRoute getRoute() {
        return route;
    }

}
