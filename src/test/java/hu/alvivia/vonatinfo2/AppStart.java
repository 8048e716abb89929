package hu.alvivia.vonatinfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): the app's launcher activity under Robolectric against the stand-in server,
 * printing what each screen shows. Optional steps: -Dsteps='tap TEXT (or @id); type FIELD=TEXT; menu TITLE;
 * home; back; wait'. Not part of the test run; started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AppStart {

    @Test
    public void run() {
        AppHost host = new AppHost();
        host.start();
        System.out.println(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println(">> " + step);
            String verb = step.split(" ", 2)[0];
            String arg = step.length() > verb.length() ? step.substring(verb.length() + 1).trim() : "";
            switch (verb) {
                case "tap": host.tap(arg); break;
                case "type": host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "menu": host.menu(arg); break;
                case "back": host.back(); break;
                case "home": host.home(); break;
                case "wait": host.settle(); break;
                default: throw new IllegalArgumentException("Unknown step: " + step);
            }
            System.out.println(host.screen());
        }
    }
}
