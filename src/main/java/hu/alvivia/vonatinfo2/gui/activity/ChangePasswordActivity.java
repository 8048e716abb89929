/*
 * Lets the signed-in user replace their password. In offline state it first shows a prompt,
 * picking the text by a per-session flag kept in AppPrefs. A click checks the three fields and
 * builds a RegistrationData holding only email, registration id, old password and new password. It
 * wraps that with language, token and device id and sends a PasswordChangeRequest through
 * RequestManager. On success, onResult clears offline state and the stored change-password flag.
 * After OK it opens the pending class from ActivityLauncher or goes back, while an expired
 * response logs out and goes back.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.PasswordChangeRequest;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.RegistrationRequest2;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;

public class ChangePasswordActivity extends BaseActivity implements RequestCallback {

    /**
     * All three fields are set up in onCreate and read again on each click of the change button.
     */
    ClearableEditText currentPasswordEdit, passwordEdit, passwordAgainEdit;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_change_password);
        setTitle(getString(R.string.change_password_title));

        if (!VonatInfo.debugMode) {
            applyReleaseSettings();
        }

        super.setupDrawer();

        if (VonatInfo.isOffline()) {
            // The flag key is a fixed prefix plus the session token, so each session has its own
            // flag. A stored "TRUE" shows the please-change text once, because the key is reset to
            // null right after it is read.
            String getNewPassword = AppPrefs.getGeneral("RequestGetNewPassword" + VonatInfo.getSessionToken());
            if (getNewPassword.equals("TRUE")) {
                AppPrefs.setGeneral("RequestGetNewPassword" + VonatInfo.getSessionToken(), null);
                DialogHelper.showInfoMessage(getString(R.string.please_change_new_password), this);
            } else {
                // Any other stored value shows the change-now text, and it does so on every
                // offline entry to this screen.
                DialogHelper.showInfoMessage(getString(R.string.change_new_password_now), this);
            }
        }

        currentPasswordEdit = (ClearableEditText) findViewById(R.id.current_password_text);
        currentPasswordEdit.setHint(getString(R.string.current_password));
        currentPasswordEdit.getEditText().setTypeface(Typeface.DEFAULT);
        // The password input variant plus PasswordTransformationMethod masks the typed characters;
        // the two new-password fields get the same setup.
        currentPasswordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        currentPasswordEdit.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        passwordEdit = (ClearableEditText) findViewById(R.id.password_edit);
        passwordEdit.setHint(R.string.password);
        passwordEdit.getEditText().setTypeface(Typeface.DEFAULT);
        passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        passwordAgainEdit = (ClearableEditText) findViewById(R.id.password_again_text);
        passwordAgainEdit.setHint(R.string.repeat_password);
        passwordAgainEdit.getEditText().setTypeface(Typeface.DEFAULT);
        passwordAgainEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordAgainEdit.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.button_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String currentPassword = currentPasswordEdit.getEditText().getText().toString();
                String password = passwordEdit.getEditText().getText().toString();
                String passwordAgain = passwordAgainEdit.getEditText().getText().toString();

                // Checks run in order: empty fields, then mismatch, then reuse. With current
                // "abc", new "abc" and repeat "abc", the first two checks pass and the reuse check
                // shows its error.
                if (!TextUtils.isEmpty(currentPassword) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordAgain)) {

                    if (password.equals(passwordAgain)) {
                        if (!currentPassword.equals(password)) {
                            // Only email and registration id come from the stored user; they go
                            // into a new object, so no names or other profile data travel with the
                            // password change.
                            RegistrationData currentData = UserDao.getActiveUser();
                            RegistrationData registrationData = new RegistrationData();
                            registrationData.setEmail(currentData.getEmail());
                            registrationData.setOldPassword(currentPassword);
                            registrationData.setPassword(password);
                            registrationData.setRegistrationId(currentData.getRegistrationId());

                            RegistrationRequest2 registrationRequest = new RegistrationRequest2();
                            registrationRequest.setLanguage(VonatInfo.getLanguage2());
                            registrationRequest.setRegistrationData(registrationData);
                            registrationRequest.setToken(SessionManager.getToken());
                            registrationRequest.setDeviceId(DeviceIdUtil.getDeviceId());

                            PasswordChangeRequest request = new PasswordChangeRequest(registrationRequest);

                            // RequestManager runs the request with this label string; the server's
                            // answer is delivered to onResult.
                            RequestManager.getInstance().execute(request, getString(R.string.change_password));
                        } else {
                            DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.old_password_match_with_new_password), ChangePasswordActivity.this);
                        }
                    } else {
                        //password doesn't match
                        DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.passwords_do_not_match), ChangePasswordActivity.this);
                    }
                } else {
                    //fields are not filled
                    DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.all_fields_are_required), ChangePasswordActivity.this);
                }


            }
        });
    }

    @Override
    public final void onResult(ApiRequest response, boolean operationSucceeded) {
        if (operationSucceeded && response != null && response.isSuccess()) {
            if (response instanceof PasswordChangeRequest) {
                PasswordChangeRequest request = (PasswordChangeRequest) response;
                if (request.success) {
                    // Clears offline state and sets LoginActivity's changePasswordKey flag in the
                    // MY_PREFS_NAME preferences to false; apply queues the write rather than
                    // blocking.
                    VonatInfo.setOffline(false);
                    SharedPreferences pref = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean(LoginActivity.changePasswordKey, false);
                    ed.apply();

                    //inform user about successful password change
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, final int whichButton) {
                            if (whichButton == DialogInterface.BUTTON_POSITIVE) {

                                // If ActivityLauncher holds pending data, it is used as the target
                                // class, and this activity finishes after starting it; with
                                // nothing pending, the back action closes this screen.
                                if (ActivityLauncher.getPendingData() != null) {
                                    Intent intent = new Intent(ChangePasswordActivity.this, (Class<?>) ActivityLauncher.getPendingData());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    onBackPressed();
                                }
                            }
                        }
                    };

                    DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.password_change_success, R.string.button_ok, dialogClickListener);
                }
            }
        } else if (operationSucceeded && response != null && response instanceof PasswordChangeRequest) {
            PasswordChangeRequest request = (PasswordChangeRequest) response;
            if (request.expired) {
                SessionManager.logout();
                this.onBackPressed();
            }
        }
    }
}
