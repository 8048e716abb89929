/*
 * Receives database failure reports as a text label plus an optional throwable.
 */
package hu.alvivia.vonatinfo2.database;

public interface ErrorListener {
    public void onException(String exceptionType, Throwable e);
    public void onError(String errorType, Throwable error);
}
