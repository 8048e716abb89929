/*
 * Fetches a station's schedule and services for one date. createConnection writes a JSON body with
 * the station id, date, language and uaid. processResponse takes the parsed StationInfoResponse,
 * replaces the public schedule and services lists and marks which schedule entries are
 * highlighted. Both lists start empty, and a response that omits one leaves its earlier contents
 * in place.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
import hu.alvivia.vonatinfo2.e.model.TrainService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class StationInfoRequest extends ApiRequest {
    private static final String STATION_INFO_URL = VonatInfo.serverUrl + "GetAllomasInfo";

    public List<TrainEntry> schedule = new ArrayList<>();
    public List<TrainService> services = new ArrayList<>();

    public boolean hasSchedule = false;
    public ArrayList<String> filter = null;
    private String stationId;
    private long date;

    public StationInfoRequest(String id, long date) {
        this.stationId = id;
        this.date = date;
        // Names the type that processResponse later casts its response argument to.
        responseClass = StationInfoResponse.class;
    }

    public StationInfoRequest(String id, long date, ArrayList<String> filter) {
        this(id, date);
        this.filter = filter;
        responseClass = StationInfoResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection connection = openConnection(new URL(STATION_INFO_URL));

        // Values are concatenated without escaping, so the id, language and uaid must contain no
        // quote or backslash.
        writeBody(connection, "{ \"AllomasID\":\"" + stationId + "\", \"Datum\":" + date + ", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}");

        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        StationInfoResponse o = (StationInfoResponse) response;
        // A null response leaves both public lists exactly as they were.
        if (o == null) {
            return;
        }

        if (o.schedule != null) {
            schedule = o.schedule;

            // Walk backwards: the first matching entry and every earlier one get highlighted
            boolean highlighted = false;
            // Example: with five entries where index 3 is the last one passing hasTimeFor, indices
            // 0 to 3 end up highlighted and index 4 does not. updateTimeFlags runs on every entry
            // before it is tested, including those already known to be highlighted.
            for (int i = schedule.size() - 1; i >= 0; i--) {
                TrainEntry e = schedule.get(i);
                e.updateTimeFlags();
                if (highlighted) {
                    e.setHighlighted(highlighted);
                } else {
                    // The argument is true only when the entry has no scheduled departure.
                    if (e.hasTimeFor(e.getScheduleDeparture() == null)) {
                        e.setHighlighted(true);
                        highlighted = true;
                    }
                }
            }
        }

        if (o.services != null) {
            services = o.services;
        }
    }

    /**
     * Gson maps the JSON keys onto these fields. getItems hands the message list to callers
     * through ListProvider.
     */
    class StationInfoResponse implements ListProvider {
        @SerializedName("Menetrend") private List<TrainEntry> schedule;
        @SerializedName("Szolgaltatasok") private List<TrainService> services;
        @SerializedName("Uzenetek") private List<TextNotice> messages;

        @Override public List<TextNotice> getItems() {
            return this.messages;
        }
    }

}
