package hu.alvivia.vonatinfo2.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;

/**
 * What the map tests set and read around the app: the stand-in's time of day, the device's
 * location fix, and what the (drawing-less) map stand-in holds and how a finger on it acts.
 */
final class MapWorld {

    static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");

    private MapWorld() {
    }

    /** Starts the app and opens the drawer's "Travel" group on the main screen. */
    static void openTravelMenu(AppHost host) {
        openMainScreen(host);
        host.home();
        host.tap("Travel");
    }

    /**
     * Starts the app onto the main screen, past the first start's HÉV introduction and the
     * server's notice (shown while the app hasn't stored it yet).
     */
    static void openMainScreen(AppHost host) {
        host.start();
        host.tap("OK");
        if (host.dialog() != null) {
            host.tap("OK");
        }
    }

    /** The stand-in server's clock stands at this time of today (Budapest). */
    static void clockAt(int hour, int minute, int second) {
        StandInApp.server.data.clock = Clock.fixed(
                ZonedDateTime.of(LocalDate.now(BUDAPEST), LocalTime.of(hour, minute, second), BUDAPEST).toInstant(), BUDAPEST);
    }

    static void realClock() {
        StandInApp.server.data.clock = Clock.system(BUDAPEST);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** GPS on, with this last fix (20 m accuracy). */
    static void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The map of the map screen on top. */
    static GoogleMap map(AppHost host) {
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        host.settle();
        return map[0];
    }

    static List<Marker> markers(GoogleMap map) {
        return new ArrayList<>(ReflectionHelpers.<List<Marker>>getField(map, "markers"));
    }

    static Marker markerAt(GoogleMap map, double lat, double lon) {
        for (Marker marker : markers(map)) {
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lon) < 1e-6) {
                return marker;
            }
        }
        throw new AssertionError("No marker at " + lat + "," + lon);
    }

    /** The points of the lines drawn in this colour. */
    static List<List<LatLng>> lines(GoogleMap map, int color) {
        List<List<LatLng>> found = new ArrayList<>();
        for (Polyline line : ReflectionHelpers.<List<Polyline>>getField(map, "polylines")) {
            if (ReflectionHelpers.<Integer>getField(line, "color") == color) {
                found.add(ReflectionHelpers.getField(line, "points"));
            }
        }
        return found;
    }

    /** A finger on the marker: the map hands it to its marker-click listener. */
    static void tap(AppHost host, GoogleMap map, Marker marker) {
        ReflectionHelpers.<GoogleMap.OnMarkerClickListener>getField(map, "markerClickListener").onMarkerClick(marker);
        host.settle();
    }

    /** A finger on the map away from any marker. */
    static void tap(AppHost host, GoogleMap map, LatLng point) {
        ReflectionHelpers.<GoogleMap.OnMapClickListener>getField(map, "mapClickListener").onMapClick(point);
        host.settle();
    }

    /** The positions ("lat,lon") of the markers on the map. */
    static Set<String> markerPositions(GoogleMap map) {
        Set<String> positions = new TreeSet<>();
        for (Marker marker : markers(map)) {
            positions.add(position(marker.getPosition().latitude, marker.getPosition().longitude));
        }
        return positions;
    }

    /** The positions ("lat,lon") of the trains the stand-in server reports running now. */
    static Set<String> runningTrainPositions() {
        Set<String> positions = new TreeSet<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StandInApp.server.baseUrl()
                    + "VIM/PR/MobileService.svc/GetVonatok").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write("{\"Nyelv\":\"en\"}".getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : answer.getAsJsonArray("Vonatok")) {
                    JsonObject train = e.getAsJsonObject();
                    positions.add(position(train.get("GpsLat").getAsDouble(), train.get("GpsLon").getAsDouble()));
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return positions;
    }

    private static String position(double lat, double lon) {
        return String.format(Locale.ROOT, "%.6f,%.6f", lat, lon);
    }

    /** The texts of each row of the list (in list order), a row's texts joined by " | ". */
    static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i), new StringBuilder()).toString());
        }
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
