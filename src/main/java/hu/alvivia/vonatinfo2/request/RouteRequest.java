package hu.alvivia.vonatinfo2.request;

import android.graphics.Color;

import com.google.android.gms.common.internal.Preconditions;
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
    private static final String url = VonatInfo.infoServiceUrl + "GetVonal";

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
        // When both are set, sectionsJson wins. sectionsJson and uaid go in without quotes, so
        // each must already be a valid JSON value.
        if (sectionsJson != null)
            paramSection = "{ \"Szakaszok\":" + sectionsJson + ", \"Nyelv\":\"" + language + "\",\"UAID\":" + uaid + "}";
        else
            paramSection = "{ \"VonatID\":\"" + trainId + "\", \"Nyelv\":\"" + language + "\",\"UAID\":" + uaid + "}";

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
                    poly.b_3 = Color.parseColor(line.colour);
                    for (Coordinate point : line.points) {
                        LatLng latLng = new LatLng(point.lat, point.lon);
                        poly.add(latLng);
                        // The continue statements below skip only the rest of this point's bounds
                        // update. Code added after this block inside the loop would be skipped
                        // too.
                        if (autoZoom) {
                            // a befoglaló téglalap bővítése a ponttal
                            boundsBuilder.a = Math.min(boundsBuilder.a, latLng.latitude);
                            boundsBuilder.b = Math.max(boundsBuilder.b, latLng.latitude);
                            double longitude = latLng.longitude;
                            // NaN in c means no longitude was taken yet. The first point sets c
                            // here and then d below, giving a one-point range.
                            if (Double.isNaN(boundsBuilder.c)) {
                                boundsBuilder.c = longitude;
                            } else {
                                // a hosszúsági tartomány átnyúlhat a 180. hosszúsági körön
                                boolean contained = boundsBuilder.c <= boundsBuilder.d
                                        ? boundsBuilder.c <= longitude && longitude <= boundsBuilder.d
                                        : boundsBuilder.c <= longitude || longitude <= boundsBuilder.d;
                                // For example, c = 170 and d = -170 hold a range crossing the
                                // 180th meridian, so 175 counts as contained while 0 does not.
                                if (contained)
                                    continue;
                                // When the LatLngBounds.a value is strictly smaller, c moves to
                                // this longitude. Otherwise, ties included, d does.
                                if (LatLngBounds.a(boundsBuilder.c, longitude) < LatLngBounds.b(boundsBuilder.d, longitude)) {
                                    boundsBuilder.c = longitude;
                                    continue;
                                }
                            }
                            boundsBuilder.d = longitude;
                        }
                    }
                    lines.add(poly);
                }
            }

            if (autoZoom) {
                // If no line had points, for example an empty Vonalak list, this throws
                // IllegalStateException instead of setting bounds.
                Preconditions.checkState(!Double.isNaN(boundsBuilder.c), "no included points");
                bounds = new LatLngBounds(new LatLng(boundsBuilder.a, boundsBuilder.c), new LatLng(boundsBuilder.b, boundsBuilder.d));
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
