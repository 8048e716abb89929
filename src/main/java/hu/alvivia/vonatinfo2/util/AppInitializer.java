package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.ErrorListener;

/** Start-up setup run by VonatInfo.initialize(): database errors go to the log. */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init() {
        DatabaseHelper.getInstance().errorListener = new ErrorListener() {
            @Override
            public void onException(String exceptionType, Throwable e) {
                // DatabaseHelper reports an unsynchronized call without an exception.
                if (e == null) {
                    Logger.logDebug(exceptionType, "");
                } else {
                    Logger.logException(exceptionType, e);
                }
            }

            @Override
            public void onError(String errorType, Throwable error) {
                Logger.logException(errorType, error);
            }
        };
    }
}
