package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas;

import android.app.Activity;

/**
 * Navigation of the international purchase screen: the activity that starts the next screens.
 */
public class Router {
    public final Activity activity;

    public Router(Activity activity) {
        this.activity = activity;
    }
}
