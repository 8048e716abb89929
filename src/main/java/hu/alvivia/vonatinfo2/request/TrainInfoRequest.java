/*
 * Fetches full details of one train by id and spreads the parsed TrainInfoResponse over public
 * fields. The train object supplies services, stop types, route marking and several attributes.
 * The timetable is stored with passed flags, the through-carriage list becomes one text block, and
 * the schedule note is kept as is. Each block is applied only when its part of the response is
 * non-null, so the other fields keep their previous or default values.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.e.model.Train;
import hu.alvivia.vonatinfo2.e.model.TrainBrand;
import hu.alvivia.vonatinfo2.e.model.TrainPeriod;
import hu.alvivia.vonatinfo2.e.model.TrainRoute;
import hu.alvivia.vonatinfo2.e.model.TrainSchedule;
import hu.alvivia.vonatinfo2.e.model.TrainService;
import hu.alvivia.vonatinfo2.e.model.TrainType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class TrainInfoRequest extends ApiRequest {
    private static final String TRAIN_INFO_URL = VonatInfo.serverUrl + "GetVonatInfo";

    private String trainIdValue;

    public List<TrainSchedule> schedule = new ArrayList<>();
    public List<TrainService> services = new ArrayList<>();
    public List<TrainType> stops = new ArrayList<>();
    public List<TrainPeriod> messagesList = new ArrayList<>();
    public String details = "";
    public String relatedTrains = "";
    public String trainNumber = "";
    public Integer trainId = null;
    public boolean active;
    public TrainBrand routeSign;
    public String routeText = "";
    public String routeNote = "";
    public boolean hasAlert = false;

    public TrainInfoRequest(String id) {
        // String.valueOf turns a null id into the text "null" instead of failing.
        this.trainIdValue = String.valueOf(id);
        responseClass = TrainInfoResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection connection = openConnection(new URL(TRAIN_INFO_URL));

        // No value is escaped, so the id, language and uaid must contain no quote or backslash.
        writeBody(connection, "{ \"VonatID\":\"" + trainIdValue + "\", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}");

        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        TrainInfoResponse o = (TrainInfoResponse) response;
        // A null response leaves every public field untouched.
        if (o == null) {
            return;
        }

        if (o.train != null) {
            services = o.train.getServices();
            stops = o.train.getTypes();
            routeSign = o.train.getRouteMarking();
        }

        if (o.timetable != null) {
            schedule = o.timetable;

            // Walk backwards: the first matching stop and every earlier one are marked as passed
            boolean passed = false;
            // Example: with six stops where index 4 is the last one passing isTimeValid, stops 0
            // to 4 are marked passed and stop 5 is not.
            for (int i = schedule.size() - 1; i >= 0; i--) {
                TrainSchedule entry = schedule.get(i);
                if (passed) {
                    entry.setPassed(passed);
                } else {
                    // Only the final stop is tested with true; every other stop is tested with
                    // false.
                    if (entry.isTimeValid(i == schedule.size() - 1)) {
                        entry.setPassed(true);
                        passed = true;
                    }
                }
            }
        }

        // Builds one block per carriage: the number and a colon, the route title, then the
        // connecting route title and the note, each on its own line. Blocks are separated by a
        // blank line. Missing parts are left out. A carriage with every part null adds nothing
        // when it comes first, and adds only the separator when it comes later.
        if (o.carriages != null) {
            StringBuilder details = new StringBuilder();
            for (CarriageInfo i : o.carriages) {
                if (details.length() > 0) {
                    details.append("\n\n");
                }
                if (i.trainNumber != null) {
                    details.append(i.trainNumber + ": ");
                }
                if (i.route != null) {
                    details.append(i.route.getTitle());
                }
                if (i.connectingRoute != null) {
                    details.append("\n" + i.connectingRoute.getTitle());
                }
                if (i.note != null) {
                    details.append("\n" + i.note);
                }
            }
            this.details = details.toString();
        }

        // Without a note, relatedTrains keeps its earlier value, initially the empty string.
        if (o.scheduleNote != null) {
            relatedTrains = o.scheduleNote;
        }

        // These fields are copied from the train's getters whenever a train object is present,
        // overwriting earlier values.
        if (o.train != null) {
            trainNumber = o.train.getDelayReasonText();
            trainId = o.train.getDelay();
            active = o.train.isRunning();
            routeText = o.train.getDisruptionText();
            routeNote = o.train.getBusinessInfo();
        }

    }

    /**
     * One through-carriage entry; any key absent from the JSON leaves its field null.
     */
    final class CarriageInfo {
        @SerializedName("Vonatszam") String trainNumber;
        @SerializedName("Viszonylat") TrainRoute route;
        @SerializedName("VivoViszonylat") TrainRoute connectingRoute;
        @SerializedName("Labjegyzet") String note;
    }

    /**
     * Holds the carriage list and schedule note in addition to the train, timetable and messages;
     * getItems exposes the messages for ListProvider.
     */
    class TrainInfoResponse implements ListProvider {
        @SerializedName("Vonat") private Train train;
        @SerializedName("Menetrend") private List<TrainSchedule> timetable;
        @SerializedName("Uzenetek") private List<TextNotice> messages;
        @SerializedName("KozvetlenKocsik") List<CarriageInfo> carriages;
        @SerializedName("KozlekedesiRend") String scheduleNote;

        @Override public List<TextNotice> getItems() {
            return this.messages;
        }
    }
}
