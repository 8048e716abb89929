/*
 * Runs a bank-card payment inside a WebView. onCreate builds a gateway URL from the logged-in
 * user's registration data with a CRC32 hash, loads it under a progress dialog and a countdown
 * timer, and registers this activity as the static PaymentPoller callback. A WebViewClient watches
 * page loads and errors: a backref URL with RC 000 or 001, or a main-frame load error on a backref
 * page, starts PaymentPoller with a PaymentCancelRequest, while other backref, timeout and
 * URL-creation outcomes go through onLink to a dialog. Most dialogs and timer ticks lead to
 * restartPayment, which hides progress, stops the timer and poller, then asks PaymentPoller to
 * check the order held in orderRef.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.callback.UriCallback;
import hu.alvivia.vonatinfo2.request.SalesClosureRequest;
import hu.alvivia.vonatinfo2.model.PaymentCancelRequest;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class OTPActivity extends BaseActivity implements RequestCallback, UriCallback
{
  private static final String TAG = OTPActivity.class.getSimpleName();

  /**
   * Intent extra keys are built from the class's simple name with a leading dot. EXTRA_PRICE and
   * EXTRA_ONE_CLICK are read in onCreate; EXTRA_EXTERNAL_PERSON is not read anywhere in this
   * class.
   */
  public static final String
      EXTRA_EXTERNAL_PERSON   = "." + "kulsoegyedi_" + TAG;
  public static final String
      EXTRA_PRICE           = "." + "price_" + TAG;

  public static final String
      EXTRA_ONE_CLICK           = "." + "oneclick_" + TAG;

  /**
   * Settings for the CountDownTimer created in onCreate. They are public, static and mutable, so a
   * change affects every activity created afterwards. With these values the timer runs for 3361000
   * ms and ticks every 60000 ms.
   */
  public static long tickIntervalMs = 60000;
  public static long timeoutMs      = 3361000;

  /**
   * Built only when a backref page is reached, either after a load error or after the user
   * confirms a successful card check, and then handed to PaymentPoller.startPolling.
   */
  PaymentCancelRequest paymentRequest;
  private String     oneClickFlag;

  WebView webView;
  private CountDownTimer        timer;
  private       String price;
  /**
   * Copied from VonatInfo.transactionId in onCreate before any branch clears that shared field.
   * This keeps the URL, the hash and later status checks on the same order.
   */
  String orderRef;
  ProgressDialog      progressDialog;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The callback is registered before anything else, so poll results and onLink calls reach this
    // instance. onDestroy removes the registration only if it still points here.
    PaymentPoller.setCallback(this);

    if (!VonatInfo.isLoggedIn())
    {
      // Execution continues after this call. buildPaymentUrl returns an empty string when no
      // registration data is found for the session token, and that case goes to onLink as
      // URL_CREATE_ERROR.
      ensureLoggedIn();
    }


    setContentView(R.layout.activity_otp);
    setTitle(R.string.activity_otp_title);

    setupActionBar();


    orderRef = VonatInfo.transactionId;

    price = getIntent().getStringExtra(EXTRA_PRICE);
    oneClickFlag = getIntent().getStringExtra(EXTRA_ONE_CLICK);

    // Non-cancelable spinner shared by the start-up, payment-check and polling steps. hideProgress
    // dismisses it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    // The URL is built before the WebViewClient is set up because the empty-string check below
    // decides whether the page is loaded at all.
    final String url = buildPaymentUrl();
    webView = findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setUseWideViewPort(true);

    webView.setWebViewClient(
        new WebViewClient()
        {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon)
          {
            super.onPageStarted(view, url, favicon);
          }

          @Override
          public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse)
          {
            // Subresource failures such as images or scripts are ignored. Only a failed top-level
            // page stops the timer and falls back to a payment status check.
            if (!request.isForMainFrame())
              return;
            stopTimer();
            restartPayment();
          }

          @Override
          public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
          {
            if (!request.isForMainFrame())
              return;
            stopTimer();


            // A load error on the gateway's backref page is not treated as a payment failure. The
            // payment reference is taken from the page's payrefno parameter and the order is
            // polled for its result.
            if (webView.getUrl().contains("simplepayBackref"))
            {
              Uri uri = Uri.parse(OTPActivity.this.webView.getUrl());
              String payRefNo = uri.getQueryParameter("payrefno");


              paymentRequest = new PaymentCancelRequest();
              paymentRequest.setUserId(VonatInfo.getSessionToken());
              paymentRequest.setToken(SessionManager.getToken());
              paymentRequest.setUaId(DeviceIdUtil.getDeviceId());
              paymentRequest.setPaymentMode("Kartya");
              paymentRequest.setLanguage(VonatInfo.getLanguage2());
              paymentRequest.setExternalId(payRefNo);
              paymentRequest.setTransactionId(orderRef);


              progressDialog.setMessage(VonatInfo.getAppContext().getString(R.string.checking_payment));

              // The progress dialog appears only while the window's root view is on screen, but
              // polling starts either way.
              if (getWindow().getDecorView().getRootView().isShown())
                progressDialog.show();
              PaymentPoller.startPolling(uri, paymentRequest, false);
              return;
            }


            // Any other main-frame error shows a retry dialog. Only the positive button leads to a
            // payment status check through restartPayment.
            DialogHelper.showTwoButtonResDialog(OTPActivity.this,
                                                R.string.info,
                                                R.string.error_try_again,
                                                R.string.button_ok,
                                                new DialogInterface.OnClickListener()
                                                {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which)
                                                  {
                                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                                    {
                                                      restartPayment();
                                                    }
                                                  }
                                                });
          }

          @Override
          public void onPageFinished(WebView webView, String url)
          {
            super.onPageFinished(webView, url);

            if (url.contains("simplepayBackref"))
            {
              final Uri uri = Uri.parse(url);
              String rc = uri.getQueryParameter("RC");

              // RC 000 and 001 mean the card check succeeded
              if (rc != null && (rc.equals("000") || rc.equals("001")))
              {
                // The shared transaction id is cleared and the WebView blanked before the dialog
                // appears, so this page cannot be handled again. The order reference for polling
                // comes from the orderRef field.
                VonatInfo.transactionId = "";
                OTPActivity.this.webView.loadUrl("about:blank");

                // The gateway's date parameter is read with a dash pattern. If it is missing or
                // cannot be parsed, the current time is used, and it is then shown with the dotted
                // pattern set below. formatDate applies the same conversion in the onLink path.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                try
                {
                  if (uri.getQueryParameter("date") != null)
                    date = formatter.parse(uri.getQueryParameter("date"));
                }
                catch (ParseException e)
                {
                  /* ignored */
                }

                formatter.applyPattern("yyyy.MM.dd. HH:mm:ss");


                String me = getString(R.string.bankcard_checking_successful) + "\n\n" +
                            getString(R.string.simplepay_reference_number) + ": " + uri.getQueryParameter("payrefno") + "\n" +
                            getString(R.string.order_id) + ": " + uri.getQueryParameter("order_ref") + "\n" +
                            getString(R.string.date) + ": " + formatter.format(date);

                final String payRefNo = uri.getQueryParameter("payrefno");

                DialogHelper.showMixedDialog(OTPActivity.this,
                                             R.string.info,
                                             me,
                                             R.string.button_ok,
                                             new DialogInterface.OnClickListener()
                                             {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which)
                                               {
                                                 if (which == DialogInterface.BUTTON_POSITIVE)
                                                 {
                                                   // The request is built only after the user presses
                                                   // OK on the success dialog. Polling therefore starts
                                                   // after the user acknowledges the result, not when
                                                   // the page finishes loading.
                                                   paymentRequest = new PaymentCancelRequest();
                                                   paymentRequest.setUserId(VonatInfo.getSessionToken());
                                                   paymentRequest.setToken(SessionManager.getToken());
                                                   paymentRequest.setUaId(DeviceIdUtil.getDeviceId());
                                                   paymentRequest.setPaymentMode("Kartya");
                                                   paymentRequest.setLanguage(VonatInfo.getLanguage2());
                                                   paymentRequest.setExternalId(payRefNo);
                                                   paymentRequest.setTransactionId(orderRef);


                                                   progressDialog.setMessage(VonatInfo.getAppContext().getString(R.string.checking_payment));
                                                   progressDialog.show();
                                                   PaymentPoller.startPolling(uri, paymentRequest, false);
                                                 }
                                               }
                                             });
              }
              else
              {
                // A backref with any other RC, or none, is reported as a failed transaction.
                onLink(uri, "BACKREF");
              }
            }
            else if (url.contains("simplepayTimeout"))
            {
              onLink(Uri.parse(url), "TIMEOUT");
            }

            // Once any gateway page has loaded, the start-up spinner and the start timer are no
            // longer needed. stopTimer also cancels PaymentPoller, which is why polling in the
            // success branch is started later from the dialog.
            if (url.contains("simplepay.hu"))
            {
              hideProgress();
              stopTimer();
            }
          }
        });

    // An empty URL means no registration data was found. No timer is started then, so stopTimer
    // and onDestroy must allow timer to be null.
    if (!url.equals(""))
    {
      timer = new CountDownTimer(timeoutMs, tickIntervalMs)
      {
        @Override
        public void onTick(long millisUntilFinished)
        {
          // The tick delivered at start, with about 3361000 ms left, fails this check against
          // 3301000. Once less than that remains, which is about one interval later if no gateway
          // page has finished loading, restartPayment runs. It cancels the timer, so later ticks
          // and onFinish are not reached.
          if (millisUntilFinished < timeoutMs - tickIntervalMs)
          {
            restartPayment();
          }
        }

        @Override
        public void onFinish()
        {
        }
      };
      timer.start();

      progressDialog.setMessage(getString(R.string.start_payment));
      progressDialog.show();
      webView.loadUrl(url);
    }
    else
    {
      onLink(Uri.parse(url), "URL_CREATE_ERROR");
    }
  }

  @Override
  public void onDestroy()
  {
    hideProgress();
    if (timer != null)
    {
      timer.cancel();
    }
    // The callback is cleared only if it still points here, so a newer OTPActivity that has
    // already registered keeps its registration.
    if (PaymentPoller.getCallback() == this)
    {
      PaymentPoller.setCallback(null);
    }

    super.onDestroy();
  }

  @Override
  public void onBackPressed()
  {
    // Back does not leave directly. It asks for confirmation, and confirming triggers a payment
    // status check rather than navigation.
    exitPayment(false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      {
        exitPayment(false);
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResult(ApiRequest request, boolean success)
  {
    if (request == null)
    {
      // A null request leads to the cancel-confirmation dialog through onBackPressed. The next
      // check also matches null, but only a failed SalesClosureRequest shows the no-internet
      // dialog.
      onBackPressed();
    }
    if (request == null || !request.isSuccess())
    {
      if (request instanceof SalesClosureRequest)
      {
        showNoInternetDialog();
      }
    }
  }

  @Override
  public void onDone(ApiRequest request, boolean success)
  {
  }

  @Override
  public void onLink(@NonNull final Uri uri, @Nullable final String errorCode)
  {
    // onLink may be called by PaymentPoller through UriCallback as well as from the WebViewClient.
    // hideProgress and the body below are therefore posted to the UI thread.
    hideProgress();

    OTPActivity.this.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        OTPActivity.this.webView.loadUrl("about:blank");
        // This message is kept for any error code not handled in the switch below.
        String me = "Ismeretlen hiba. (666)";

        // A sales-closure error gets its own yes/no dialog and returns early, skipping the generic
        // OK dialog. Yes retries the closure by refreshing error codes. No clears the transaction
        // id and opens the retry-on-network dialog.
        if (errorCode.equals("ERTEKESITES_LEZARAS_HIBA"))
        {
          OTPActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  switch (which)
                  {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                      SalesClosureRequest.refreshErrorCodes();
                      break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    {
                      VonatInfo.transactionId = "";
                      showNoInternetDialog();
                      break;
                    }
                  }
                }
              };

              DialogHelper.showFourButtonResDialog(OTPActivity.this,
                                                   R.string.error_title,
                                                   R.string.ertekesites_lezarasa_hiba,
                                                   R.string.yes,
                                                   R.string.no,
                                                   dialogClickListener);
            }
          });
          return;
        }
        else
        {
          // BACKREF, TIMEOUT and STATUS_TIMEOUT clear the shared transaction id. URL_CREATE_ERROR
          // leaves it, because no payment page was ever loaded. Only BACKREF includes the payrefno
          // reference.
          switch (errorCode)
          {
            case "BACKREF":
            {
              VonatInfo.transactionId = "";
              me = getString(R.string.transaction_unsuccessful) + "\n\n" +
                   getString(R.string.transaction_unsuccessful_message) + "\n\n" +
                   getString(R.string.simplepay_reference_number) + ": " + uri.getQueryParameter("payrefno") + "\n" +
                   getString(R.string.order_id) + ": " + uri.getQueryParameter("order_ref") + "\n" +
                   getString(R.string.date) + ": " + formatDate(uri, errorCode);
              break;
            }
            case "TIMEOUT":
            {
              VonatInfo.transactionId = "";
              me = getString(R.string.transaction_cancelled) + "\n\n" +
                   getString(R.string.transaction_cancelled_message) + "\n\n" +
                   getString(R.string.order_id) + ": " + uri.getQueryParameter("order_ref") + "\n" +
                   getString(R.string.date) + ": " + formatDate(uri, errorCode);
              break;
            }
            case "STATUS_TIMEOUT":
            {
              VonatInfo.transactionId = "";
              me = getString(R.string.transaction_unsuccessful) + "\n\n" +
                   getString(R.string.transaction_cancelled_message) + "\n\n";
              break;
            }
            case "URL_CREATE_ERROR":
            {
              me = getString(R.string.unsuccess_pay_start);
            }
          }

          // Every non-closure outcome ends in the same dialog, and OK leads to a payment status
          // check through restartPayment.
          DialogHelper.showMixedDialog(OTPActivity.this,
                                       R.string.info,
                                       me,
                                       R.string.button_ok,
                                       new DialogInterface.OnClickListener()
                                       {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which)
                                         {
                                           if (which == DialogInterface.BUTTON_POSITIVE)
                                           {
                                             restartPayment();
                                           }
                                         }
                                       });
        }
      }
    });
  }

  /**
   * For BACKREF and TIMEOUT, the uri's date parameter is parsed with yyyy-MM-dd HH:mm:ss and
   * written back as yyyy.MM.dd. HH:mm:ss, with the current time used if the parameter is absent or
   * unparsable. For any other code, the current time is returned in the original dash pattern.
   */
  private static String formatDate(Uri uri, String errorCode)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date date = new Date();
    if (errorCode.equals("BACKREF") || errorCode.equals("TIMEOUT"))
    {
      try
      {
        if (uri.getQueryParameter("date") != null)
          date = formatter.parse(uri.getQueryParameter("date"));
      }
      catch (ParseException e)
      {
        /* ignored */
      }
      formatter.applyPattern("yyyy.MM.dd. HH:mm:ss");
    }
    return formatter.format(date);
  }


  /**
   * Appends order_ref, language, firstname, lastname, email, price, oneclick and hash, in that
   * order, to VonatInfo.paymentUrl. Names and email are URL-encoded as UTF-8, with the raw value
   * used if the encoding is reported unsupported. Returns an empty string when no registration
   * data exists for the session token.
   */
  private String buildPaymentUrl()
  {
    RegistrationData registrationData = UserDao.getUserByEmail2(VonatInfo.getSessionToken());

    if (registrationData == null)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder(VonatInfo.paymentUrl);
    sb.append("order_ref=");
    sb.append(orderRef);
    sb.append("&");
    sb.append("language=");
    sb.append(VonatInfo.getLanguage2());
    sb.append("&");
    try
    {
      String s1 = URLEncoder.encode(registrationData.getFirstName(), "UTF-8");
      sb.append("firstname=");
      sb.append(s1);
      sb.append("&");

    }
    catch (UnsupportedEncodingException ignored)
    {
      String s1 = registrationData.getFirstName();
      sb.append("firstname=");
      sb.append(s1);
      sb.append("&");
    }
    try
    {
      String s2 = URLEncoder.encode(registrationData.getLastName(), "UTF-8");
      sb.append("lastname=");
      sb.append(s2);
      sb.append("&");
    }
    catch (UnsupportedEncodingException ignored)
    {
      String s2 = registrationData.getLastName();
      sb.append("lastname=");
      sb.append(s2);
      sb.append("&");
    }
    String s3;
    try
    {
      s3 = URLEncoder.encode(registrationData.getEmail(), "UTF-8");
    }
    catch (UnsupportedEncodingException ignored)
    {
      s3 = registrationData.getEmail();
    }
    sb.append("email=")
      .append(s3)
      .append("&")
      .append("price=")
      .append(price)
      .append("&");

    // oneclick is 1 only when the extra is the exact string true. A missing extra or any other
    // value gives 0.
    String s4 = "0";
    if (oneClickFlag != null && oneClickFlag.equals("true"))
    {
      s4 = "1";
    }

    sb.append("oneclick=")
      .append(s4);

    sb
        .append("&")
        .append("hash=");


    // The hash is a CRC32 over the request fields followed by a shared secret
    String crc = orderRef +
                 VonatInfo.getLanguage2() +
                 registrationData.getFirstName() +
                 registrationData.getLastName() +
                 registrationData.getEmail() +
                 price +
                 s4 +
                 "PAYMENT_HASH_SECRET_PLACEHOLDER";

    // getBytes uses the platform default charset. The hash is computed over the raw, unencoded
    // field values, not the encoded ones in the URL.
    byte[] bytes = crc.getBytes();
    Checksum checksum = new CRC32();
    checksum.update(bytes, 0, bytes.length);
    // CRC32 yields a 32-bit unsigned value held in a long, so the appended hash is a decimal from
    // 0 to 4294967295 with no padding.
    long checksumValue = checksum.getValue();

    sb.append(checksumValue);
    return sb.toString();
  }

  /**
   * Shared end point for the timer, error dialogs and cancel confirmation. It drops the spinner,
   * stops both the timer and any running poll, then asks PaymentPoller to check the order, with
   * this activity passed to checkPayment.
   */
  public void restartPayment()
  {
    hideProgress();
    stopTimer();

    PaymentPoller.checkPayment(this, orderRef);
  }

  void hideProgress()
  {

    // Posted to the UI thread because poller callbacks can call this method. The null and
    // isShowing checks make repeated calls harmless.
    OTPActivity.this.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (progressDialog != null && progressDialog.isShowing())
        {
          progressDialog.dismiss();
        }
      }
    });
  }

  /**
   * The retry button checks connectivity. With a network it refreshes the sales-closure error
   * codes; without one it shows this same dialog again, so the user stays here until the network
   * is back.
   */
  public void showNoInternetDialog()
  {
    runOnUiThread(
        new Runnable()
        {
          @Override
          public void run()
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(OTPActivity.this);
            builder.setTitle(R.string.error_title);
            builder.setMessage(R.string.no_internet_connection);
            builder.setPositiveButton(
                R.string.again, new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which)
                  {
                    RequestManager.getInstance();

                    if (RequestManager.isNetworkAvailable())
                    {
                      SalesClosureRequest.refreshErrorCodes();
                    }
                    else
                    {
                      showNoInternetDialog();
                    }
                  }
                });
            builder.create();
            builder.show();
          }
        });
  }

  /**
   * With false, the user is asked to confirm, and yes runs a payment status check instead of
   * leaving. With true, the timer and poller are stopped, and the app goes to BankcardActivity or
   * TripSummaryActivity depending on VonatInfo.usesDvnmfr(), then finishes.
   */
  public void exitPayment(boolean shouldReset)
  {
    if (!shouldReset)
    {
      DialogHelper.showFourButtonResDialog(OTPActivity.this,
                                           R.string.info,
                                           R.string.transaction_cancel,
                                           R.string.yes,
                                           R.string.no,
                                           new DialogInterface.OnClickListener()
                                           {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which)
                                             {
                                               if (which == DialogInterface.BUTTON_POSITIVE)
                                               {
                                                 restartPayment();
                                               }
                                             }
                                           });
    }
    else
    {
      stopTimer();

      Intent intent = new Intent(
          OTPActivity.this,
          VonatInfo.usesDvnmfr() ? BankcardActivity.class : TripSummaryActivity.class);
      startActivity(intent);
      finish();
    }
  }

  /**
   * The timer is null when the payment URL could not be built. PaymentPoller is cancelled in every
   * case, so stopping the timer also ends any poll in progress.
   */
  public void stopTimer()
  {
    if (timer != null)
    {
      timer.cancel();
    }
    PaymentPoller.cancel();
  }


  @Override
  public void onClose()
  {
  }
}
