package hu.alvivia.vonatinfo2.account;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.SessionManager;

/** The account steps the tests share, done on the app's screens from its start. */
final class AccountSteps {

    static final String PASSWORD = "Secret123";

    final AppHost host = new AppHost();

    /** Starts the app and closes the notices the main screen opens with. */
    void start() {
        host.start();
        for (int i = 0; i < 5 && host.dialog() != null; i++) {
            host.tap("OK");
        }
    }

    /** Chooses an item of a drawer group. */
    void drawer(String group, String item) {
        host.home();
        host.tap(group);
        host.tap(item);
    }

    /** Opens the registration form from the drawer and fills it in. */
    void fillRegistration(String email, String password) {
        drawer("My account", "Registration");
        host.type("Email address", email);
        host.type("Password", password);
        host.type("Repeat password", password);
        host.type("Last name", "Kovacs");
        host.type("First name", "Anna");
    }

    /** Gives both consents: each switch opens its policy page, accepting it comes back to the form. */
    void consent() {
        host.tap("Privacy statement");
        host.tap("I accept");
        host.tap("Terms of use");
        host.tap("I accept");
    }

    /** Registers through the form; the app then opens the login screen. */
    void register(String email) {
        fillRegistration(email, PASSWORD);
        consent();
        host.tap("Registration");
        host.tap("OK");
    }

    /** Logs in on the login screen with the e-mail address it shows. */
    void logIn(String password) {
        host.type("Password", password);
        host.tap("Log in");
    }

    /** What the drawer's account group offers. */
    String accountItems() {
        host.home();
        host.tap("My account");
        return host.screen();
    }

    /** The process-wide session state goes with the test's process. */
    static void reset() {
        SessionManager.logout();
        ActivityLauncher.setPendingData(null);
        VonatInfo.setOffline(false);
    }
}
