/*
 * Asks the server, behind the ProgressBarActivity screen, whether the session user still holds
 * valid tickets, as the step before account deletion. The ValidTicketCheckRequest is sent in
 * onCreate and answered in onResult. With no valid tickets, a confirmation dialog logs the user
 * out and opens LoginActivity in unreg mode, with UnregActivity set as the pending target. With
 * valid tickets, an error dialog offers JegyekActivity. A failed check goes back through
 * onBackPressed.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.ValidTicketCheckRequest;
import hu.alvivia.vonatinfo2.model.TokenRequest;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;

public class UnregProgressBarActivity extends ProgressBarActivity implements RequestCallback {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    TokenRequest request = new TokenRequest();

    request.setUserId(VonatInfo.getSessionToken());
    request.setLanguage(VonatInfo.getLanguage2());
    request.setToken(SessionManager.getToken());
    request.setDeviceId(DeviceIdUtil.getDeviceId());

    ValidTicketCheckRequest validRequest = new ValidTicketCheckRequest(request);
    RequestManager.getInstance().execute(validRequest, getString(R.string.verify_account));
  }

  @Override
  public final void onResult(ApiRequest apiRequest, boolean success) {
    // Results for other request types are ignored.
    if (apiRequest instanceof ValidTicketCheckRequest) {
      if (success && apiRequest.isSuccess()) {
        boolean validTickets = ((ValidTicketCheckRequest) apiRequest).valid;

        // valid false means no blocking tickets, so the deletion flow may continue.
        if (!validTickets) {
          DialogHelper.showDialogWithCancel(this, getString(R.string.refund_kapcsoltazon_attention_title),
            getString(R.string.unreg_pre_dialog), R.string.button_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  // The session is dropped, so the deletion request in UnregActivity runs with the
                  // token from a fresh login. The login screen shows the account's e-mail locked.
                  VonatInfo.setFallbackText(VonatInfo.getSessionToken());
                  // The fallback text is set before logout, while getSessionToken still returns
                  // the current account.
                  SessionManager.logout();
                  Intent i = new Intent(UnregProgressBarActivity.this, LoginActivity.class);
                  i.putExtra(LoginActivity.unregKey, true);
                  // The pending target must be set before startActivity; UnregActivity clears it
                  // again when its delete button is pressed.
                  ActivityLauncher.setPendingData(UnregActivity.class);
                  startActivity(i);
                }
              }
            }, new DialogInterface.OnCancelListener() {
              // Cancelling the dialog runs no action here.
              @Override
              public void onCancel(DialogInterface dialog) {

              }
            }, false);
        }
        else { // user-nek van jegye
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent noLoginIntent = new Intent(UnregProgressBarActivity.this, JegyekActivity.class);
                startActivity(noLoginIntent);
              }
            }
          };
          DialogHelper.showTwoButtonResDialog(this, R.string.error, R.string.unreg_tickets,
            R.string.button_ok, listener);

        }
      }
      else {
        // A failed or unsuccessful check leaves through onBackPressed, with no message from this
        // class.
        onBackPressed();
      }
    }
  }

  @Override
  public final void onDone(ApiRequest apiRequest, boolean networkError) {
    // Both callbacks only delegate, so completion and failure handling stay with
    // ProgressBarActivity.
    super.onDone(apiRequest, networkError);
  }

  @Override
  public final void onFailure(ApiRequest apiRequest, String message) {
    super.onFailure(apiRequest, message);
  }

}
