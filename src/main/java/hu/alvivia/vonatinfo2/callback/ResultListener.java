package hu.alvivia.vonatinfo2.callback;

public interface ResultListener {
    void onStart(final String tag);

    /**
     * onError may be called several times for one response, once for each of the 7, 5/6 and 3/4
     * groups that apply.
     */
    void onComplete(final String tag);

    /**
     * Hiba esetén
     *
     * @param type           1: nincs internet | 2: helyi hiba | 3: M üzenet | 4: M 700 üzenet | 5: H hiba | 6: H 460 hiba | 7: R rendszerhiba
     * @param apiRequest     apiRequest
     * @param errorText      mutatott szöveg
     * @param performSuccess sikerült lefutnia
     */
    void onError(final int type, final ApiRequest apiRequest, final String errorText, final boolean performSuccess);
}
