/*
 * Thin wrappers around a new default Gson for each call, so no custom adapters such as
 * GeoCoordinate's are registered here. copyObject makes a deep copy by serializing to JSON and
 * reading back, so only what Gson serializes carries over.
 */
package hu.alvivia.vonatinfo2.util;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class JsonUtils {

    public static String toJson(final Object object) {
        return new Gson().toJson(object);
    }

    /**
     * A null json string gives null without calling Gson.
     */
    public static <T> T fromJson(final String json, final Class<T> classOfT) {
        if (json == null) {
            return null;
        }

        final Object object = new Gson().fromJson(json, (Type) classOfT);
        // Primitives.wrap lets a primitive class such as int.class cast the boxed result Gson
        // returns.
        return Primitives.wrap(classOfT).cast(object);
    }

    public static <T> T fromJsonType(final String json, final Type typeOfT) {
        if (json == null) {
            return null;
        }

        return new Gson().fromJson(json, typeOfT);
    }

    private static String toJsonInternal(final Object object) {
        return new Gson().toJson(object);
    }

    private static Object fromJsonLikeObject(final String json, final Object likeObject) {
        return new Gson().fromJson(json, likeObject.getClass());
    }

    /**
     * The copy has the argument's runtime class, taken from getClass in fromJsonLikeObject.
     */
    public static Object copyObject(final Object object) {
        return fromJsonLikeObject(toJsonInternal(object), object);
    }
}
