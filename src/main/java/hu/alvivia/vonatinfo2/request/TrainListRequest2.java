/*
 * Downloads the full train list and stores it through TrainDao. Entries that share a train number
 * are merged into one TrainRecord that collects every id and date pair. The merged list then
 * replaces the stored table via refreshTable2. Nothing is stored when the response is null, when
 * isSuccess reports failure, or when the list is absent.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.e.model.TrainBrand;
import hu.alvivia.vonatinfo2.e.model.TrainRoute;
import hu.alvivia.vonatinfo2.model.TrainRecord;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrainListRequest2 extends ApiRequest {
    private static final String LIST_URL = VonatInfo.serverUrl + "GetVonatLista";

    public TrainListRequest2() {
        responseClass = TrainListResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection connection = openConnection(new URL(LIST_URL));
        // The body holds only the language and uaid, so there is no station or date in the
        // request.
        writeBody(connection, "{\"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}");
        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        TrainListResponse o = (TrainListResponse) response;
        if (o == null || !isSuccess()) {
            return;
        }

        if (o.trains != null) {
            List<TrainRecord> newList = new ArrayList<>();
            // byNumber finds an existing record by its raw number, while newList keeps the records
            // in first-seen order.
            Map<String, TrainRecord> byNumber = new HashMap<>();
            for (TrainListEntry e : o.trains) {
                // Every entry needs a non-null number, since replace is called on it below.
                TrainRecord rec = byNumber.get(e.trainNumber);

                if (rec == null) {
                    rec = new TrainRecord();
                    rec.addIdAndDate(e.trainId, e.date);
                    rec.setTrainNumberText(e.trainNumber);
                    // Every H is replaced, so for example "H123" becomes "99999123"; the original
                    // text is kept separately above.
                    rec.setTrainNumber(e.trainNumber.replace("H", "99999"));
                    rec.setName(e.trainName);
                    rec.setType(e.type);
                    rec.setRoute(e.route);
                    rec.setRouteSign(e.routeMark);
                    rec.setColor(e.color);

                    newList.add(rec);
                    byNumber.put(e.trainNumber, rec);

                } else {
                    // Later entries only add their id and date and overwrite the route. A merged
                    // record therefore ends with the route of its last entry, while its name,
                    // type, mark and colour come from its first.
                    rec.addIdAndDate(e.trainId, e.date);
                    rec.setRoute(e.route);
                }
            }
            // Also runs when the server sent an empty list, passing an empty list on.
            TrainDao.refreshTable2(newList);
        }
    }

    final class TrainListEntry {
        @SerializedName("VonatID") protected String trainId;
        @SerializedName("Vonatszam") protected String trainNumber;
        @SerializedName("Vonatnev") protected String trainName;
        @SerializedName("Datum") protected Long date;
        @SerializedName("Viszonylat") protected TrainRoute route;
        @SerializedName("ViszonylatJeloles") protected TrainBrand routeMark;
        @SerializedName("Tipus") protected String type;
        @SerializedName("Szin") protected String color;
    }

    class TrainListResponse implements ListProvider {
        @SerializedName("Vonatok") protected List<TrainListEntry> trains;
        @SerializedName("Uzenetek") protected List<TextNotice> messages;

        @Override public List<TextNotice> getItems() {
            return this.messages;
        }
    }

}
