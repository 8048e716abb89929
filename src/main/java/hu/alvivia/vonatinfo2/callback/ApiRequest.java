/*
 * Base for one JSON-over-HTTP POST call. A subclass builds the connection in createConnection
 * using openConnection and writes its body through sendJson or writeBody; RequestManager later
 * hands the raw response to handleResponse. handleResponse parses the response into responseClass,
 * sorts the notice items into error (H), message (M) and system-error (R) buckets, then passes the
 * parsed object to processResponse. RequestManager reads the bucket fields, localError and
 * requestErrorCodes to decide which callbacks fire, and isSuccess and hasResult answer from the
 * same state.
 */
package hu.alvivia.vonatinfo2.callback;

import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.util.JsonUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class ApiRequest {
    /**
     * Texts of H items from the last splitResults. This list and messageList are replaced with new
     * lists on each call, so both stay null until a response is parsed.
     */
    public List<String> errorList;
    public List<String> messageList;
    Integer responseCode;
    /**
     * Newline-joined "(R) text" lines built from R items; a non-empty value counts as a system
     * error for isSuccess and RequestManager.
     */
    String responseErrorTextResults;
    public Object result;
    /**
     * Set by RequestManager for failures outside parsing, such as no network, a session problem or
     * I/O; any non-empty value makes isSuccess false.
     */
    String localError;
    protected String tag;
    /**
     * Target type for parsing; it must implement ListProvider, because handleResponse casts the
     * parsed object to it.
     */
    protected Class responseClass;
    protected com.google.gson.Gson gson;
    /**
     * Read by RequestManager: when true, a local error goes to RequestCallback.onDone instead of
     * ResultListener.onError.
     */
    protected boolean retryable;
    /**
     * Flags derived by refreshErrorCodes, cleared and refilled on each split.
     */
    public HashSet<String> requestErrorCodes = new HashSet<>();
    /**
     * Keys of type plus id, e.g. "H460", looked up by hasResult.
     */
    private LinkedHashSet<String> resultKeys;
    /**
     * Recorded by openConnection; RequestManager checks it for "https" and for endpoint names to
     * decide whether a session check is needed.
     */
    String url;
    /**
     * Shared with the watchdog thread in writeBody so it can close a stalled write; null when no
     * write is in progress.
     */
    OutputStream outputStream = null;

    protected final HttpURLConnection openConnection(final URL url) throws IOException {
        // Must be recorded here, because RequestManager reads url right after createConnection
        // returns.
        this.url = url.toString();

        final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

        // Reading may wait 60 s, matching RequestManager's 60 s watchdog; connecting gives up
        // after 10 s.
        httpURLConnection.setReadTimeout(60000);
        httpURLConnection.setConnectTimeout(10000);

        httpURLConnection.setDoOutput(true);

        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Gzip is accepted, so RequestManager checks the Content-Encoding header to choose between
        // plain and gzip reading.
        httpURLConnection.setRequestProperty("Accept", "gzip");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");

        return httpURLConnection;
    }

    /**
     * Subclasses must override this: handleResponse always calls it after parsing, and this
     * default throws, which RequestManager turns into an error_try_again local error.
     */
    protected void processResponse(final Object responseObject) {
        throw new UnsupportedOperationException("processResponse nincs használatban");
    }

    /**
     * Runs on the background thread with the raw body; a parse failure, a result that is not a
     * ListProvider, or the default processResponse throws to the caller.
     */
    final void handleResponse(final String responseString) {
        if (responseClass != null) {
            // a JSON válasz feldolgozása a responseClass típusú objektumba
            if (gson != null) {
                // A Gson supplied by the subclass takes precedence; otherwise JsonUtils does the
                // parsing.
                result = gson.fromJson(responseString, responseClass);
            } else {
                result = JsonUtils.fromJson(responseString, responseClass);
            }

            // kiszedi a ListProvider elemeket,
            // és szétválogatja hibák, üzenetek és systemError szerint...
            splitResults(((ListProvider) result).getItems());

            processResponse(result);
        } else {
            throw new UnsupportedOperationException("ERROR: responseClass null");
        }
    }

    /**
     * A válasz ListProvider.getItems elemeinek szétválogatása típus szerint (H, M, R)
     * <br>
     * + eltárolja a hibakódokat...
     *
     * @param items a válasz üzenetelemei
     */
    protected final void splitResults(final List<TextNotice> items) {
        // Lists and keys are replaced rather than appended to, so each response starts from empty.
        errorList = new ArrayList<>();
        messageList = new ArrayList<>();
        final StringBuilder stringBufferErrors = new StringBuilder();
        resultKeys = new LinkedHashSet<>();

        if (items != null && items.size() > 0) {
            for (final TextNotice item : items) {
                final String type = item.getType();
                final String text = item.getText();
                // Items without text are skipped entirely, including their keys, so hasResult
                // cannot find them.
                if (text != null) {
                    if ("H".equalsIgnoreCase(type)) {
                        errorList.add(text);
                        // The key is the type as received plus the id: type "H" with id "460"
                        // gives "H460".
                        resultKeys.add(item.getType() + item.getId());
                    } else if ("M".equalsIgnoreCase(type)) {
                        messageList.add(text);
                        resultKeys.add(item.getType() + item.getId());
                    } else if ("R".equalsIgnoreCase(type)) {
                        resultKeys.add(item.getType() + item.getId());

                        // A newline goes only between entries: R items "A" then "B" give "(R)
                        // A\n(R) B".
                        if (stringBufferErrors.length() > 0) {
                            stringBufferErrors.append("\n");
                        }
                        stringBufferErrors.append("(");
                        stringBufferErrors.append(item.getType());
                        stringBufferErrors.append(") ");
                        stringBufferErrors.append(text);
                    }
                }
            }
            // Assigned only when there are items; with a null or empty list the previous value
            // stays.
            responseErrorTextResults = stringBufferErrors.toString();
        }

        // Runs after the buckets are filled, so the flags reflect this response plus any
        // localError already set.
        refreshErrorCodes();
    }

    private void refreshErrorCodes() {
        requestErrorCodes.clear();

        if (hasLocalError()) {
            requestErrorCodes.add("RequestlocalError");
        }

        if (hasErrorList()) {
            requestErrorCodes.add("Requesterror");
        }

        if (hasSystemError()) {
            requestErrorCodes.add("RequestsystemError");
        }

        if (hasMessages()) {
            requestErrorCodes.add("Requestmessage");
        }
    }

    protected final void sendJson(final HttpURLConnection connection, final Object requestObject) {
        final com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.disableHtmlEscaping();

        writeBody(connection, gsonBuilder.create().toJson(requestObject));
    }

    protected final void writeBody(final HttpURLConnection connection, final String requestString) {
        // Any failure is passed on to the caller as an unchecked exception.
        try {
            // 10 másodperc után lezárja a kimenetet, ha az írás elakadna
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);

                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (InterruptedException | IOException ignored) {
                    }
                }
            }).start();

            final OutputStream requestOutputStream;
            // The stream is published to outputStream before writing so the watchdog can reach it.
            requestOutputStream = outputStream = connection.getOutputStream();

            try {
                final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(requestOutputStream, "UTF-8"));
                bufferedWriter.write(requestString);
                bufferedWriter.flush();
                bufferedWriter.close();
            } finally {
                requestOutputStream.close();
                // Cleared so the watchdog leaves a finished write alone.
                outputStream = null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public abstract HttpURLConnection createConnection(final String deviceId, final String localeName) throws IOException;

    public final String getTag() {
        return tag;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    /**
     * result keresése
     *
     * @param type (H, M, R)
     * @param id   (hibaszám)
     * @return true, ha szerepel benne
     */
    public final boolean hasResult(final String type, final String id) {
        // hasResult("H", "460") matches only an item of type "H" with id "460"; it returns false
        // before any response has been split.
        return resultKeys != null && resultKeys.contains(type + id);
    }

    private boolean hasMessages() {
        return messageList != null && messageList.size() > 0;
    }

    private boolean hasLocalError() {
        return null != localError && !"".equals(localError);
    }

    private boolean hasErrorList() {
        return null != errorList && errorList.size() > 0;
    }

    private boolean hasSystemError() {
        return responseErrorTextResults != null && !"".equals(responseErrorTextResults);
    }

    /**
     * Nem volt hibajelzés
     *
     * @return true, ha nem volt H, vagy R üzenet, sem belső hiba
     */
    public final boolean isSuccess() {
        // M messages do not count; only a local error, an H error or an R system error makes this
        // false.
        return !hasLocalError() && !hasErrorList() && !hasSystemError();
    }
}
