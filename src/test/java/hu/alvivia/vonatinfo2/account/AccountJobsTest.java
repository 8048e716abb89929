package hu.alvivia.vonatinfo2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import hu.alvivia.vonatinfo2.gui.activity.ChangeDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.ChangePasswordActivity;
import hu.alvivia.vonatinfo2.gui.activity.LoginActivity;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.MyAccountActivity;
import hu.alvivia.vonatinfo2.gui.activity.PasswordChangeActivity;
import hu.alvivia.vonatinfo2.gui.activity.UnregActivity;
import hu.alvivia.vonatinfo2.gui.activity.UserDataChangeActivity;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.SessionManager;

/** The account jobs from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AccountJobsTest {

    /**
     * Field initialisers run in textual order, so steps exists before host is read from it. The
     * test and the helpers then act on the same app.
     */
    private final AccountSteps steps = new AccountSteps();
    private final AppHost host = steps.host;

    /**
     * Running the reset both before and after each test keeps a test that stops halfway from
     * leaving its state to the next one.
     */
    @Before
    @After
    public void reset() {
        AccountSteps.reset();
    }

    /** Logs in with the account screen as the pending target, as its Log in button leaves it. */
    private void logInToAccountScreen(String email) {
        // setPendingData must come before logIn: the login picks up the account screen as the
        // place to go, and host.current then checks that it got there.
        steps.start();
        steps.register(email);
        ActivityLauncher.setPendingData(MyAccountActivity.class);
        steps.logIn(AccountSteps.PASSWORD);
        host.current(MyAccountActivity.class);
    }

    @Test
    public void registerFromTheDrawer() {
        steps.start();
        steps.register("register@example.com");

        // Registration ends on the login screen with the new address already filled in. The server
        // holds the password the form sent.
        host.current(LoginActivity.class);
        assertTrue(host.screen(), host.screen().contains("[Email address: register@example.com]"));
        assertEquals(AccountSteps.PASSWORD, StandInApp.server.data.password("register@example.com"));
    }

    @Test
    public void loginOpensTheAccountScreenAndTheDrawerShowsTheLoggedInItems() {
        // The login must open the account screen, and the drawer must switch from Registration to
        // the logged-in items.
        logInToAccountScreen("login@example.com");
        String account = host.screen();
        assertTrue(account, account.contains("Change personal details") && account.contains("Log out"));
        assertFalse(account, account.contains("Registration"));
        // the user's data came with GetFelhasznaloAdat into the local user row
        RegistrationData user = UserDao.getActiveUser();
        assertEquals("login@example.com", user.getEmail());
        assertEquals("Kovacs", user.getLastName());
        // deleting the account asks VanErvenyesJegy first: no valid ticket, so the warning comes
        host.tap("Delete account");
        assertTrue(host.screen(), host.screen().contains("Deleting your account also deletes"));
        // The first back closes the delete warning. The second leaves the account screen for the
        // main screen, whose drawer is checked next.
        host.back();

        host.back();
        host.current(MainActivity.class);
        String drawer = steps.accountItems();
        assertTrue(drawer, drawer.contains("Change password") && drawer.contains("Delete account"));
        // "Yes" confirms the logout, after which the session is gone and the drawer offers
        // Registration again.
        host.tap("Log out");
        host.tap("Yes");
        assertFalse(SessionManager.hasValidSession());
        assertTrue(steps.accountItems().contains("Registration"));
        // the login screen offers the saved e-mail address
        host.tap("Log in");
        assertTrue(host.screen(), host.screen().contains("[Email address: login@example.com]"));
    }

    @Test
    public void changeDataOnTheAccountScreenAndFromTheDrawer() {
        // Both ways of changing personal details are used: UserDataChangeActivity from the account
        // screen, then ChangeDataActivity from the drawer.
        logInToAccountScreen("data@example.com");
        host.tap("Change personal details");
        host.current(UserDataChangeActivity.class);
        assertTrue(host.screen(), host.screen().contains("[Last name: Kovacs]"));
        host.type("Last name", "Szabo");
        host.tap("Save");
        host.tap("OK");
        host.current(MyAccountActivity.class);

        host.back();
        host.back();
        steps.drawer("My account", "Change personal details");
        host.current(ChangeDataActivity.class);
        // the form shows what the server stored
        assertTrue(host.screen(), host.screen().contains("[Last name: Szabo]"));
        host.type("First name", "Eva");
        host.tap("Save");
        assertTrue(host.screen(), host.screen().contains("Your details have been changed."));
        host.tap("OK");

        host.current(MainActivity.class);
        // The local row holds both changes, Szabo from the first form and Eva from the second.
        // This also shows that the second form started from the server's data.
        RegistrationData user = UserDao.getActiveUser();
        assertEquals("Szabo", user.getLastName());
        assertEquals("Eva", user.getFirstName());
    }

    @Test
    public void changePasswordOnTheAccountScreenAndFromTheDrawer() {
        // The password is changed twice, once through PasswordChangeActivity and once through
        // ChangePasswordActivity.
        logInToAccountScreen("password@example.com");
        host.tap("Change password");
        host.current(PasswordChangeActivity.class);
        host.type("Current password", AccountSteps.PASSWORD);
        host.type("Password", "Better456");
        host.type("Repeat password", "Better456");
        host.tap("Change password");
        host.tap("OK");
        host.current(MyAccountActivity.class);

        host.back();
        steps.drawer("My account", "Change password");
        host.current(ChangePasswordActivity.class);
        // the current password is the one changed above
        host.type("Current password", "Better456");
        host.type("Password", "Best789x");
        host.type("Repeat password", "Best789x");
        host.tap("Change password");
        assertTrue(host.screen(), host.screen().contains("Your password has been changed."));
        host.tap("OK");

        // Only the server's stored password proves that the second change reached it.
        assertEquals("Best789x", StandInApp.server.data.password("password@example.com"));
    }

    @Test
    public void deleteAccountFromTheDrawer() {
        // Here the login leaves no pending target, so the account is deleted from the drawer.
        steps.start();
        steps.register("delete@example.com");
        steps.logIn(AccountSteps.PASSWORD);
        steps.drawer("My account", "Delete account");
        host.tap("Yes");
        // no valid ticket: the warning, then the login again with the address fixed
        host.tap("OK");
        host.current(LoginActivity.class);
        assertTrue(host.screen(), host.screen().contains("[Email address: delete@example.com]"));
        steps.logIn(AccountSteps.PASSWORD);
        // After the repeated login the app goes straight to UnregActivity to finish the deletion.
        host.current(UnregActivity.class);
        host.tap("Delete account");
        assertTrue(host.screen(), host.screen().contains("Your account has been deleted."));
        host.tap("OK");

        host.current(MainActivity.class);
        // The deletion must clear four places: the session, the local user row, the saved user
        // name in the preferences, and the account on the server.
        assertFalse(SessionManager.hasValidSession());
        assertNull(UserDao.getUserByEmail2("delete@example.com"));
        assertFalse(VonatInfo.getAppContext().getSharedPreferences("MY_PREFS_NAME", 0).contains(LoginActivity.usernameKey));
        assertNull(StandInApp.server.data.password("delete@example.com"));
        assertTrue(steps.accountItems().contains("Registration"));
    }
}
