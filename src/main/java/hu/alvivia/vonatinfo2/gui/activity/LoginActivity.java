/*
 * Runs the login screen. It pre-fills the e-mail field, validates the form and sends a login
 * request through RequestManager, then handles the results in onResult and onDone. A successful
 * LoginRequest either logs the session in straight away from the locally stored user record, or
 * sends a UserDataRequest whose result stores the user and logs the session in. After the privacy
 * and terms checks, continueAfterSaveDialog and openNextScreen pick the next activity. The fields
 * email, password, loginResult and dataLoaded carry state from the button click through these
 * callbacks. The same callbacks also handle new-password and seat-reservation requests.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.activity.info.AdatvedelmiActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.FelhasznalasiActivity;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.CustomerRequest;
import hu.alvivia.vonatinfo2.model.LoginResponse;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.ReservationResponse;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.LoginRequest;
import hu.alvivia.vonatinfo2.request.NewPasswordRequest;
import hu.alvivia.vonatinfo2.request.SeatReservationRequest;
import hu.alvivia.vonatinfo2.request.UserDataRequest;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.EmailValidator;
import hu.alvivia.vonatinfo2.util.InfoTermsChecker;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.SharedText;

/**
 * A bejelentkezési felületet megvalósító osztály. A folyamat végigvitele után feldolgozza a kapott adatokat.
 */
public class LoginActivity extends BaseActivity implements RequestCallback {

    /**
     * TAG also prefixes the public keys below, so each key is "LoginActivity." followed by its own
     * suffix.
     */
    private static final String TAG = "LoginActivity";
    public static final String activityLoginKey = TAG + ".activitylogin";
    public static final String unregKey = TAG + ".unreg";
    /**
     * saveDataKey and usernameKey are read in onCreate and written on every login attempt, both in
     * the "MY_PREFS_NAME" preferences file.
     */
    public static final String saveDataKey = TAG + ".save_data";
    public static final String usernameKey = TAG + ".username";
    /**
     * Written in onDone with the password-change flag from the login response.
     */
    public static final String changePasswordKey = TAG + ".change_password";
    ClearableEditText emailEdit;
    ClearableEditText passwordEdit;
    /**
     * Kept as fields rather than locals because later callbacks (onDone, isPasswordEmpty, the
     * new-password keys) read the values captured when the button was clicked.
     */
    String email;
    String password;
    private Button registrationButton;
    Button loginButton;
    private SwitchCompat saveDataSwitch;
    /**
     * The switch changes only this field; it reaches the preferences only when the login button is
     * pressed.
     */
    boolean saveData = false;

    /**
     * Kept between the LoginRequest and the later UserDataRequest, because onResult needs its
     * token and expiry to log the session in.
     */
    private LoginResponse loginResult;
    /**
     * Set to true only when the login found a local user and logged the session in directly; reset
     * at the start of each successful onDone.
     */
    private boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!VonatInfo.debugMode) {
            applyReleaseSettings();
        }
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login));
        setupActionBar();

        // After the pending flag is cleared, onBackPressed is called, but onCreate does not
        // return, so the rest of the setup still runs.
        if (AdatvedelmiActivity.isLoginFlowPending()) {
            AdatvedelmiActivity.clearLoginFlowPending();
            onBackPressed();
        } else if (FelhasznalasiActivity.isLoginFlowPending()) {
            FelhasznalasiActivity.clearLoginFlowPending();
            onBackPressed();
        }

        // Each flag lets a valid session skip the form; the flag is reset first so it acts only
        // once, and the return stops the form from being built.
        if (SessionManager.keepLoggedIn && SessionManager.hasValidSession()) {
            SessionManager.keepLoggedIn = false;
            openNextScreen();
            return;
        } else if(SessionManager.loggedInRequested && SessionManager.hasValidSession()) {
            SessionManager.loggedInRequested = false;
            openNextScreen();
            return;
        }

        SharedPreferences sp = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        saveData = sp.getBoolean(saveDataKey, saveData);
        email = sp.getString(usernameKey, "");

        String session_email = SessionManager.getUserName();
        if (session_email != null && !session_email.equals("")) {
            email = session_email;
        }

        // ha korábban regisztráltam e-mail címet, azt automatikusan beírjuk
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Object key = extras.get(RegisterActivity.EXTRA_EMAIL_ADDRESS);
            if (key != null) {
                email = (String)extras.get(RegisterActivity.EXTRA_EMAIL_ADDRESS);
            }
        }

        emailEdit = (ClearableEditText) findViewById(R.id.email_edit);
        emailEdit.getEditText().setText(email);
        emailEdit.getEditText().setTypeface(Typeface.DEFAULT);
        // Turns off suggestions and uses the e-mail keyboard variation.
        emailEdit.getEditText().setInputType(
                EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | EditorInfo.TYPE_CLASS_TEXT
                | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.setHint(R.string.email_address);

        passwordEdit = (ClearableEditText) findViewById(R.id.password_edit);
        passwordEdit.setHint(R.string.password);
        // password has not been assigned yet in onCreate, so this leaves the field empty.
        passwordEdit.getEditText().setText(password);
        passwordEdit.getEditText().setTypeface(Typeface.DEFAULT);
        passwordEdit.getEditText().setInputType(
                EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | EditorInfo.TYPE_CLASS_TEXT
                | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        // Masks the typed characters.
        passwordEdit.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        // Focus goes to the e-mail field when it is empty, otherwise to the password field.
        if (email == null || email.equals("")) {
            emailEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }

        saveDataSwitch = findViewById(R.id.switch_save_data);
        saveDataSwitch.setChecked(saveData);
        saveDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveData = isChecked;
            }
        });

        registrationButton = (Button) findViewById(R.id.registration_button);
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra(RegisterActivity.EXTRA_MY_ACCOUNT, false);
                startActivity(intent);
            }
        });

        // In unregistered mode the e-mail is replaced by the fallback text (the e-mail of the account
        // being deleted, set before the logout that leads here) and locked, and saving,
        // registration and staying logged in are hidden.
        boolean unreg = getIntent().getBooleanExtra(unregKey, false);
        if(unreg) {

            // regisztráció nélküli módban nincs adatmentés és regisztráció, az e-mail cím rögzített
            saveDataSwitch.setVisibility(View.GONE);
            registrationButton.setVisibility(View.GONE);
            findViewById(R.id.keep_me_logged_in).setVisibility(View.GONE);

            // The delete button is hidden too, so the locked text cannot be cleared.
            emailEdit.getEditText().setText(VonatInfo.getFallbackText());
            emailEdit.getEditText().setEnabled(false);
            emailEdit.deleteButton.setVisibility(View.GONE);
        }

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setEnabled(true);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled at once so repeated taps cannot send several requests; it
                // is enabled again on a validation error below, or after a delay in onResult or
                // onDone.
                loginButton.setEnabled(false);
                email = emailEdit.getEditText().getText().toString();
                password = passwordEdit.getEditText().getText().toString();
                // The password is also placed in SharedText.text.
                SharedText.text = password;
                // An empty field is reported before the e-mail format is checked, so "" and ""
                // gives the all-fields message, not the e-mail one.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.all_fields_are_required), LoginActivity.this);
                    loginButton.setEnabled(true);
                    return;
                }
                if (!EmailValidator.isValidEmail(email)) {
                    DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.incorrect_email), LoginActivity.this);
                    loginButton.setEnabled(true);
                    return;
                }

                email = emailEdit.getEditText().getText().toString();
                password = passwordEdit.getEditText().getText().toString();
                SharedText.text = password;

                // The fully qualified name is needed because the imported request.LoginRequest has
                // the same simple name.
                hu.alvivia.vonatinfo2.model.LoginRequest loginRequest = new hu.alvivia.vonatinfo2.model.LoginRequest();
                loginRequest.setUserId(email);
                loginRequest.setPassword(password);
                loginRequest.setLanguage(VonatInfo.getLanguage2());
                loginRequest.setUaId(DeviceIdUtil.getDeviceId());

                // The save flag and username are written before the request is sent, so they
                // persist even if the login fails.
                SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                editor.putBoolean(LoginActivity.saveDataKey, saveData);
                editor.putString(LoginActivity.usernameKey, email);
                editor.apply();

                LoginRequest lr = new LoginRequest(loginRequest);
                // The second argument is the progress text; the outcome is handled in onResult and
                // onDone below.
                RequestManager.getInstance().execute(lr, getString(R.string.login_process));

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.forgotten_password, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A new password can only be requested for a well-formed e-mail already typed in the
        // field; otherwise an error dialog asks for the address.
        if (item.getItemId() == R.id.item_forgotten_password) {

            email = emailEdit.getEditText().getText().toString();
            if (EmailValidator.isValidEmail(email)) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the positive button sends the request; the request carries no
                        // password.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                hu.alvivia.vonatinfo2.model.LoginRequest loginRequest = new hu.alvivia.vonatinfo2.model.LoginRequest();
                                loginRequest.setUserId(email);
                                loginRequest.setLanguage(VonatInfo.getLanguage2());
                                loginRequest.setUaId(DeviceIdUtil.getDeviceId());

                                NewPasswordRequest narr = new NewPasswordRequest(loginRequest);
                                RequestManager.getInstance().execute(narr, getString(R.string.request_new_password));
                                break;
                        }
                    }
                };

                DialogHelper.showFourButtonResDialog(this, R.string.confirm,
                                                            R.string.new_password_email,
                                                            R.string.yes,
                                                            R.string.no,
                                                            dialogClickListener);

            } else {
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_email_address), this);
            }
        }

        // The item selection is always passed on to the superclass as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onFailure(ApiRequest request, String msg) {
    }

    @Override
    public final void onResult(ApiRequest req, boolean httpSuccess) {
        // On any failure the button is enabled again after 1000 ms, and no further processing
        // happens.
        if (req == null
                || !httpSuccess
                || !req.isSuccess()) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.setEnabled(true);
                }
            }, 1000);
            return;
        }

        if (req instanceof UserDataRequest) {

            // ez mentésre lesz használva, kell a regid és az emailcím
            RegistrationData rd = ((UserDataRequest) req).userData;

            // The registration id must be a numeric string, because Integer.parseInt throws
            // otherwise; it decides between inserting a new user and updating the existing one.
            if(!UserDao.isUserIdInDatabase2(Integer.parseInt(rd.getRegistrationId()))) {
                UserDao.insertUser(rd);
            } else {
                UserDao.updateUser(rd, rd.getEmail());
            }

            // Relies on loginResult having been set by the earlier LoginRequest in onDone.
            SessionManager.login(Integer.parseInt(rd.getRegistrationId()), loginResult.getToken(), loginResult.getExpiry(), rd.getEmail());
        }
    }

    @Override
    public final void onDone(ApiRequest req, boolean success) {
        if (req == null
                || !success
                || !req.isSuccess()) {
            // The only failure acted on is a SeatReservationRequest that the server rejected: the
            // request-sent flag is reset and the route result screen replaces this one.
            if (req != null
                    && success
                    && !req.isSuccess()
                    && req instanceof SeatReservationRequest) {
                OverReservationManager.setRequestSent(false);
                startActivity(new Intent(this, RouteResultActivity.class));
                finish();
            }
        } else {

            dataLoaded = false;
            // On a reservation that has seats, the passenger data screen is recorded as the next
            // destination, and the flow continues only when both checkers return true.
            if (req instanceof SeatReservationRequest) {
                ReservationResponse rr = (ReservationResponse) req.result;
                if (rr != null
                        && rr.getSeatReservations() != null) {
                    ActivityLauncher.setPendingData(PassengerAndDataActivity.class);

                    if (InfoTermsChecker.showPrivacyIfNeeded(this)) {
                        if (InfoTermsChecker.showTermsIfNeeded(this)) {
                            continueAfterSaveDialog();
                        }
                    }

                } else {
                    // A response without reservations resets the flag and leaves the screen.
                    OverReservationManager.setRequestSent(false);
                    onBackPressed();
                }
            } else if (req instanceof LoginRequest) {

                loginResult = (LoginResponse) req.result;
                if (loginResult != null) {

                    boolean changeNeeded = loginResult.isPasswordChange();
                    // The password-change flag is stored as VonatInfo's offline flag, which
                    // openNextScreen later reads to route to ChangePasswordActivity.
                    VonatInfo.setOffline(changeNeeded);

                    SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                    editor.putBoolean(changePasswordKey, changeNeeded);
                    editor.apply();

                    if (loginResult.isValid()) {

                        // Without a local user that has a registration id, the user data is
                        // fetched with the new token; otherwise the session starts at once from
                        // the stored id.
                        RegistrationData user = UserDao.getUserByEmail2(email);
                        if (user == null
                                || user.getRegistrationId() == null
                                || user.getRegistrationId().equals("")) {

                            CustomerRequest customerRequest = new CustomerRequest();
                            customerRequest.setUserId(email);
                            customerRequest.setLanguage(VonatInfo.getLanguage2());
                            customerRequest.setToken(loginResult.getToken());
                            customerRequest.setUaId(DeviceIdUtil.getDeviceId());

                            UserDataRequest udr = new UserDataRequest(customerRequest);
                            RequestManager.getInstance().execute(udr, getString(R.string.load_data));

                        } else {
                            SessionManager.login(Integer.parseInt(user.getRegistrationId()), loginResult.getToken(), loginResult.getExpiry(), email);
                            dataLoaded = true;
                        }
                    }
                }
            } else if (req instanceof NewPasswordRequest) {

                NewPasswordRequest narr = (NewPasswordRequest) req;
                if(narr.success) {
                    AppPrefs.setGeneral("RequestGetNewPassword" + email, "TRUE");
                    AppPrefs.setGeneral("NewPasswordRouteResult" + email, "TRUE");
                    DialogHelper.showCancellableDialog(this, getString(R.string.info), getString(R.string.new_password_sent),
                                getString(R.string.button_ok), null, null);
                }
            }

            // LoginRequest continues here only if the session was started directly; a
            // UserDataRequest always continues, because its session is started in onResult.
            if ((req instanceof LoginRequest && dataLoaded)
                    || req instanceof UserDataRequest) {

                // If no valid session exists at this point, nothing is opened and the user stays
                // on the login screen.
                if (SessionManager.hasValidSession()) {

                    // When a password change is required, the checks and the next screen come
                    // first and pending placed items are still sent; otherwise pending items are
                    // sent instead of opening the next screen.
                    if (VonatInfo.isOffline()) {
                        if (InfoTermsChecker.showPrivacyIfNeeded(this)) {
                            if (InfoTermsChecker.showTermsIfNeeded(this)) {
                                continueAfterSaveDialog();
                            }
                        }
                        if (OverReservationManager.isRequestSent()) {
                            OverReservationManager.sendPlacedItems();
                        }
                    } else {
                        if (OverReservationManager.isRequestSent()) {
                            OverReservationManager.sendPlacedItems();
                        } else {
                            if (InfoTermsChecker.showPrivacyIfNeeded(this)) {
                                if (InfoTermsChecker.showTermsIfNeeded(this)) {
                                    continueAfterSaveDialog();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs after every onDone, including failures, so the login button is always re-enabled
        // after 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Mentés dialógus után, a bejelentkezési művelet után indítjuk a következő képernyőt
     */
    public final void openNextScreen() {

        Intent nextScreen;
        // A password change is routed only with a valid session and a password typed in this
        // instance; when openNextScreen is called from onCreate, password is still null, so this
        // branch is skipped.
        if(SessionManager.hasValidSession() && !isPasswordEmpty()) {
            if (VonatInfo.isOffline()) {

                // Ha az érték igaz a bejelentkezési folyamat jelen állapotánál, a jelszó módosító Activity-re irányítjuk
                nextScreen = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(nextScreen);
                finish();
                return;
            }
        }

        // The pending activity class, when set, takes precedence over MainActivity; finish keeps
        // the login screen off the back stack.
        if (ActivityLauncher.getPendingData() != null) {
            nextScreen = new Intent(this, (Class) ActivityLauncher.getPendingData());
        } else {
            nextScreen = new Intent(this, MainActivity.class);
        }

        startActivity(nextScreen);
        finish();
    }

    private boolean isPasswordEmpty() {
        // Both null and "" count as empty.
        return password == null || password.equals("");
    }

    /**
     * Ha az adatok mentése be van kapcsolva, tájékoztató ablakot nyitunk, és az OK gomb hatására megyünk tovább.
     * Különben azonnal a következő képernyő indul.
     */
    private void continueAfterSaveDialog() {

        // The value is re-read from the preferences, so it reflects what was saved at the last
        // login click, with false if nothing was saved.
        saveData = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).getBoolean(saveDataKey, false);
        if (saveData) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Only the positive button opens the next screen.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            openNextScreen();
                            break;
                    }
                }
            };

            DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.login_save_text, R.string.button_ok, dialogClickListener);

        } else {
            openNextScreen();
        }
    }
}
