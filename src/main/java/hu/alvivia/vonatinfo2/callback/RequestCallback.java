package hu.alvivia.vonatinfo2.callback;

public interface RequestCallback {
    void onFailure(final ApiRequest apiRequest, final String errorCode);

    /**
     * Called before onError on a completed request, and with false when offline.
     */
    void onResult(final ApiRequest apiRequest, final boolean performSuccess);

    /**
     * Hibaüzenetek nélküli válasz, vagy újrapróbálható helyi hiba esetén
     */
    void onDone(final ApiRequest apiRequest, final boolean performSuccess);
}
