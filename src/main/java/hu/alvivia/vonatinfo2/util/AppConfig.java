/*
 * Static settings shared across the whole process; each field stays null or false until something
 * assigns it.
 */
package hu.alvivia.vonatinfo2.util;

public final class AppConfig {
    public static String apiUrl;
    public static String apiKey;
    public static String appToken;
    public static boolean debugMode;
}
