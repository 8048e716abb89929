/*
 * Checks the branches beneath the account jobs. The registration form refuses bad input before
 * anything is sent, a wrong password gets no session, and a password from "Forgotten password"
 * forces a change. A stored session is extended at the next start, or dropped if it has run out.
 * restart() imitates a fresh process by clearing the in-memory session and writing a session into
 * the user table. It then replaces steps and host with new ones and starts the app again.
 */
package hu.alvivia.vonatinfo2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.gui.activity.ChangePasswordActivity;
import hu.alvivia.vonatinfo2.gui.activity.LoginActivity;
import hu.alvivia.vonatinfo2.gui.activity.RegisterActivity;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.SessionManager;

/** The rules and branches the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AccountRulesTest {

    /**
     * These fields are not final because restart() replaces them with a new AccountSteps and its
     * host.
     */
    private AccountSteps steps = new AccountSteps();
    private AppHost host = steps.host;

    @Before
    @After
    public void reset() {
        AccountSteps.reset();
    }

    @Test
    public void registrationFormStopsAWeakPasswordAndMissingConsentBeforeSending() {
        steps.start();
        // "secret12" is refused by the form's password rule, and the OK closes that message.
        steps.fillRegistration("rules@example.com", "secret12");
        steps.consent();
        host.tap("Registration");
        assertTrue(host.screen(), host.screen().contains("The password must be at least 8 characters long"));
        host.tap("OK");

        host.type("Password", "Secret12");
        host.type("Repeat password", "Secret12");
        // After consent(), tapping "Terms of use" leaves the terms unaccepted, as the next message
        // shows.
        host.tap("Terms of use");
        host.tap("Registration");
        assertTrue(host.screen(), host.screen().contains("You must accept the terms of use."));
        host.tap("OK");

        host.current(RegisterActivity.class);
        // the stand-in takes any password: nothing reached it
        assertNull(StandInApp.server.data.password("rules@example.com"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndForcesTheChangeOfATemporaryOne() {
        steps.start();
        steps.register("forgot@example.com");
        // A wrong password shows the error, stays on the login screen and creates no session.
        steps.logIn("Wrong123");
        assertTrue(host.screen(), host.screen().contains("Incorrect e-mail address or password."));
        host.tap("OK");
        host.current(LoginActivity.class);
        assertFalse(SessionManager.hasValidSession());

        // "Yes" confirms the request. The server then replaces the password, and the test reads
        // the new one back from server.data as the temporary password.
        host.menu("Forgotten password");
        host.tap("Yes");
        assertTrue(host.screen(), host.screen().contains("A new password has been sent"));
        host.tap("OK");
        // the password from the e-mail
        steps.logIn(StandInApp.server.data.password("forgot@example.com"));
        // Logging in with the temporary password leads to ChangePasswordActivity and not to the
        // normal target.
        host.current(ChangePasswordActivity.class);
        assertTrue(host.screen(), host.screen().contains("You logged in with a temporary password."));
        host.tap("OK");
        host.type("Current password", StandInApp.server.data.password("forgot@example.com"));
        host.type("Password", "Better456");
        host.type("Repeat password", "Better456");
        host.tap("Change password");
        host.tap("OK");

        assertEquals("Better456", StandInApp.server.data.password("forgot@example.com"));
        assertFalse(VonatInfo.isOffline());
    }

    @Test
    public void aStoredSessionIsExtendedAtStartUnlessItHasRunOut() {
        steps.start();
        steps.register("session@example.com");
        // "Keep me logged in" must be ticked before the login, so that the session is kept across
        // starts.
        host.tap("Keep me logged in");
        steps.logIn(AccountSteps.PASSWORD);
        host.tap("OK");
        String token = SessionManager.getToken();
        // Token validity is kept in seconds, so now is taken in seconds as well.
        long now = System.currentTimeMillis() / 1000;

        // the next start, with a stored session that runs out within the day
        restart(token, now + 3600);
        assertNotEquals(token, SessionManager.getToken());
        RegistrationData user = UserDao.getActiveUser();
        assertEquals(SessionManager.getToken(), user.getToken());
        assertTrue(Long.parseLong(user.getTokenValidity()) > now + 23 * 3600);
        assertTrue(steps.accountItems().contains("Log out"));

        // a stored session that has run out is not used
        restart(SessionManager.getToken(), now - 60);
        assertFalse(SessionManager.hasValidSession());
        assertTrue(steps.accountItems().contains("Registration"));
    }

    /**
     * Starts the app again as a new process would find it: no session in memory, the user row
     * holding the stored session and the save choice on.
     */
    private void restart(String token, long validity) {
        // logout() empties the in-memory session, so only the database row can carry a session
        // into the next start.
        SessionManager.logout();
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("token_validity", String.valueOf(validity));
        // The update has no where clause, so it writes every row of the user table. The class lock
        // is held around the open and close pair.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            db.update("user", values, null, null);
            DatabaseHelper.getInstance().closeDatabase2(db);
        }
        // The save choice must be on for the start to look at the stored session at all.
        VonatInfo.getAppContext().getSharedPreferences("MY_PREFS_NAME", 0).edit()
                .putBoolean(LoginActivity.saveDataKey, true).commit();
        steps = new AccountSteps();
        host = steps.host;
        steps.start();
    }
}
