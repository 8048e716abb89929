/*
 * Runs ApiRequest calls off the main thread and reports their outcome. An AsyncTask opens the
 * request's connection and applies a session check to https endpoints. It then reads the plain or
 * gzip body, stores it with setTag and parses it with handleResponse. Back on the main thread,
 * onPostExecute maps the result onto the shared RequestCallback and ResultListener. The single
 * instance's callback and listener serve every request.
 */
package hu.alvivia.vonatinfo2.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.request.BasicDataRequest;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class RequestManager {
    private static RequestManager instance;

    public RequestCallback callback;
    public ResultListener listener;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (null == instance) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * onStart fires only when a task actually starts, pairing with onComplete in onPostExecute;
     * with no network, no task runs and the failure is reported at once.
     */
    public final void execute(final ApiRequest apiRequest, final String tag) {
        if (isNetworkAvailable()) {
            final HttpClientBackgroundTask task = new HttpClientBackgroundTask();

            if (listener != null) {
                listener.onStart(tag);
            }

            task.execute(new RequestJob(apiRequest, tag));
        } else {
            if (callback != null) {
                // onResult is called before localError is set, so the callback sees the request
                // without the error text; the listener then gets type 1.
                callback.onResult(apiRequest, false);
            }

            final String errorText = VonatInfo.getAppContext().getString(R.string.no_internet_connection);

            apiRequest.localError = errorText;

            if (listener != null) {
                listener.onError(1, apiRequest, errorText, false);
            }
        }
    }

    /**
     * A missing ConnectivityManager, no active network, or a network that is not connected all
     * count as offline.
     */
    public static boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) VonatInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return false;
        }
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    static boolean hasMessages(final ApiRequest apiRequest) {
        return apiRequest.messageList != null && apiRequest.messageList.size() > 0;
    }

    static boolean hasErrors(final ApiRequest apiRequest) {
        return apiRequest.errorList != null && apiRequest.errorList.size() > 0;
    }

    static boolean hasSystemError(final ApiRequest apiRequest) {
        return apiRequest.responseErrorTextResults != null && apiRequest.responseErrorTextResults.length() > 0;
    }

    @SuppressLint("StaticFieldLeak")
    final class HttpClientBackgroundTask extends AsyncTask<RequestJob, Integer, Boolean> {
        /**
         * Shared with timeoutThread, which closes them if the request is still running after 60 s.
         */
        private HttpURLConnection connection = null;
        private InputStream inputStream = null;
        private ApiRequest request = null;
        /**
         * -1 means no local failure; any other value is a string resource id whose text becomes
         * request.localError.
         */
        private int errorCode = -1;
        /**
         * The job tag passed to onComplete; this is separate from the response body, which perform
         * stores via setTag.
         */
        private String tag = "";
        private String debugException = "";
        private String debugTrace = "";
        // 60 másodperc után lezárja a kapcsolatot
        private Thread timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(60000L);
                } catch (InterruptedException ignored) {
                }

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        @Override
        protected Boolean doInBackground(final RequestJob... params) {
            return perform(params);
        }

        private Boolean perform(final RequestJob... params) {
            boolean success = false;

            request = params[0].request;
            tag = params[0].tag;

            // If createConnection fails, nothing is sent and onPostExecute reports the
            // https_exception text.
            if (!openConnection()) {
                return false;
            }

            boolean connected = true;

            // A URL containing "https" needs a valid session unless it contains one of the four
            // listed endpoint names. With no session the text is please_login, and with an invalid
            // one it is login_again.
            if (request.url.contains("https")) {
                boolean validate = request.url.contains("Bejelentkezes")
                        || request.url.contains("GetFelhasznaloAdat")
                        || request.url.contains("Regisztracio")
                        || request.url.contains("GetUjJelszo");

                if (!validate) {
                    if (!SessionManager.hasValidSession()) {
                        errorCode = R.string.please_login;
                        connected = false;
                    } else {
                        if (!SessionManager.isSessionValid()) {
                            errorCode = R.string.login_again;
                            connected = false;
                        }
                    }
                }
            }

            if (connected) {
                // This local variable holds the response body and shadows the tag field; it stays
                // null if reading fails, which skips parsing below.
                String tag = null;
                try {
                    timeoutThread.start();

                    connection.connect();

                    // getInputStream throws for HTTP error statuses, which lands in the catch as
                    // error_try_again.
                    request.responseCode = connection.getResponseCode();
                    inputStream = connection.getInputStream();

                    // Plain bodies get "\n" after each line, so lines "a" and "b" give "a\nb\n";
                    // gzip bodies go through ResponseUtils.readGzip, which drops line breaks.
                    if (!"gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                        final BufferedReader bffr = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        String line;
                        final StringBuilder respnse = new StringBuilder();

                        while ((line = bffr.readLine()) != null) {
                            respnse.append(line).append("\n");
                        }
                        bffr.close();
                        tag = respnse.toString();
                    } else {
                        tag = ResponseUtils.readGzip(inputStream);
                    }

                    request.setTag(tag);

                    success = true;
                } catch (Exception e) {
                    errorCode = R.string.error_try_again;

                    // Certificate and handshake failures are matched by class name and get the
                    // more specific https_exception text.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLPeerUnverifiedException")
                            || e.getClass().getName().equals("javax.net.ssl.SSLHandshakeException")) {
                        errorCode = R.string.https_exception;
                    }

                    if (VonatInfo.debugMode) {
                        debugException = "\n\n----- DEBUG -----\n\n" + e.toString();
                    }
                } finally {
                    buildDebugTrace(tag);
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Parsing happens after the connection is closed. A parse or processResponse
                // failure sets errorCode while success stays true, so onPostExecute takes the
                // local-error path.
                if (tag != null) {
                    try {
                        request.handleResponse(tag);
                    } catch (Exception e) {
                        errorCode = R.string.error_try_again;
                    }
                }
            }

            return success;
        }

        private boolean openConnection() {
            try {
                connection = request.createConnection(DeviceIdUtil.getDeviceId(), VonatInfo.getLanguage2());
                return true;
            } catch (final Exception e) {
                Logger.logException("HttpClientBackgroundTask request.createConnection", e);
                errorCode = R.string.https_exception;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean performSuccess) {

            if (listener != null) {
                listener.onComplete(this.tag);
            }

            // A local error takes precedence: parsed notices are ignored and onResult is not
            // called.
            if (errorCode != -1) {
                // helyi hiba
                final String localErrorMessage = VonatInfo.getAppContext().getString(errorCode) + debugException + debugTrace;
                request.localError = localErrorMessage;

                // Retryable requests drop their error flags and go to onDone instead of onError.
                if (request.retryable) {
                    request.requestErrorCodes.clear();
                    if (callback != null) {
                        callback.onDone(request, performSuccess);
                    }
                } else if (listener != null) {
                    listener.onError(2, request, localErrorMessage, performSuccess);
                }
            } else {
                if (callback != null) {
                    callback.onResult(request, performSuccess);
                }

                // 3-7 hibatípusok jelzése...
                final ApiRequest currentRequest = request;
                final boolean success = performSuccess;
                final RequestManager requestManager = RequestManager.this;

                // The checks below are independent, so one response can fire several onError
                // calls; for example, an R item plus an H item give type 7 and then type 5.
                if (hasSystemError(currentRequest)) {
                    final String t = VonatInfo.getAppContext().getString(R.string.error_try_again)
                            + "....";

                    if (requestManager.listener != null) {
                        requestManager.listener.onError(7, currentRequest, t, success);
                    }
                }

                if (hasErrors(currentRequest)) {
                    // Only a BasicDataRequest carrying H 460 becomes type 6; M 700 below likewise
                    // becomes type 4, and everything else is type 5 or 3.
                    if (currentRequest instanceof BasicDataRequest && currentRequest.hasResult("H", "460")) {
                        if (requestManager.listener != null) {
                            requestManager.listener.onError(6, currentRequest, "", success);
                        }
                    } else if (requestManager.listener != null) {
                        requestManager.listener.onError(5, currentRequest, "", success);
                    }
                }

                if (hasMessages(currentRequest)) {
                    if (currentRequest instanceof BasicDataRequest && currentRequest.hasResult("M", "700")) {
                        if (requestManager.listener != null) {
                            requestManager.listener.onError(4, currentRequest, "", success);
                        }
                    } else if (requestManager.listener != null) {
                        requestManager.listener.onError(3, currentRequest, "", success);
                    }
                }

                boolean hasError = hasMessages(currentRequest)
                        || hasErrors(currentRequest)
                        || hasSystemError(currentRequest);

                // onDone fires only when the response carried no M, H or R text; a message alone
                // is enough to suppress it.
                if (!hasError) {
                    if (callback != null) {
                        callback.onDone(request, performSuccess);
                    }
                }
            }
        }

        /**
         * Only in debug mode and only when a body was read; the truncated text is appended to the
         * local error message.
         */
        private void buildDebugTrace(final String tag) {
            if (tag != null && VonatInfo.debugMode) {
                debugTrace = "\n\n----- DEBUG -----\n\n" + ResponseUtils.truncate(tag);
            }
        }
    }

    /**
     * Bundles the request with its tag so both pass through AsyncTask's single varargs parameter;
     * perform uses only the first job.
     */
    public static final class RequestJob {
        ApiRequest request;
        String tag;

        RequestJob(final ApiRequest request, final String tag) {
            this.request = request;
            this.tag = tag;
        }
    }
}
