/*
 * Lets the signed-in user edit their email address, last name and first name and send them to the
 * server. A save click checks the three fields and the email format. It then copies the values
 * into the active user from UserDao, wraps that user with language, session token and device id,
 * and hands a SetUserDataRequest to RequestManager. The answer comes back through onResult, which
 * writes the user to UserDao under its previous email and shows a dialog. On OK, a changed email
 * leads to logout and the login screen; otherwise the app returns to MainActivity. The
 * emailChanged and originalEmail fields carry state from the click to onResult.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.SetUserDataRequest;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.RegistrationRequest;
import hu.alvivia.vonatinfo2.util.AppConfig;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.EmailValidator;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;

public class ChangeDataActivity extends BaseActivity implements RequestCallback {

    private static final String TAG = SearchRouteActivity.class.getSimpleName();
    /**
     * Intent extra keys all share the TAG prefix; EXTRA_EMAIL_ADDRESS carries the new address to
     * LoginActivity after an email change.
     */
    public static final String EXTRA_EMAIL_ADDRESS = TAG + ".intent_extra_email_address";
    public static final String EXTRA_LAST_NAME = TAG + ".intent_extra_last_name";
    public static final String EXTRA_FIRST_NAME = TAG + ".intent_extra_first_name";

    /**
     * Holds the active user loaded on the last save click that passed validation, and onResult
     * writes this same object to UserDao, so it stays null until such a click happens.
     */
    private RegistrationData userData;
    private ClearableEditText firstNameEdit, lastNameEdit, emailEdit;
    private String email, lastName, firstName;
    /**
     * These two fields are set on a save click and read later in onResult. Each save click
     * sets them afresh.
     */
    private boolean emailChanged = false;
    private String originalEmail;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_change_data);
        setTitle(getString(R.string.change_data));

        if (!VonatInfo.debugMode) {
            applyReleaseSettings();
        }

        super.setupDrawer();

        email = AppConfig.apiUrl;
        lastName = AppConfig.apiKey;
        firstName = AppConfig.appToken;

        emailEdit = (ClearableEditText) findViewById(R.id.email_edit);
        emailEdit.getEditText().setText(email);
        emailEdit.getEditText().setTypeface(Typeface.DEFAULT);
        emailEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailEdit.setHint(R.string.email_address);

        // Keeps the soft keyboard hidden when the screen opens, even though the email field takes
        // focus just below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emailEdit.requestFocus();

        lastNameEdit = (ClearableEditText) findViewById(R.id.last_name_text);
        lastNameEdit.setHint(R.string.last_name);
        lastNameEdit.getEditText().setText(lastName);
        // Last name is capped at 75 characters while typing; the save check further requires at
        // least two characters.
        lastNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        lastNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        firstNameEdit = (ClearableEditText) findViewById(R.id.first_name_text);
        firstNameEdit.setHint(R.string.first_name);
        firstNameEdit.getEditText().setText(firstName);
        // First name gets the same 75-character cap and capitalised words as the last name.
        firstNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        firstNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                email = emailEdit.getEditText().getText().toString();
                lastName = lastNameEdit.getEditText().getText().toString();
                firstName = firstNameEdit.getEditText().getText().toString();

                // Rejects any blank field or a one-character name: a last name of "K" has length
                // 1, so length <= 1 holds and the error dialog shows before the email is checked.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(firstName) || (lastName.length() <= 1) || (firstName.length() <= 1)) {
                    DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.all_fields_are_required), ChangeDataActivity.this);
                    return;
                }

                if (EmailValidator.isValidEmail(email)) {

                    userData = UserDao.getActiveUser();
                    emailChanged = false;
                    originalEmail = null;
                    if (!userData.getEmail().equals(email)) {
                        emailChanged = true;
                        originalEmail = userData.getEmail();
                    }

                    // This changes the loaded object before the server answers. The local store is
                    // written only in onResult.
                    userData.setEmail(email);
                    userData.setLastName(lastName);
                    userData.setFirstName(firstName);

                    // The request carries the whole edited user, not just the changed fields,
                    // along with language, session token and device id.
                    RegistrationRequest registrationRequest = new RegistrationRequest();
                    registrationRequest.setRegistration(userData);
                    registrationRequest.setLanguage(VonatInfo.getLanguage2());
                    registrationRequest.setToken(SessionManager.getToken());
                    registrationRequest.setUaid(DeviceIdUtil.getDeviceId());

                    SetUserDataRequest request = new SetUserDataRequest(registrationRequest);

                    // The result arrives later through onResult.
                    RequestManager.getInstance().execute(request, getString(R.string.save_data));

                } else {
                    //inform user about incorrect email address
                    DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.incorrect_email), ChangeDataActivity.this);
                }
            }
        });
    }

    /**
     * Acts only when the request ran, the response reports success and the server set saved; in
     * every other case this method shows nothing and the edited object is not written to UserDao.
     */
    @Override
    public final void onResult(ApiRequest response, boolean operationSucceeded) {

        if (operationSucceeded && response != null) {
            if (response.isSuccess()) {

                if (response instanceof SetUserDataRequest) {
                    SetUserDataRequest setUserRequest = (SetUserDataRequest) response;
                    if (setUserRequest.saved) {

                        // With an unchanged email, originalEmail is still null and falls back to
                        // the current address, which equals the stored one, so updateUser is keyed
                        // by the same email either way.
                        if(originalEmail == null){
                            originalEmail = userData.getEmail();
                        }

                        if(userData != null){
                            UserDao.updateUser(userData, originalEmail);
                        }

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // Only the positive button leads anywhere; other buttons trigger
                                // nothing in this listener.
                                if (whichButton == DialogInterface.BUTTON_POSITIVE) {

                                    // A new email ends the session and opens LoginActivity with
                                    // the new address in the extra, so the user signs in again
                                    // under it.
                                    if (emailChanged) {
                                        SessionManager.logout();
                                        Intent intent = new Intent(ChangeDataActivity.this, LoginActivity.class);
                                        intent.putExtra(ChangeDataActivity.EXTRA_EMAIL_ADDRESS, userData.getEmail());
                                        startActivity(intent);

                                    } else {
                                        Intent intent = new Intent(ChangeDataActivity.this, MainActivity.class);
                                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity
                                        // in the task is brought forward and the activities above
                                        // it, this one included, are closed.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                }
                            }
                        };

                        // Both cases use the same listener; only the message differs, with the
                        // registration-success text shown when the email changed.
                        if (emailChanged) {
                            DialogHelper.showMixedDialog(this, R.string.info, getString(R.string.success_registration_message), R.string.button_ok, dialogClickListener);
                        } else {
                            DialogHelper.showMixedDialog(this, R.string.info, getString(R.string.data_change_success), R.string.button_ok, dialogClickListener);
                        }

                    }
                }
            }
        }
    }
}
