package hu.alvivia.vonatinfo2;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Field;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;

import standin.StandInServer;

/**
 * The app against the stand-in server: the server is started once and the app's server settings
 * (the prefs that VonatInfo.initialize() reads) point at it before the app starts. Each test is a
 * fresh device: its clock shows the real time and the app's database starts empty.
 */
public class StandInApp extends VonatInfo {

    public static StandInServer server;

    @Override
    public void onCreate() {
        try {
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            // The database helper is a static singleton; one left by an earlier test would keep
            // that test's database.
            Field helper = DatabaseHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
            if (server == null) {
                server = StandInServer.start(0);
            }
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences.Editor prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
            prefs.putInt("versionCode", versionCode);
            prefs.putString("urlSzerver", server.baseUrl() + "VIM/PR/MobileService.svc/");
            prefs.putString("urlSecure", server.baseUrl() + "VIM/PR/MobileService.svc/");
            prefs.putString("urlChat", server.baseUrl() + "VIMCHAT/PR/MobileService.svc/");
            prefs.commit();
        } catch (IOException | PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // The bank's payment page is a page of the stand-in too (OTPActivity knows the bank's
        // pages by "simplepay.hu" in their address).
        VonatInfo.paymentUrl = server.baseUrl() + "PAY/simplepay.hu/pay?";
    }
}
