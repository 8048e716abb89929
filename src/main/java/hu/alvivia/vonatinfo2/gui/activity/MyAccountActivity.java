/*
 * Account screen that shows login and registration buttons when there is no valid session, and
 * data change, password change, unregister and logout buttons (plus the NMFR account button when
 * VonatInfo.usesDvnmfr() is true) when there is one. The data change and password change buttons
 * send the same UserDataRequest through the RequestManager singleton. The editUserData flag, set
 * just before sending, decides which screen onResult opens. The unregister button sends a
 * ValidTicketCheckRequest. onResult then either offers logout plus re-login with UnregActivity as
 * the pending target, or points the user to the ticket list.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.UserDataRequest;
import hu.alvivia.vonatinfo2.request.ValidTicketCheckRequest;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrManageAccountActivity;
import hu.alvivia.vonatinfo2.model.CustomerRequest;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.TokenRequest;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;

/**
 * Which buttons are visible depends on whether a session is valid. Button results arrive
 * asynchronously through onResult.
 */
public class MyAccountActivity extends BaseActivity implements RequestCallback {
    /**
     * Assigned in onCreate; visibility switches between a logged-in set and a logged-out set, and
     * only the logout handler changes it after creation.
     */
    Button loginButton;
    Button registrationButton;
    Button changeDataButton;
    Button logoutButton;
    Button changePasswordButton;
    Button unregButton;
    Button nmfrAccountButton;

    /**
     * Shared between the two request buttons and onResult: true routes the user data result to
     * UserDataChangeActivity, false to PasswordChangeActivity. The value at the moment the result
     * arrives decides, so it reflects whichever of the two buttons was pressed last.
     */
    Boolean editUserData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        setTitle(getString(R.string.my_account));

        setupActionBar();

        nmfrAccountButton = (Button) findViewById(R.id.btnNMFRAccount);
        nmfrAccountButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, NmfrManageAccountActivity.class));
            }
        });

        registrationButton = (Button) findViewById(R.id.registration_button);
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(MyAccountActivity.this, RegisterActivity.class);
                myIntent.putExtra(RegisterActivity.EXTRA_MY_ACCOUNT, true);
                startActivity(myIntent);
                // Disabled so repeated taps do not start several RegisterActivity instances;
                // onResume enables it again when the user comes back to this screen.
                registrationButton.setEnabled(false);
            }
        });

        changeDataButton = (Button) findViewById(R.id.btnChangeData);
        changeDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request is sent so that onResult opens the data change screen for
                // this result.
                editUserData = true;
                CustomerRequest customer = new CustomerRequest();
                customer.setUserId(VonatInfo.getSessionToken());
                customer.setLanguage(VonatInfo.getLanguage2());
                customer.setToken(SessionManager.getToken());
                customer.setUaId(DeviceIdUtil.getDeviceId());

                UserDataRequest apiRequest = new UserDataRequest(customer);
                RequestManager.getInstance().execute(apiRequest,
                        getString(R.string.loading_data_2));
            }
        });

        changePasswordButton = (Button) findViewById(R.id.button_change_password);
        changePasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apart from this flag and the loading text, the request is built exactly like the
                // data change one, so only the flag tells onResult to open PasswordChangeActivity.
                editUserData = false;
                CustomerRequest customer = new CustomerRequest();
                customer.setUserId(VonatInfo.getSessionToken());
                customer.setLanguage(VonatInfo.getLanguage2());
                customer.setToken(SessionManager.getToken());
                customer.setUaId(DeviceIdUtil.getDeviceId());

                UserDataRequest apiRequest = new UserDataRequest(customer);
                RequestManager.getInstance().execute(apiRequest,
                        getString(R.string.load_data));
            }
        });

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is registered as the pending target before login is required, the
                // same pattern onResult uses with UnregActivity for the unregistration flow.
                ActivityLauncher.setPendingData(MyAccountActivity.class);
                SessionManager.requireLogin(MyAccountActivity.this);
            }
        });

        unregButton = (Button) findViewById(R.id.button_unreg);
        unregButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering starts with a ticket check. The outcome is handled in
                // onResult: with no valid tickets a confirmation follows, otherwise the
                // ticket list is offered.
                final TokenRequest ticketCheck = new TokenRequest();
                ticketCheck.setUserId(VonatInfo.getSessionToken());
                ticketCheck.setLanguage(VonatInfo.getLanguage2());
                ticketCheck.setToken(SessionManager.getToken());
                ticketCheck.setDeviceId(DeviceIdUtil.getDeviceId());

                ApiRequest unreg = new ValidTicketCheckRequest(ticketCheck);
                RequestManager.getInstance().execute(unreg,
                        getString(R.string.verify_account));

            }
        });

        logoutButton = (Button) findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout the buttons are set to the same state as the no-session branch at
                // the end of onCreate, without recreating the activity.
                SessionManager.logout();
                loginButton.setVisibility(View.VISIBLE);
                registrationButton.setVisibility(View.VISIBLE);
                changeDataButton.setVisibility(View.GONE);
                logoutButton.setVisibility(View.GONE);
                changePasswordButton.setVisibility(View.GONE);
                unregButton.setVisibility(View.GONE);
                nmfrAccountButton.setVisibility(View.GONE);
            }
        });

        // Visibility is decided once here. Example: with a valid session and usesDvnmfr() false,
        // the NMFR button stays GONE while the four account buttons show.
        if (SessionManager.hasValidSession()) {
            loginButton.setVisibility(View.GONE);
            registrationButton.setVisibility(View.GONE);
            changeDataButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);
            unregButton.setVisibility(View.VISIBLE);
            nmfrAccountButton.setVisibility(View.GONE);
            if(VonatInfo.usesDvnmfr()){
                nmfrAccountButton.setVisibility(View.VISIBLE);
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            registrationButton.setVisibility(View.VISIBLE);
            changeDataButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
            unregButton.setVisibility(View.GONE);
            nmfrAccountButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the registration button that its click handler disabled before starting
        // RegisterActivity.
        registrationButton.setEnabled(true);
    }

    @Override
    public final void onResult(ApiRequest request, boolean isRecoveryFromBackground) {
        if (request instanceof ValidTicketCheckRequest) {
            if (isRecoveryFromBackground && request.isSuccess()) {
                final ValidTicketCheckRequest unreg = (ValidTicketCheckRequest) request;
                // The valid field being false is taken as "no valid tickets", so unregistration
                // may proceed to the confirmation dialog.
                if (!unreg.valid) {// no valid tickets

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int option) {
                            // Logout happens before LoginActivity starts (the e-mail is kept as
                            // the fallback text it shows), and UnregActivity is set as the pending
                            // target. The unregKey extra marks this login as part of
                            // unregistration.
                            if (option == DialogInterface.BUTTON_POSITIVE) {
                                VonatInfo.setFallbackText(VonatInfo.getSessionToken());
                                SessionManager.logout();
                                Intent loginActivity = new Intent(MyAccountActivity.this,
                                        LoginActivity.class);
                                loginActivity.putExtra(LoginActivity.unregKey, true);
                                ActivityLauncher.setPendingData(UnregActivity.class);
                                startActivity(loginActivity);
                            }
                        }
                    };
                    // The cancel listener does nothing, so dismissing this dialog leaves the user
                    // on this screen with the session intact.
                    DialogHelper.showDialogWithCancel(
                            MyAccountActivity.this,
                            getString(R.string.refund_kapcsoltazon_attention_title),
                            getString(R.string.unreg_pre_dialog),
                            R.string.button_ok, onClickListener,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }, true);
                } else {// user has tickets, can't unregister
                    // Only the positive button does anything here; it opens the ticket list, and
                    // the session is left as it is.
                    DialogInterface.OnClickListener buttonCb = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int option) {
                            if (option == DialogInterface.BUTTON_POSITIVE) {

                                Intent intent = new Intent(MyAccountActivity.this,
                                        JegyekActivity.class);
                                startActivity(intent);
                            }
                        }
                    };
                    DialogHelper.showTwoButtonResDialog(MyAccountActivity.this,
                            R.string.error, R.string.unreg_tickets,
                            R.string.button_ok, buttonCb);
                }

            }
        }
        if (request instanceof UserDataRequest) {
            // Same guard as the ticket check branch: an unsuccessful or non-recovery result opens
            // neither target screen.
            if (!isRecoveryFromBackground || !request.isSuccess()) {
                return;
            }
            final RegistrationData userData = ((UserDataRequest) request).userData;
            Intent intent = null;
            if (editUserData) {
                intent = new Intent(MyAccountActivity.this, UserDataChangeActivity.class);
            } else {
                intent = new Intent(MyAccountActivity.this, PasswordChangeActivity.class);
            }
            // When userData is null the target screen still opens, just without the prefilled
            // e-mail and name extras.
            if (userData != null) {
                // Both target screens receive their extras under RegisterActivity's key constants.
                intent.putExtra(RegisterActivity.EXTRA_EMAIL_ADDRESS, userData.getEmail());
                intent.putExtra(RegisterActivity.EXTRA_LAST_NAME, userData.getLastName());
                intent.putExtra(RegisterActivity.EXTRA_FIRST_NAME, userData.getFirstName());
            }

            startActivity(intent);
        }
    }
}
