package hu.alvivia.vonatinfo2.database;

public interface ErrorListener {
    /**
     * e may be null, since DatabaseHelper reports unsynchronized calls without an exception.
     */
    public void onException(String exceptionType, Exception e);
    public void onError(String errorType, Error error);
}
