/*
 * Lets the user change their password by entering the current password and the new one twice. The
 * button handler checks the fields locally, then builds a RegistrationRequest2 from the active
 * user's data and runs a PasswordChangeRequest through RequestManager. The outcome comes back
 * through onResult: success clears the stored change-password flag and shows a confirmation, while
 * an expired session logs out. Back navigation depends on the returned and myAccount intent
 * extras, which choose between the account screen, the login screen or the default behaviour. When
 * the app is offline, an informational message is shown on opening.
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
import android.widget.Button;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.PasswordChangeRequest;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.RegistrationRequest2;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;

/**
 * Jelszo modosito kepernyo
 */
public class PasswordChangeActivity extends BaseActivity implements RequestCallback {

    ClearableEditText actualPasswordText, passwordText, passwordTextAgain;
    private String password, password2;

    /**
     * Both flags are read from the launching intent and only steer onBackPressed.
     */
    private boolean returned, myAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.change_password_title));
        if (!VonatInfo.debugMode) {
            applyReleaseSettings();
        }

        setContentView(R.layout.activity_password_change);

        setupActionBar();

        if (VonatInfo.isOffline()) {
            // The per-session "RequestGetNewPassword" key is cleared as soon as it reads "TRUE",
            // so that message appears once and later openings show the generic one.
            if (AppPrefs.getGeneral("RequestGetNewPassword" + VonatInfo.getSessionToken()).equals("TRUE")) {
                AppPrefs.setGeneral("RequestGetNewPassword" + VonatInfo.getSessionToken(), null);
                DialogHelper.showInfoMessage(getString(R.string.please_change_new_password), this);
            } else {
                DialogHelper.showInfoMessage(getString(R.string.change_new_password_now), this);
            }
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Optional extras pre-fill the new-password fields, for example when coming from
            // RegisterActivity.
            password = (String) bundle.get(RegisterActivity.EXTRA_PASSWORD);

            password2 = (String) bundle.get(RegisterActivity.EXTRA_PASSWORD_AGAIN);
        }

        returned = getIntent().getBooleanExtra(RegisterActivity.EXTRA_RETURNED, false);
        myAccount = getIntent().getBooleanExtra(RegisterActivity.EXTRA_MY_ACCOUNT, false);

        actualPasswordText = findViewById(R.id.current_password_text);
        actualPasswordText.setHint(getString(R.string.current_password));
        // All three fields use the same setup: a default typeface, a password input type without
        // suggestions, and a masking transformation.
        actualPasswordText.getEditText().setTypeface(Typeface.DEFAULT);
        actualPasswordText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        actualPasswordText.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        passwordText = findViewById(R.id.password_edit);
        passwordText.setHint(R.string.password);
        passwordText.getEditText().setText(password);
        passwordText.getEditText().setTypeface(Typeface.DEFAULT);
        passwordText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        passwordTextAgain = findViewById(R.id.password_again_text);
        passwordTextAgain.setHint(R.string.repeat_password);
        passwordTextAgain.getEditText().setText(password2);
        passwordTextAgain.getEditText().setTypeface(Typeface.DEFAULT);
        passwordTextAgain.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordTextAgain.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        Button changePasswordButton = findViewById(R.id.button_change_password);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = actualPasswordText.getEditText().getText().toString();
                String password1 = passwordText.getEditText().getText().toString();
                String password2 = passwordTextAgain.getEditText().getText().toString();

                // Checks run in a fixed order: every field filled, then the new values match, then
                // the new password differs from the old one. For example, old "a", new "a" and
                // repeat "a" passes the first two checks and fails the third.
                if (TextUtils.isEmpty("NOTEMPTY") || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
                    DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.all_fields_are_required), PasswordChangeActivity.this);
                } else {
                    if (password1.equals(password2)) {
                        if (oldPassword.equals(password1)) {
                            DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.old_password_match_with_new_password), PasswordChangeActivity.this);
                        } else {
                            // The request combines the active user's email and registration id
                            // with the old and new passwords, plus the session token and device
                            // id. The outcome arrives in onResult.
                            final RegistrationData userData = UserDao.getActiveUser();
                            RegistrationData registrationData = new RegistrationData();
                            registrationData.setEmail(userData.getEmail());
                            registrationData.setOldPassword(oldPassword);
                            registrationData.setPassword(password1);
                            registrationData.setRegistrationId(userData.getRegistrationId());
                            RegistrationRequest2 request = new RegistrationRequest2();
                            request.setLanguage(VonatInfo.getLanguage2());
                            request.setRegistrationData(registrationData);
                            request.setToken(SessionManager.getToken());
                            request.setDeviceId(DeviceIdUtil.getDeviceId());


                            ApiRequest accountRequest = new PasswordChangeRequest(request);
                            RequestManager.getInstance().execute(accountRequest, getString(R.string.change_password));
                        }
                    } else {
                        DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.passwords_do_not_match), PasswordChangeActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Vissza gomb kezelese: visszaterteskor a fiok- vagy a bejelentkezo
     * kepernyore lep, egyebkent az alapertelmezett viselkedes.
     */
    @Override
    public void onBackPressed() {
        // When both flags are set, the account screen opens and this screen finishes. When only
        // returned is set, the login screen opens and this activity stays on the stack. Otherwise
        // the normal back behaviour runs.
        if (returned && myAccount) {
            startActivity(new Intent(this, MyAccountActivity.class));
            finish();
        } else if (returned) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onResult(ApiRequest request, boolean success) {
        // Success requires the callback's flag, the request's isSuccess(), and the success field
        // of the PasswordChangeRequest.
        if (success && request != null && request.isSuccess() && request instanceof PasswordChangeRequest
                && ((PasswordChangeRequest) request).success) {
            VonatInfo.setOffline(false);
            // Writing false under LoginActivity.changePasswordKey in "MY_PREFS_NAME" records that
            // a password change is no longer pending. apply() writes it asynchronously.
            SharedPreferences settings = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(LoginActivity.changePasswordKey, false);
            editor.apply();
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (id == DialogInterface.BUTTON_POSITIVE) {
                        // Calls the superclass back handling directly, which skips this class's
                        // returned/myAccount routing after a successful change.
                        PasswordChangeActivity.super.onBackPressed();
                    }
                }
            };

            DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.password_change_success, R.string.button_ok, listener);
        } else if (success && request != null && request instanceof PasswordChangeRequest
                && ((PasswordChangeRequest) request).expired) {
            SessionManager.logout();
            onBackPressed();
        }
    }
}
