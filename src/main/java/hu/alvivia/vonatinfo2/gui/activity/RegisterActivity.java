/*
 * Collects the email, password, repeated password, last and first name plus two consent switches,
 * checks them locally, and sends a registration request through RequestManager; the outcome comes
 * back in onResult. Switching either consent on opens an info screen, hands it every typed value
 * and switch state as intent extras and finishes this activity, and onCreate reads the same extras
 * back, so both directions must use these key constants. A successful result shows a dialog whose
 * OK stores the email as user name and asks for login. onBackPressed routes by the returned and
 * fromMyAccount flags from the launching intent.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.regex.Pattern;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.RegistrationRequest;
import hu.alvivia.vonatinfo2.gui.activity.info.AdatvedelmiActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.FelhasznalasiActivity;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.EmailValidator;
import hu.alvivia.vonatinfo2.util.SessionManager;

public class RegisterActivity extends BaseActivity implements RequestCallback {
    /**
     * TAG is built from SearchRouteActivity's simple name, so every extra key below carries that
     * prefix; other screens must read and write them through these constants rather than literal
     * strings.
     */
    private static final String TAG = SearchRouteActivity.class.getSimpleName();
    /**
     * Read once in onCreate and used only by onBackPressed to choose where back leads.
     */
    public static final String EXTRA_RETURNED = TAG + ".intent_extra_visszatert";
    public static final String EXTRA_SHIPPING_DETAILS = TAG + ".intent_extra_shipping_details";
    public static final String EXTRA_CONDITIONS_OF_USE = TAG + ".intent_extra_conditions_of_use";
    public static final String EXTRA_MY_ACCOUNT = TAG + ".intent_extra_my_account";
    public static final String EXTRA_EMAIL_ADDRESS = TAG + ".intent_extra_email_address";
    public static final String EXTRA_PASSWORD = TAG + ".intent_extra_password";
    public static final String EXTRA_PASSWORD_AGAIN = TAG + ".intent_extra_password_again";
    public static final String EXTRA_LAST_NAME = TAG + ".intent_extra_last_name";
    public static final String EXTRA_FIRST_NAME = TAG + ".intent_extra_first_name";
    /**
     * Put as true on both intents to the info screens; nothing in this class reads it.
     */
    public static final String EXTRA_REGISTER_BACK = TAG + ".intent_extra_register_back";

    /**
     * The fallback text survives only when the intent carries no extras bundle at all; with any
     * bundle present, onCreate overwrites it with the email extra, which is null when absent, and
     * setText(null) then shows an empty field.
     */
    String email = VonatInfo.getFallbackText();
    /**
     * These strings hold the last values read from the edit fields; each navigation or submission
     * refreshes them first, so they never lag behind the screen when used.
     */
    String password;
    String passwordAgain;
    String lastName;
    String firstName;

    ClearableEditText emailEdit;
    ClearableEditText passwordEdit;
    ClearableEditText passwordAgainEdit;
    ClearableEditText lastNameEdit;
    ClearableEditText firstNameEdit;
    SwitchCompat conditionsSwitch;
    SwitchCompat shippingSwitch;
    private boolean returned;
    /**
     * Kept in step with the switches by their change listeners and checked together at submission;
     * both must be true to register.
     */
    boolean shippingAccepted;
    boolean conditionsAccepted;
    /**
     * Passed on to the info screens so it survives the round trip, and used by onResult and
     * onBackPressed.
     */
    boolean fromMyAccount;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.registration));
        if (!VonatInfo.isTablet) {
            lockOrientation();
        }
        setContentView(R.layout.activity_register);
        setupActionBar();

        // Both flags default to false, so a plain launch behaves as a fresh registration with
        // normal back handling.
        returned = getIntent().getBooleanExtra(RegisterActivity.EXTRA_RETURNED, false);

        fromMyAccount = getIntent().getBooleanExtra(RegisterActivity.EXTRA_MY_ACCOUNT, false);

        final Bundle extras = getIntent().getExtras();
        // Extras are null only for a launch with no extras; the fields then keep their initial
        // values and the switches start off.
        if (extras != null) {
            email = (String) extras.get(RegisterActivity.EXTRA_EMAIL_ADDRESS);
            password = (String) extras.get(RegisterActivity.EXTRA_PASSWORD);
            passwordAgain = (String) extras.get(RegisterActivity.EXTRA_PASSWORD_AGAIN);
            lastName = (String) extras.get(RegisterActivity.EXTRA_LAST_NAME);
            firstName = (String) extras.get(RegisterActivity.EXTRA_FIRST_NAME);
            // Switch states come from the intent extras with false as default, restoring what the
            // user chose before visiting an info screen.
            shippingAccepted = getIntent().getBooleanExtra(RegisterActivity.EXTRA_SHIPPING_DETAILS, false);
            conditionsAccepted = getIntent().getBooleanExtra(RegisterActivity.EXTRA_CONDITIONS_OF_USE, false);

        }

        emailEdit = (ClearableEditText) findViewById(R.id.email_edit);
        emailEdit.getEditText().setText(email);
        emailEdit.getEditText().setTypeface(Typeface.DEFAULT);
        emailEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailEdit.setHint(R.string.email_address);

        // The keyboard stays hidden on entry even though the email field takes focus just below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emailEdit.requestFocus();

        passwordEdit = (ClearableEditText) findViewById(R.id.password_edit);
        passwordEdit.setHint(R.string.password);
        passwordEdit.getEditText().setText(password);
        passwordEdit.getEditText().setTypeface(Typeface.DEFAULT);
        // The password class flag together with PasswordTransformationMethod masks the typed
        // characters; the repeat field is set up the same way.
        passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        passwordAgainEdit = (ClearableEditText) findViewById(R.id.password_again_text);
        passwordAgainEdit.setHint(R.string.repeat_password);
        passwordAgainEdit.getEditText().setText(passwordAgain);
        passwordAgainEdit.getEditText().setTypeface(Typeface.DEFAULT);
        passwordAgainEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordAgainEdit.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        lastNameEdit = (ClearableEditText) findViewById(R.id.last_name_text);
        lastNameEdit.setHint(R.string.last_name);
        lastNameEdit.getEditText().setText(lastName);
        // Names are capped at 75 characters; with the length check at submission, an accepted name
        // has 2 to 75 characters.
        lastNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        lastNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        firstNameEdit = (ClearableEditText) findViewById(R.id.first_name_text);
        firstNameEdit.setHint(R.string.first_name);
        firstNameEdit.getEditText().setText(firstName);
        firstNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        firstNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        final SpannableString spannableStringShippingDetails = new SpannableString(getString(R.string.privacy_policy_accept) + " ");

        final TextView textViewshippingDetails = (TextView) findViewById(R.id.shipping_details_text);
        textViewshippingDetails.setText(spannableStringShippingDetails);


        shippingSwitch = (SwitchCompat) findViewById(R.id.shipping_details_switch);
        // The switch is set before its listener is attached, so restoring the state does not fire
        // the listener; the field already holds that value anyway.
        shippingSwitch.setChecked(shippingAccepted);
        shippingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                shippingAccepted = isChecked;
            }
        });

        // CompoundButton toggles before calling its click listener, so isChecked here is the new
        // state: turning the switch on opens the privacy info screen, turning it off only clears
        // the flag.
        shippingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shippingSwitch.isChecked()) {
                    final Intent activity = new Intent(RegisterActivity.this, AdatvedelmiActivity.class);

                    // The current text is captured so the info screen can hand it back and the
                    // form can be refilled after this activity finishes.
                    email = emailEdit.getEditText().getText().toString();
                    password = passwordEdit.getEditText().getText().toString();
                    passwordAgain = passwordAgainEdit.getEditText().getText().toString();
                    lastName = lastNameEdit.getEditText().getText().toString();
                    firstName = firstNameEdit.getEditText().getText().toString();

                    activity.putExtra(EXTRA_EMAIL_ADDRESS, email);
                    activity.putExtra(EXTRA_PASSWORD, password);
                    activity.putExtra(EXTRA_PASSWORD_AGAIN, passwordAgain);
                    activity.putExtra(EXTRA_LAST_NAME, lastName);
                    activity.putExtra(EXTRA_FIRST_NAME, firstName);
                    activity.putExtra(EXTRA_MY_ACCOUNT, fromMyAccount);
                    // The terms switch state travels along with the form values.
                    activity.putExtra(EXTRA_CONDITIONS_OF_USE, conditionsAccepted);
                    activity.putExtra(EXTRA_REGISTER_BACK, true);

                    // The info screen is started without a history entry and this activity
                    // finishes, so the form's state exists only in the extras handed on.
                    activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(activity);

                    finish();
                }
            }
        });

        // The label is the terms text, a space, then the accept text appended as a second span.
        final SpannableString spannableString = new SpannableString(getString(R.string.terms_of_use_2) + " ");
        final SpannableString spannableStringRed = new SpannableString(getString(R.string.accept));

        final TextView textView = (TextView) findViewById(R.id.conditions_of_use_text);
        textView.setText(spannableString);
        textView.append(spannableStringRed);

        conditionsSwitch = (SwitchCompat) findViewById(R.id.switch_conditions_of_use);
        conditionsSwitch.setChecked(conditionsAccepted);

        conditionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                conditionsAccepted = isChecked;
            }
        });

        conditionsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the privacy switch: only the off-to-on click leaves for the terms
                // info screen.
                if (conditionsSwitch.isChecked()) {
                    final Intent activity = new Intent(RegisterActivity.this, FelhasznalasiActivity.class);

                    email = emailEdit.getEditText().getText().toString();
                    password = passwordEdit.getEditText().getText().toString();
                    passwordAgain = passwordAgainEdit.getEditText().getText().toString();
                    lastName = lastNameEdit.getEditText().getText().toString();
                    firstName = firstNameEdit.getEditText().getText().toString();

                    activity.putExtra(EXTRA_EMAIL_ADDRESS, email);
                    activity.putExtra(EXTRA_PASSWORD, password);
                    activity.putExtra(EXTRA_PASSWORD_AGAIN, passwordAgain);
                    activity.putExtra(EXTRA_LAST_NAME, lastName);
                    activity.putExtra(EXTRA_FIRST_NAME, firstName);

                    activity.putExtra(EXTRA_MY_ACCOUNT, fromMyAccount);
                    // Both switch states are passed so either can be restored on return.
                    activity.putExtra(EXTRA_SHIPPING_DETAILS, shippingAccepted);
                    activity.putExtra(EXTRA_CONDITIONS_OF_USE, conditionsAccepted);
                    activity.putExtra(EXTRA_REGISTER_BACK, true);

                    activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(activity);

                    finish();
                }
            }
        });

        final Button registrationButton = (Button) findViewById(R.id.registration_button);

        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at click time, so edits made after any earlier navigation are
                // what gets validated and sent.
                email = emailEdit.getEditText().getText().toString();
                password = passwordEdit.getEditText().getText().toString();
                passwordAgain = passwordAgainEdit.getEditText().getText().toString();
                lastName = lastNameEdit.getEditText().getText().toString();
                firstName = firstNameEdit.getEditText().getText().toString();

                // Every field must be non-empty and each name at least two characters; a last name
                // of "K" fails here and gets the all-fields-required message, not a length
                // message.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordAgain) &&
                        !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName) && lastName.length() > 1 && firstName.length() > 1) {

                    // Checks run in a fixed order and only the first failure is reported: fields,
                    // email format, password policy, password match, then consents.
                    if (EmailValidator.isValidEmail(email)) {
                        // Password policy: at least 8 characters with a digit, an upper-case and a lower-case letter
                        final Pattern upperCasePattern = Pattern.compile("[A-Z]");
                        final Pattern lowerCasePattern = Pattern.compile("[a-z]");
                        final Pattern digitPattern = Pattern.compile("[0-9]");
                        // The classes are plain ASCII ranges. "abcdefg1" fails for lacking an
                        // upper-case letter, "Abcdefg1" passes, and "Ábcdefg1" fails because Á is
                        // outside [A-Z].
                        if (password.length() >= 8 && digitPattern.matcher(password).find()
                                && upperCasePattern.matcher(password).find() && lowerCasePattern.matcher(password).find()) {
                            // The repeat must match exactly, case included; matching is only
                            // checked after the policy, so a weak pair reports the policy message.
                            if (password.equals(passwordAgain)) {
                                // Both consents are required; if either switch is off the terms
                                // message is shown and nothing is sent.
                                if (conditionsAccepted && shippingAccepted) {

                                    // Fully qualified because the imported RegistrationRequest is
                                    // the request class that wraps this model object.
                                    final hu.alvivia.vonatinfo2.model.RegistrationRequest registration = new hu.alvivia.vonatinfo2.model.RegistrationRequest();

                                    // Besides the form data, the request carries the app language
                                    // and the device id from DeviceIdUtil.
                                    registration.setLanguage(VonatInfo.getLanguage2());

                                    final RegistrationData registrationData = new RegistrationData();
                                    registrationData.setEmail(email);
                                    registrationData.setPassword(password);
                                    registrationData.setLastName(lastName);
                                    registrationData.setFirstName(firstName);

                                    registration.setRegistration(registrationData);
                                    registration.setUaid(DeviceIdUtil.getDeviceId());

                                    // The model object is wrapped in the request class that
                                    // RequestManager executes; its result reaches this activity
                                    // through onResult.
                                    final RegistrationRequest request = new RegistrationRequest(registration);

                                    final RequestManager requestManager = RequestManager.getInstance();
                                    // Nothing more happens here; the outcome is handled in
                                    // onResult.
                                    requestManager.execute(request, getString(R.string.registration_in_progress));
                                } else {
                                    DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.terms_were_not_accepted), RegisterActivity.this);
                                }
                            } else {
                                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.passwords_do_not_match), RegisterActivity.this);
                            }
                        } else {
                            String errorMessage = getString(R.string.password_policy);
                            DialogHelper.showIconDialog(null, getString(R.string.error_title), errorMessage, RegisterActivity.this);
                        }
                    } else {
                        DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.incorrect_email), RegisterActivity.this);
                    }
                } else {
                    DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.all_fields_are_required), RegisterActivity.this);
                }
            }
        });
    }

    @Override
    public void onResult(final ApiRequest response, final boolean fromApi) {
        // All five conditions must hold: the answer came from the API, is non-null, reports
        // success, is a RegistrationRequest and has its own success flag set. Any other response
        // leaves this method without action.
        if (fromApi && response != null && response.isSuccess() &&
                response instanceof RegistrationRequest && ((RegistrationRequest)response).success)
        {
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Only the positive button acts; other button values pass through the switch
                    // with no effect here.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // email still holds the address read at the last registration click,
                            // which is the one that was sent.
                            SessionManager.setUserName(email);
                            if (fromMyAccount) {
                                // My account is recorded as the pending target only when
                                // registration started there, and this is done before requireLogin
                                // is called.
                                ActivityLauncher.setPendingData(MyAccountActivity.class);
                            }

                            SessionManager.requireLogin(RegisterActivity.this);

                            break;
                    }
                }
            };

            DialogHelper.showTwoButtonResDialog(RegisterActivity.this, R.string.info, R.string.success_registration_message, R.string.button_ok, onClickListener);
        }
    }

    @Override
    public void onBackPressed()
    {

        // Returning from My account goes back there and finishes this screen; returning otherwise
        // opens the login screen; a plain launch uses default back handling.
        if (returned && fromMyAccount) {
            final Intent fiokomABeolvas = new Intent(this, MyAccountActivity.class);
            startActivity(fiokomABeolvas);
            finish();
        } else if (returned) {
            // Unlike the branch above, this activity is not finished, so it stays in the back
            // stack under the login screen.
            final Intent loginActivity = new Intent(this, LoginActivity.class);
            startActivity(loginActivity);
        } else {
            super.onBackPressed();
        }
    }
}
