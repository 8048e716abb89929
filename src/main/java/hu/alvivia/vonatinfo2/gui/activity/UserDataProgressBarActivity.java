/*
 * Loads the session user's data from the server behind a ProgressBarActivity screen, then moves on
 * to an editing screen. onCreate sends a UserDataRequest built from the session token, language,
 * token and device id. On success, onResult copies the returned e-mail, last name and first name
 * into the static AppConfig fields. It opens ChangeDataActivity or ChangePasswordActivity
 * depending on AppConfig.debugMode, then finishes.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.UserDataRequest;
import hu.alvivia.vonatinfo2.model.CustomerRequest;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.AppConfig;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.SessionManager;

public class UserDataProgressBarActivity extends ProgressBarActivity implements RequestCallback {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CustomerRequest request = new CustomerRequest();

    request.setUserId(VonatInfo.getSessionToken());
    request.setLanguage(VonatInfo.getLanguage2());
    request.setToken(SessionManager.getToken());
    request.setUaId(DeviceIdUtil.getDeviceId());

    UserDataRequest userDataRequest = new UserDataRequest(request);
    RequestManager.getInstance().execute(userDataRequest, getString(R.string.load_data));
  }

  @Override
  public final void onResult(ApiRequest apiRequest, boolean success) {
    if (apiRequest instanceof UserDataRequest) {
      if (success && apiRequest.isSuccess()) {
        RegistrationData userData = ((UserDataRequest) apiRequest).userData;
        AppConfig.apiUrl = userData.getEmail();
        AppConfig.apiKey = userData.getLastName();
        AppConfig.appToken = userData.getFirstName();

        if (AppConfig.debugMode) {
          startActivity(new Intent(this, ChangeDataActivity.class));
        }
        else {
          startActivity(new Intent(this, ChangePasswordActivity.class));
        }
        // finish removes this loading screen, so going back from the next screen skips it.
        finish();
      }
      else {
        // A failed request goes back, and results of other request types are ignored.
        onBackPressed();
      }
    }
  }

  @Override
  public final void onDone(ApiRequest apiRequest, boolean networkError) {
    super.onDone(apiRequest, networkError);
  }

  @Override
  public final void onFailure(ApiRequest apiRequest, String message) {
    super.onFailure(apiRequest, message);
  }

}
