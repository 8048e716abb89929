/*
 * Holds a latitude or longitude as a long scaled by 10^8. A Gson deserializer parses it from a
 * string that may use a decimal comma, and toString prints it with eight decimals.
 */
package hu.alvivia.vonatinfo2.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GeoCoordinate {

    public Long value;

    public GeoCoordinate(Long value) {
        this.value = value;
    }

    private GeoCoordinate(String value) {
        this.value = (value == null || "".equals(value)) ? null
                : Double.valueOf(Double.valueOf(value.replace(',', '.')) * 100000000).longValue();
    }

    public static JsonDeserializer<GeoCoordinate> createTypeAdapter() {
        return new JsonDeserializer<GeoCoordinate>() {
            @Override
            public GeoCoordinate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                if(json == null) return null;

                return new GeoCoordinate(json.getAsString());
            }

        };
    }

    @Override
    public String toString() {
        // Divides the stored long back by 10^8. Formatting uses the default locale, so the decimal
        // separator follows the device.
        return value != null ? String.format("%.8f", (double) value / 100000000) : null;
    }
}
