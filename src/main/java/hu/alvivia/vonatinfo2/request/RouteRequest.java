package hu.alvivia.vonatinfo2.request;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Egy vonat útvonalának lekérdezése a térképen történő megjelenítéshez.
 * A lekérdezés a vonatazonosító vagy a szakaszok alapján történik.
 */
public final class RouteRequest extends ApiRequest {
    public List<PolylineOptions> lines;
    private static final String url = VonatInfo.serverUrl + "GetVonal";

    public LatLngBounds bounds;
    public String trainId; // vagy ez, vagy sectionsJson
    public String sectionsJson; // vagy ez, vagy trainId

    public RouteRequest() {
        responseClass = RouteResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));

        String paramSection;
        // When both are set, sectionsJson wins. sectionsJson goes in without quotes, so it must
        // already be a valid JSON value.
        if (sectionsJson != null)
            paramSection = "{ \"Szakaszok\":" + sectionsJson + ", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}";
        else
            paramSection = "{ \"VonatID\":\"" + trainId + "\", \"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"}";

        writeBody(urlConnection, paramSection);

        return urlConnection;
    }

    @Override
    public final void processResponse(Object routeResponse) {
        RouteResponse response = (RouteResponse) routeResponse;
        if (response != null && response.lines != null) {
            // Bounds are worked out only for section queries; a trainId query leaves bounds as it
            // was.
            boolean autoZoom = sectionsJson != null;

            LatLngBounds.Builder boundsBuilder = null;

            if (autoZoom)
                boundsBuilder = new LatLngBounds.Builder();

            lines = new ArrayList<>();

            for (RouteLine line : response.lines) {
                if (line.points != null && line.points.size() > 0) {
                    PolylineOptions poly = new PolylineOptions();
                    // Color.parseColor throws for a colour string it cannot read, and nothing here
                    // catches it.
                    poly.color(Color.parseColor(line.colour));
                    for (Coordinate point : line.points) {
                        LatLng latLng = new LatLng(point.lat, point.lon);
                        poly.add(latLng);
                        if (autoZoom) {
                            // a befoglaló téglalap bővítése a ponttal (a hosszúsági tartomány
                            // átnyúlhat a 180. hosszúsági körön)
                            boundsBuilder.include(latLng);
                        }
                    }
                    lines.add(poly);
                }
            }

            if (autoZoom && !lines.isEmpty()) {
                // If no line had points, for example an empty Vonalak list, bounds is left as it
                // was.
                bounds = boundsBuilder.build();
            }
        }
    }

    class RouteResponse implements ListProvider {
        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @SerializedName("Vonalak")
        private List<RouteLine> lines;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }

    }

    final class RouteLine {
        @SerializedName("Szin")
        protected String colour;
        @SerializedName("Pontok")
        protected List<Coordinate> points;
    }

    final class Coordinate {
        @SerializedName("Lon")
        protected Double lon;

        @SerializedName("Lat")
        protected Double lat;

    }
}
