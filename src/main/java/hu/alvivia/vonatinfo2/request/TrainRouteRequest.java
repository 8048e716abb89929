/*
 * Fetches one train by id and derives a short leg summary from its timetable. The two stops after
 * the last delayed stop become the start and end. Their station names are looked up in one query,
 * and their times are coloured green or red. The train object is stored too, together with its
 * type name when the train has service info. A response that is null or has no timetable changes
 * none of the fields.
 */
package hu.alvivia.vonatinfo2.request;

import android.support.v4.content.ContextCompat;
import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.e.model.Train;
import hu.alvivia.vonatinfo2.e.model.TrainSchedule;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class TrainRouteRequest extends ApiRequest {
    private static final String TRAIN_INFO_URL = VonatInfo.serverUrl + "GetVonatInfo";

    public String trainId;
    public String startStation = null;
    public String startTime = null;
    public String endStation = null;
    public String endTime = null;
    public Train train;
    public Integer startDelay;
    public Integer endDelay;
    public String trainType = null;

    public TrainRouteRequest(String id) {
        this.trainId = String.valueOf(id);
        responseClass = TrainRouteResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection connection = openConnection(new URL(TRAIN_INFO_URL));

        writeBody(connection, "{ \"VonatID\":\"" + trainId + "\", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}");

        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        TrainRouteResponse o = (TrainRouteResponse) response;
        if (o == null || o.timetable == null) {
            return;
        }

        // all is the last index. For an empty timetable it is -1, so the loop does not run and the
        // leg block below is skipped.
        int all = o.timetable.size() - 1;
        int i = all;
        // Last flagged stop, or the first stop if none is flagged
        while (i > 0 && !o.timetable.get(i).isDelayed()) {
            i--;
        }

        if (i >= 0) {
            // The two stops following the flagged one
            int j = ++i;
            j++;

            // A set, so one lookup serves both stops and a repeated station id is sent once.
            HashSet<String> stationList = new HashSet<>();
            TrainSchedule entry = null;
            // The bounds checks matter near the end. With six stops (all = 5) and the flag at
            // index 4, entry is index 5 and exit lies past the end, so the end fields stay null.
            if (i <= all) {
                entry = o.timetable.get(i);
                if (entry != null) {
                    stationList.add(entry.getStationId());
                }
            }
            TrainSchedule exit = null;
            if (j <= all) {
                exit = o.timetable.get(j);
                if (exit != null) {
                    stationList.add(exit.getStationId());
                }
            }

            // A station id missing from the result gives a null station name.
            HashMap<String, String> namePairs = StationQueries.fetchNamesByIds(stationList);

            // ContextCompat resolves these colour resources to ARGB ints, which are stored in
            // startDelay and endDelay.
            final int green = ContextCompat.getColor(VonatInfo.getAppContext(), R.color.c_green);
            final int red = ContextCompat.getColor(VonatInfo.getAppContext(), R.color.c_red);

            if (entry != null) {
                this.startStation = namePairs.get(entry.getStationId());
                String exact = entry.getTimeExtra();
                String calculated = entry.getTimeSource();
                // An exact time equal to the calculated one gives green and a different one gives
                // red. Without an exact time the calculated one is shown and startDelay is not
                // touched.
                if (exact != null) {
                    this.startTime = exact;
                    if (exact.equals(calculated)) {
                        this.startDelay = green;
                    } else {
                        this.startDelay = red;
                    }
                } else {
                    this.startTime = calculated;
                }
            }

            if (exit != null) {
                this.endStation = namePairs.get(exit.getStationId());
                String exact = exit.getTimeExtra();
                String calculated = exit.getTimeSource();
                if (exact != null) {
                    this.endTime = exact;
                    if (exact.equals(calculated)) {
                        this.endDelay = green;
                    } else {
                        this.endDelay = red;
                    }
                } else {
                    this.endTime = calculated;
                }
            }
        }

        // Reset first, so a train without service info clears any earlier type name.
        trainType = null;
        if (o.train != null && o.train.getServiceInfo() != null) {
            trainType = o.train.getTypeName();
        }
        // Stored even when the response carried no train, replacing any earlier train with null.
        this.train = o.train;

    }

    class TrainRouteResponse implements ListProvider {
        @SerializedName("Vonat") private Train train;
        @SerializedName("Menetrend") private List<TrainSchedule> timetable;
        @SerializedName("Uzenetek") private List<TextNotice> messages;

        @Override public List<TextNotice> getItems() {
            return this.messages;
        }
    }

}
