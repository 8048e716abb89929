/*
 * Lets a logged-in user edit their e-mail address, last name and first name, and saves them with a
 * SetUserDataRequest. onCreate fills the e-mail field from the session token and the name fields
 * from intent extras. The save button validates the input, copies it onto the active user from
 * UserDao, records whether the e-mail changed, and sends the request. onResult writes the user
 * locally under the old e-mail. It then either logs out and sends the user to log in with the new
 * address, or returns to MyAccountActivity. onBackPressed picks its target from two intent flags.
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
import android.widget.Button;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.SetUserDataRequest;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.RegistrationRequest;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.EmailValidator;
import hu.alvivia.vonatinfo2.util.SessionManager;

public class UserDataChangeActivity extends BaseActivity implements RequestCallback {

  /**
   * Set when the activity object is built, so it prefills the e-mail field; the save button
   * overwrites it with the typed text.
   */
  String email = VonatInfo.getSessionToken();
  String lastName;
  String firstName;

  /**
   * Reset on each save attempt and set only when the typed e-mail differs from the stored one;
   * onResult uses it to choose between logout and MyAccountActivity.
   */
  boolean emailChanged = false;

  /**
   * The address before the change, used as the key when UserDao.updateUser writes the edited data;
   * it stays null until onResult fills it when the e-mail is unchanged.
   */
  String oldEmail;

  ClearableEditText emailEdit;
  ClearableEditText lastNameEdit;
  ClearableEditText firstNameEdit;

  /**
   * The active user loaded at save time and edited in place; onResult writes this same object
   * back.
   */
  RegistrationData userData;

  private boolean fromLogin;

  private boolean hasAccount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.change_data));

    if (!VonatInfo.isTablet)
      lockOrientation();

    setContentView(R.layout.activity_change_user_data);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      lastName = (String) bundle.get(RegisterActivity.EXTRA_LAST_NAME);
      firstName = (String) bundle.get(RegisterActivity.EXTRA_FIRST_NAME);
    }

    // These flags drive onBackPressed and default to false when the extras are absent.
    fromLogin = getIntent().getBooleanExtra(RegisterActivity.EXTRA_RETURNED, false);
    hasAccount = getIntent().getBooleanExtra(RegisterActivity.EXTRA_MY_ACCOUNT, false);

    setupActionBar();

    emailEdit = findViewById(R.id.email_edit);
    emailEdit.getEditText().setText(email);
    emailEdit.getEditText().setTypeface(Typeface.DEFAULT);
    emailEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
      | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    emailEdit.setHint(R.string.email_address);

    // Keeps the keyboard hidden even though the e-mail field takes focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    emailEdit.requestFocus();

    lastNameEdit = findViewById(R.id.last_name_text);
    lastNameEdit.setHint(R.string.last_name);
    lastNameEdit.getEditText().setText(lastName);
    lastNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
    lastNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

    firstNameEdit = findViewById(R.id.first_name_text);
    firstNameEdit.setHint(R.string.first_name);
    firstNameEdit.getEditText().setText(firstName);
    firstNameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
    firstNameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

    Button saveBtn = findViewById(R.id.save_button);
    saveBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        email = emailEdit.getEditText().getText().toString();
        lastName = lastNameEdit.getEditText().getText().toString();
        firstName = firstNameEdit.getEditText().getText().toString();

        // Needs a non-empty e-mail and both names at least two characters long. For example, last
        // name "Al" with first name "B" fails and shows all_fields_are_required.
        if (!TextUtils.isEmpty(email) &&
          !(TextUtils.isEmpty(lastName) && TextUtils.isEmpty(firstName)) &&
          lastName.length() > 1 && firstName.length() > 1) {
          if (EmailValidator.isValidEmail(email)) {
            userData = UserDao.getActiveUser();

            emailChanged = false;
            // The comparison is exact, so an e-mail that differs only in letter case also counts
            // as changed and later forces a logout.
            if (!userData.getEmail().equals(email)) {
              emailChanged = true;
              oldEmail = userData.getEmail();
            }

            userData.setEmail(email);
            userData.setLastName(lastName);
            userData.setFirstName(firstName);

            RegistrationRequest request = new RegistrationRequest();
            request.setRegistration(userData);

            request.setLanguage(VonatInfo.getLanguage2());
            request.setToken(SessionManager.getToken());
            request.setUaid(DeviceIdUtil.getDeviceId());

            SetUserDataRequest setUserDataRequest = new SetUserDataRequest(request);
            RequestManager.getInstance().execute(setUserDataRequest, UserDataChangeActivity.this.getString(R.string.save_data));
          }
          else {
            DialogHelper.showIconDialog(null, UserDataChangeActivity.this.getString(R.string.error),
              UserDataChangeActivity.this.getString(R.string.incorrect_email), UserDataChangeActivity.this);
          }
        }
        else {
          DialogHelper.showIconDialog(null, UserDataChangeActivity.this.getString(R.string.error),
            UserDataChangeActivity.this.getString(R.string.all_fields_are_required), UserDataChangeActivity.this);
        }
      }

    });
  }

  @Override
  public void onBackPressed() {
    // From login with an account: open MyAccountActivity and finish. From login without one: open
    // LoginActivity and leave this screen on the stack. Otherwise use the normal back behaviour.
    if (fromLogin && hasAccount) {
      startActivity(new Intent(this, MyAccountActivity.class));
      finish();
    }
    else if (fromLogin) {
      startActivity(new Intent(this, LoginActivity.class));
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  public final void onResult(ApiRequest apiRequest, boolean success) {
    // Failures and other request types fall through with no dialog from this class.
    if (success && apiRequest != null && apiRequest.isSuccess()) {
      if (apiRequest instanceof SetUserDataRequest) {
        boolean dataChangeResult = ((SetUserDataRequest) apiRequest).saved;
        if (dataChangeResult) {

          // With an unchanged e-mail, oldEmail is still null here and takes the current address,
          // which then serves as the update key.
          if (oldEmail == null) {
            oldEmail = userData.getEmail();
          }

          if (userData != null) {
            UserDao.updateUser(userData, oldEmail);
          }

          if (emailChanged) {
            DialogHelper.showMixedDialog(UserDataChangeActivity.this, R.string.info,
              UserDataChangeActivity.this.getString(R.string.success_registration_message),
              R.string.button_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  // Logout waits for the user's confirmation; the new address goes to
                  // LoginActivity as EXTRA_EMAIL_ADDRESS.
                  SessionManager.logout();
                  Intent loginIntent = new Intent(UserDataChangeActivity.this, LoginActivity.class);
                  loginIntent.putExtra(RegisterActivity.EXTRA_EMAIL_ADDRESS, userData.getEmail());

                  startActivity(loginIntent);
                }
              }
            });
          }
          else {

            DialogHelper.showMixedDialog(UserDataChangeActivity.this, R.string.info,
              UserDataChangeActivity.this.getString(R.string.data_change_success),
              R.string.button_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  Intent loginIntent = new Intent(UserDataChangeActivity.this, MyAccountActivity.class);
                  startActivity(loginIntent);
                  finish();
                }
              }
            });
          }
        }
      }
    }
  }

}
