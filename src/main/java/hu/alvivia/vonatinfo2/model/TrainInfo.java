/*
 * Gson model of one connection in a timetable result: summary strings for times, distance and
 * price, dates as Long values, supplement tickets and a list of Detail legs. Each Detail wraps a
 * nested StopTime and Train from the e.model package and exposes accessors that return an empty
 * string, null, "-1" or black instead of calling into a missing nested object. The remark and each
 * Detail's first and last notes have no JSON key and are filled only through setters.
 * getFirstDetailNote and getLastDetailNote read those notes from the first and last legs.
 */
package hu.alvivia.vonatinfo2.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.e.model.ServiceDetail;
import hu.alvivia.vonatinfo2.e.model.StopTime;
import hu.alvivia.vonatinfo2.e.model.Train;
import hu.alvivia.vonatinfo2.e.model.TrainService;

import java.util.ArrayList;
import java.util.List;

public final class TrainInfo {

    @SerializedName("ID") private String id;
    @SerializedName("Szin") private String colour;
    @SerializedName("AtszSzama") private String transferNumber;
    @SerializedName("IndIdo") private String departureTime;
    @SerializedName("ErkIdo") private String arrivalTime;
    @SerializedName("Km") private String distance;
    @SerializedName("Idotartam") private String duration;
    @SerializedName("Ar") private String price;
    /**
     * Dates arrive as Long numbers, while times, distance and price stay as text; nothing here
     * converts between them.
     */
    @SerializedName("ErkDatum") private Long arrivalDate;
    @SerializedName("IndDatum") private Long departureDate;
    @SerializedName("Potjegyek") private List<ServiceDetail> ticketStubs;
    @SerializedName("Reszletek") private List<Detail> details;
    /**
     * Unlike the fields above, it has no key annotation; in the shown code its value comes only
     * from setRemark.
     */
    private String remark;
    
    public String getId() {
        return id;
    }

    public String getColour() {
        return colour;
    }

    public String getTransferNumber() {
        return transferNumber;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getPrice() {
        return price;
    }

    public Long getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(Long arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public Long getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Long departureDate) {
        this.departureDate = departureDate;
    }

    public String getRemark() {
        return remark;
    }

    public List<ServiceDetail> getTicketStubs() {
        return ticketStubs;
    }

    public List<Detail> getDetails() {
        return details;
    }

    /**
     * Returns "" when there are no legs or the first leg is null; otherwise it returns that leg's
     * firstNote, which is itself null until setFirstNote runs. For example, details of [legA,
     * legB] gives legA's first note.
     */
    public String getFirstDetailNote() {
        if (details == null || details.size() <= 0 || details.get(0) == null) {
            return "";
        }
        return details.get(0).getFirstNote();
    }

    /**
     * Mirrors getFirstDetailNote on the last leg: with three legs it reads index 2 and returns its
     * lastNote, or "" when the list is empty or that leg is null.
     */
    public String getLastDetailNote() {
        if (details == null || details.size() <= 0 || details.get(details.size() - 1) == null) {
            return "";
        }
        return details.get(details.size() - 1).getLastNote();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setTransferNumber(String transferNumber) {
        this.transferNumber = transferNumber;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTicketStubs(List<ServiceDetail> ticketStubs) {
        this.ticketStubs = ticketStubs;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    /**
     * One leg of the connection: station ids and platforms for both ends, a local note, a nested
     * StopTime for times and a nested Train. When time or train is null, the accessors return a
     * fallback instead of calling into it.
     */
    public static final class Detail {

        @SerializedName("AtszID") private String transferId;
        @SerializedName("IndAllomasID") private String departureStationId;
        @SerializedName("IndVagany") private String departurePlatform;
        @SerializedName("ErkAllomasID") private String arrivalStationId;
        @SerializedName("ErkVagany") private String arrivalPlatform;
        @SerializedName("HelyiKozLeiras") private String localNote;
        @SerializedName("Ido") private StopTime time;
        @SerializedName("Vonat") private Train train;
        /**
         * Stay time as a boxed Long, null when the key is absent.
         */
        @SerializedName("Tartozkodas") private Long stayDuration;
        /**
         * Neither note has a key annotation; TrainInfo reads them from its first and last legs
         * after the setters below have set them.
         */
        private String firstNote;
        private String lastNote;
        
        public StopTime getTime() {
            return time;
        }

        public void setTime(StopTime time) {
            this.time = time;
        }

        public String getLocalNote() {
            return localNote;
        }

        public void setLocalNote(String localNote) {
            this.localNote = localNote;
        }

        public void setArrivalStationId(String arrivalStationId) {
            this.arrivalStationId = arrivalStationId;
        }

        /**
         * Boolean.TRUE.equals turns a null running value into false, and a missing train also
         * gives false.
         */
        public boolean isTrainRunning() {
            return train != null ? Boolean.TRUE.equals(train.isRunning()) : false;
        }

        public Long getStayDuration() {
            return stayDuration;
        }

        public void setStayDuration(Long stayDuration) {
            this.stayDuration = stayDuration;
        }

        public String getTransferId() {
            return transferId;
        }

        public String getDepartureStationId() {
            return departureStationId;
        }

        public String getDeparturePlatform() {
            return departurePlatform;
        }

        public String getArrivalStationId() {
            return arrivalStationId;
        }

        public String getArrivalPlatform() {
            return arrivalPlatform;
        }

        /**
         * Each time accessor from here on delegates to one StopTime method and returns "" for text
         * or null for millis when time is missing, so callers must check the Long results.
         */
        public String getDepartureTimeText() {
            return time != null ? time.getDepartureTime() : "";
        }

        public String getArrivalTimeText() {
            return time != null ? time.getArrivalTime() : "";
        }

        public Long getActualDepartureMillis() {
            return time != null ? time.getDepartureDateTime() : null;
        }

        public Long getActualArrivalMillis() {
            return time != null ? time.getArrivalDateTime() : null;
        }

        public String getPlatformNote() {
            return time != null ? time.formatScheduleArrival() : "";
        }

        public Long getDelayMillis() {
            return time != null ? time.getScheduleArrivalDate() : null;
        }

        public String getDepartureStationName() {
            return time != null ? time.formatExpectedArrival() : "";
        }

        public String getArrivalStationName() {
            return time != null ? time.formatActualArrival() : "";
        }

        public String getTimeLabel() {
            return time != null ? time.formatScheduleDeparture() : "";
        }

        public Long getScheduledMillis() {
            return time != null ? time.getScheduleDepartureDate() : null;
        }

        public String getTrainNameText() {
            return time != null ? time.formatExpectedDeparture() : "";
        }

        public String getTrainTypeText() {
            return time != null ? time.formatActualDeparture() : "";
        }

        public Train getTrain() {
            return train;
        }

        /**
         * Returns the Train's getId value, or "" when there is no train.
         */
        public String getTrainName() {
            return train != null ? train.getId() : "";
        }

        /**
         * Returns the Train's getNumber value, or the text -1 when there is no train; the result
         * can still be null when a train has no number.
         */
        public String getTrainId() {
            return train != null ? train.getNumber() : "-1";
        }

        /**
         * Appends number, name, type name and route in that order, each only when its source is
         * non-null, then appends localNote with no separator. Example: number 123, name Nord, type
         * name IC, route A-B and note x give "123 Nord IC (A-B)x"; with no number the text begins
         * with a space.
         */
        public String getFullTrainLabel() {
            StringBuilder sb = new StringBuilder("");
            if (train == null) {
                return sb.toString();
            }
            if (train.getNumber() != null) {
                sb.append(train.getNumber());
            }
            if (train.getName() != null) {
                sb.append(" ");
                sb.append(train.getName());
            }
            if (train.getTypes() != null) {
                sb.append(" ");
                sb.append(train.getTypeName());
            }
            if (train.getRoute() != null) {
                sb.append(" (");
                sb.append(train.getRoute());
                sb.append(")");
            }
            if (localNote != null) {
                sb.append(localNote);
            }
            return sb.toString();
        }

        /**
         * Same steps as getFullTrainLabel without the route and the local note, so number 123,
         * name Nord and type IC give "123 Nord IC".
         */
        public String getTrainLabel() {
            StringBuilder sb = new StringBuilder("");
            if (train == null) {
                return sb.toString();
            }
            if (train.getNumber() != null) {
                sb.append(train.getNumber());
            }
            if (train.getName() != null) {
                sb.append(" ");
                sb.append(train.getName());
            }
            if (train.getTypes() != null) {
                sb.append(" ");
                sb.append(train.getTypeName());
            }
            return sb.toString();
        }

        /**
         * Falls back to Color.BLACK when there is no train.
         */
        public int getTrainColor() {
            return train != null ? train.getColor() : Color.BLACK;
        }

        /**
         * Returns a new empty list when the train or its services are missing, so callers can
         * iterate without a null check; adding to that list changes nothing stored.
         */
        public List<TrainService> getTrainStops() {
            return (train == null || train.getServices() == null) ? new ArrayList<TrainService>() : train.getServices();
        }

        public String getFirstNote() {
            return firstNote;
        }

        public void setFirstNote(String firstNote) {
            this.firstNote = firstNote;
        }

        public String getLastNote() {
            return lastNote;
        }

        public void setLastNote(String lastNote) {
            this.lastNote = lastNote;
        }
    }
}
