/*
 * Shows a payment page in a WebView, loading a URL passed in the launching intent. Once a page
 * whose URL contains "vimpaysuccess" finishes loading, it blanks the view and polls the payment
 * status through RequestManager on a Timer. The polling state (checkCount, checkReady, pollTimer)
 * is shared between the timer callback and onDestroy, which cancels the timer. The WebViewClient
 * also rejects pages with SSL errors. It answers HTTP authentication challenges with stored
 * credentials only for the host of the launch URL.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.PaymentStatusRequest;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.model.PaymentCancelRequest;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

public class NmfrActivity extends BaseActivity implements RequestCallback {
	private static final String TAG = "NmfrActivity";
	public static final String URL_EXTRA = ".url_" + TAG;
	public static final String TRANZAZON_EXTRA = ".tranzazon_" + TAG;
	WebView webView;
	PaymentCancelRequest paymentData;
	String tranzazon;
	int checkCount;
	/**
	 * Polling gives up once checkCount exceeds this value. pollIntervalSeconds sets the timer
	 * period in seconds.
	 */
	int maxChecks = 5;
	int pollIntervalSeconds = 3;
	/**
	 * Lets only one status request be in flight at a time. The timer callback clears it when it
	 * sends a request, and another request goes out only after it is set true again.
	 */
	boolean checkReady = true;
	Timer pollTimer;
    
    @Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
      
        setContentView(R.layout.activity_otp);
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                if (url.contains("vimpaysuccess")) {
                	// The payload is built once and reused by every poll. It reads tranzazon,
                	// which onCreate sets before the first page load starts.
                	paymentData = new PaymentCancelRequest();
        		    paymentData.setUserId(VonatInfo.getSessionToken());
        	        paymentData.setToken(SessionManager.getToken());
        	        paymentData.setUaId(DeviceIdUtil.getDeviceId());
        	        paymentData.setPaymentMode("MobilPayment");
        	        paymentData.setLanguage(VonatInfo.getLanguage2());
        	        paymentData.setTransactionId(tranzazon);
                	webView.loadUrl("about:blank");
                	// Poll the payment status until the retry limit is exceeded
                	final Handler handler = new Handler();
                	// The Handler is created here on the UI thread, where WebViewClient callbacks
                	// run. The posted Runnable therefore touches fields and shows dialogs on that
                	// thread, while the Timer ticks on its own background thread.
                	pollTimer = new Timer();
                	// The first tick runs with no delay, then one runs every pollIntervalSeconds *
                	// 1000 ms, which is 3000 ms with the defaults.
                	pollTimer.schedule(new TimerTask() {
            			@Override
            			public void run() {
            				handler.post(new Runnable() {
            					@Override
            					public void run() {
            						// The limit is checked before sending. Once checkCount passes
            						// maxChecks, the next tick cancels the timer and shows the
            						// failure dialog instead of sending.
            						if (checkCount > maxChecks) {
            							pollTimer.cancel();
            							DialogHelper.showIconDialog(null, getString(R.string.payment), getString(R.string.payment_failed), NmfrActivity.this);
            						} else if (checkReady) {
            							checkReady = false;
            							PaymentStatusRequest statusRequest = new PaymentStatusRequest(paymentData);
            					    	RequestManager.getInstance().execute(statusRequest, getString(R.string.checking_payment));
            					    	checkCount++;
            						}
            					}
            				});
            			}
            		}, 0, pollIntervalSeconds * 1000);
                }
            }
			@Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load over the failing certificate instead of proceeding,
                // and the user is then shown an error dialog.
                handler.cancel();
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.nmfr_ssl_error), NmfrActivity.this);
            }
			@Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            	// Backslashes are stripped as in onCreate, so an escaped value such as
            	// https:\/\/host\/pay parses to the host "host". Credentials go only to that host,
            	// compared case-insensitively; any other challenge is cancelled.
            	String expectedHost = Uri.parse(getIntent().getStringExtra(URL_EXTRA).replace("\\", "")).getHost();
            	if (expectedHost != null && expectedHost.equalsIgnoreCase(host)) {
            		handler.proceed(getString(R.string.nmfr_websrv_user), getString(R.string.nmfr_websrv_pass));
            	} else {
            		handler.cancel();
            	}
            }
        });
        // This is read before loadUrl so the transaction id is already set when any page finishes
        // loading.
        tranzazon = getIntent().getStringExtra(TRANZAZON_EXTRA);
        String loadUrl = getIntent().getStringExtra(URL_EXTRA).replace("\\", "");
        webView.loadUrl(loadUrl);
    }
	
	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps its ticks from sending status requests or showing dialogs
		// after the activity is destroyed.
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public final void onResult(ApiRequest result, boolean hasAccess) {
		
	}
}
