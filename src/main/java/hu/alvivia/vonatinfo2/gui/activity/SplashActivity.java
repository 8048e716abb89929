/*
 * Startup screen that shows an intro picture or a looping muted video while it downloads reference
 * data, then moves on to the main or map screen. onCreate blocks emulators unless allowed, shows
 * server paths and version, creates the database tables, picks the intro, reads the saved
 * per-category values from preferences, and after 500 ms calls loadData. loadData sends a
 * BasicDataRequest built from those values, or offers an offline tickets screen when there is no
 * network. onResult saves the returned values and may refresh the session, and onDone either shows
 * a discount-change dialog or calls openNextScreen, retrying loadData on failure. openNextScreen
 * leaves only once the station table has rows, otherwise it reloads.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.BasicDataRequest;
import hu.alvivia.vonatinfo2.request.LoginExtendRequest;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.view.MutedVideoView;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.EmulatorDetector;
import hu.alvivia.vonatinfo2.util.PrefsStore;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.Date;

public class SplashActivity extends BaseActivity implements RequestCallback {

    /**
     * Keys are prefixed with this class's simple name, so the station key is
     * "SplashActivity.station"; each stores the value sent back to the server in the matching
     * BasicDataRequest argument.
     */
    private static final String classTag = SplashActivity.class.getSimpleName();
    private static final String stationKey = classTag + ".station";
    private static final String ratingKey = classTag + ".rating";
    private static final String discountKey = classTag + ".discount";
    private static final String serviceKey = classTag + ".service";
    private static final String passTypesKey = classTag + ".passtypes";
    private static final String routeConditionKey = classTag + ".routeCondition";
    private static final String trainBreedKey = classTag + ".trainbreed";
    private static final String parameterKey = classTag + ".parameter";
    private static final String kozteruletJellegKey = classTag + ".KozteruletJelleg";
    private static final String keretRendszerAdatokKey = classTag + ".keretRendszerAdatok";
    private static final String afaKodKey = classTag + ".afaKod";
    private static final String megyeKodKey = classTag + ".megyeKod";
    /**
     * Built from SettingsActivity's simple name, giving the file "SettingsActivity_sharPrefName";
     * public so other classes can open the same preferences file.
     */
    public static final String sharedPrefName = SettingsActivity.class.getSimpleName() + "_sharPrefName";
    public static final String trainKey = classTag + ".train";
    /**
     * Taken when the activity instance is constructed; openNextScreen only navigates once the
     * clock has moved past this value.
     */
    private long startTime = new Date().getTime();
    private SharedPreferences prefs;
    /**
     * Copies of the saved values, read once in onCreate; onResult writes new values to preferences
     * but not to these fields, so a retry from the same instance sends the values read at start.
     */
    private String station;
    private String rating;
    private String discount;
    private String service;
    private String passTypes;
    private String routeCondition;
    private String trainBreed;
    private String parameter;
    private String kozteruletJelleg;
    private String keretRendszerAdatok;
    private String afaKod;
    private String megyeKod;
    private MutedVideoView videoView;
    private ImageView imageView;
    private LinearLayout videoParentLayout;
    private LinearLayout imageParentLayout;
    /**
     * Created with the no-argument constructor during construction, so it posts to the looper of
     * the thread building the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Re-enters openNextScreen when it must wait for the clock to advance past startTime.
     */
    private final Runnable nextScreenRunnable = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the app-wide flags are in place before any base-class setup
        // runs.
        VonatInfo.restartReason = "memoryLost";
        VonatInfo.initialized = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        boolean isEmulator = EmulatorDetector.isEmulator();
        // On a disallowed emulator only the dialog is shown; the early return skips all data
        // loading, and confirming it closes the activity.
        if (isEmulator && !VonatInfo.emulatorAllowed) {
            DialogHelper.showMixedDialog(this, R.string.info, getString(R.string.emulator_check_warning), R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            });
            return;
        }

        // Unless the URL contains "/PR/", the service paths are shown above the version
        String url = "";
        if (!VonatInfo.serverUrl.contains("/PR/")) {
            // Takes the path segment between "/VIM/" (5 characters) and "/MobileService.svc", e.g.
            // "/VIM/ABC/MobileService.svc" yields "ABC"; both markers must be present or substring
            // throws.
            url += VonatInfo.serverUrl.substring(VonatInfo.serverUrl.indexOf("/VIM/") + 5, VonatInfo.serverUrl.indexOf("/MobileService.svc")) + "\n";
            url += VonatInfo.chatUrl.substring(VonatInfo.chatUrl.indexOf("/VIMCHAT/") + 9, VonatInfo.chatUrl.indexOf("/MobileService.svc")) + "\n";
        }
        // The version line reads "name(code)", falling back to an empty name and code 0 when
        // package info cannot be read.
        PackageInfo packageInfo = getAppPackageInfo();
        url += packageInfo != null ? packageInfo.versionName : "";
        packageInfo = getAppPackageInfo();
        url += "(" + (packageInfo != null ? packageInfo.versionCode : 0) + ")";

        TextView txtVersion = (TextView) findViewById(R.id.activitySplash_txtvVersion);
        txtVersion.setText(url);

        // Locking on the helper class keeps table creation from overlapping other code that locks
        // the same class; the connection is closed straight after creating the tables.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase testDatabase = DatabaseHelper.getInstance().getDatabase2(false);
            DatabaseHelper.createAllTables(testDatabase);
            DatabaseHelper.getInstance().closeDatabase2(testDatabase);
        }

        videoView = (MutedVideoView) findViewById(R.id.video_view);
        imageView = (ImageView) findViewById(R.id.image_view);
        videoParentLayout = (LinearLayout) findViewById(R.id.video_parent_layout);
        imageParentLayout = (LinearLayout) findViewById(R.id.image_parent_layout);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set per prepared player, so the intro keeps playing until the
                // activity leaves.
                mp.setLooping(true);
            }
        });

        // A stored value of 1, or no value at all, selects the still picture; any other value
        // plays the video.
        SharedPreferences sp = getSharedPreferences(AppPrefs.prefFileName, 0);
        if (sp.getInt(AppPrefs.startIntroIdKey, 1) == 1) {
            showIntroImage();
        } else {
            playIntroVideo();
        }

        prefs = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        station = prefs.getString(stationKey, null);
        rating = prefs.getString(ratingKey, null);
        discount = prefs.getString(discountKey, null);
        service = prefs.getString(serviceKey, null);
        passTypes = prefs.getString(passTypesKey, null);
        routeCondition = prefs.getString(routeConditionKey, null);
        trainBreed = prefs.getString(trainBreedKey, null);
        parameter = prefs.getString(parameterKey, null);
        kozteruletJelleg = prefs.getString(kozteruletJellegKey, null);
        keretRendszerAdatok = prefs.getString(keretRendszerAdatokKey, null);
        afaKod = prefs.getString(afaKodKey, null);
        megyeKod = prefs.getString(megyeKodKey, null);

        // The 500 ms delay lets the intro appear before the request starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-running the intro choice lets the picture or video switch to the new orientation when
        // the system hands the change to this activity instead of recreating it.
        super.onConfigurationChanged(newConfig);

        SharedPreferences sp = getSharedPreferences(AppPrefs.prefFileName, 0);
        if (sp.getInt(AppPrefs.startIntroIdKey, 1) == 1) {
            showIntroImage();
        } else {
            playIntroVideo();
        }
    }

    @Override
    public final void onResult(ApiRequest request, boolean isSuccess) {
        // Failed or null results are ignored here; onDone decides whether to retry.
        if (request != null && isSuccess) {
            if (request instanceof BasicDataRequest) {
                // When the server URL has no "/PR", the first message gets a backend line built
                // from three stored framework values.
                if (!VonatInfo.serverUrl.contains("/PR")) {
                    if (request.messageList != null && request.messageList.size() > 0) {
                        request.messageList.set(0, request.messageList.get(0) + "\n\nBackend: " + PrefsStore.getValueMarked("KERETRENDSZER_VERZIO", true) + " " + PrefsStore.getValueMarked("KERETRENDSZER_KORNYEZET", true) + " (" + PrefsStore.getValueMarked("SVN_REVISION_NUMBER", true) + ")");
                    }
                }
                BasicDataRequest basicDataRequest = (BasicDataRequest) request;
                // Saving the returned values lets the next start send them, so the server can
                // compare them with its own data.
                if (basicDataRequest.isSuccess()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(stationKey, basicDataRequest.stationTimestamp);
                    editor.putString(ratingKey, basicDataRequest.reviewTimestamp);
                    editor.putString(discountKey, basicDataRequest.discountTimestamp);
                    editor.putString(serviceKey, basicDataRequest.serviceTimestamp);
                    editor.putString(passTypesKey, basicDataRequest.passengerTypeTimestamp);
                    editor.putString(routeConditionKey, basicDataRequest.searchCriteriaTimestamp);
                    editor.putString(trainBreedKey, basicDataRequest.trainTypeTimestamp);
                    editor.putString(parameterKey, basicDataRequest.parameterTimestamp);
                    editor.putString(kozteruletJellegKey, basicDataRequest.publicPlaceTimestamp);
                    editor.putString(keretRendszerAdatokKey, basicDataRequest.frameSystemTimestamp);
                    editor.putString(afaKodKey, basicDataRequest.vatTimestamp);
                    editor.putString(megyeKodKey, basicDataRequest.countyTimestamp);
                    editor.apply();
                }

                // A session refresh is started only for an existing, valid active user.
                RegistrationData user = UserDao.getActiveUser();
                if (user != null && user.isValid()) {
                    SessionManager.refreshSession();
                }
            }
        }
    }

    @Override
    public final void onDone(ApiRequest request, boolean isSuccess) {
        // On any failure the request is sent again at once through loadData, with no delay or
        // retry limit.
        if (isSuccess && request.isSuccess()) {
            // A non-empty history means pass types whose discounts changed; the user must confirm
            // the listed types before the app continues.
            boolean hasChanges = VonatInfo.getHistory().size() > 0;
            if (hasChanges) {
                String discountMessage = getString(R.string.discount_change_warning);
                discountMessage += "\n" + getString(R.string.discount_change_passtypes) + ": ";
                for (String passtype : VonatInfo.getHistory()) {
                    discountMessage += "\n" + passtype;
                }

                DialogHelper.showMixedDialog(this, R.string.info, discountMessage, R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The history is cleared before navigating so the same warning is not
                            // shown again.
                            VonatInfo.getHistory().clear();
                            openNextScreen();
                        }
                    }
                });
                return;
            }
            // Completion of a LoginExtendRequest does not navigate, leaving that to the data
            // request's own completion.
            if (!(request instanceof LoginExtendRequest)) {
                openNextScreen();
            }
        } else {
            loadData();
        }
    }

    /**
     * Returns null when the package manager cannot find this package, and callers substitute
     * defaults.
     */
    private PackageInfo getAppPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    private void showIntroImage() {
        if (imageParentLayout != null) {
            imageParentLayout.setVisibility(View.VISIBLE);
        }
        if (videoParentLayout != null) {
            videoParentLayout.setVisibility(View.GONE);
        }

        // Unknown or zero screen size counts as portrait; otherwise portrait means height at least
        // width, so a square screen also gets the portrait picture.
        boolean isPortrait;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = ((displayMetrics != null) ? displayMetrics.widthPixels : 0);
        int height = ((displayMetrics != null) ? displayMetrics.heightPixels : 0);
        if (width <= 0 || height <= 0) {
            isPortrait = true;
        } else {
            isPortrait = (height >= width);
        }

        if (imageView != null) {
            if (isPortrait) {
                imageView.setImageURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.intro1));
            } else {
                imageView.setImageURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.intro1_ls));
            }
        }
    }

    /**
     * Unlike showIntroImage, this method uses the views and metrics without null checks, so it
     * relies on onCreate having bound the views.
     */
    private void playIntroVideo() {
        imageParentLayout.setVisibility(View.GONE);
        videoParentLayout.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Aspect ratio of the landscape video (27:17)
        float centerWH = (float) 27 / 17;

        if (width > 0 && height > 0) {
            if (height > width) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vonatinfo4));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                params.width = width;
                // Portrait video uses a 27:48 frame sized to full width; for width 1080,
                // (1082*48)/27 gives 1923 with integer division.
                params.height = (width + 2) * 48 / 27;
                videoView.setLayoutParams(params);
            } else {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vonatinfo4_horizontal));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                float realWH = (float) width / height;
                // A wider screen fills the width, e.g. 1920x1080 (ratio 1.78 > 1.59) gives width
                // 1920 and height 1922*17/27 = 1210; a narrower one fills the height, e.g.
                // 1280x1024 gives width 1026*27/17 = 1629 and height 1024.
                if (centerWH < realWH) {
                    params.width = width;
                    params.height = (width + 2) * 17 / 27;
                } else {
                    params.width = (height + 2) * 27 / 17;
                    params.height = height;
                }
                videoView.setLayoutParams(params);
            }
            videoView.start();
        } else {
            // With unknown size the portrait video plays with its layout parameters left
            // unchanged.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vonatinfo4));
            videoView.start();
        }
    }

    final void openNextScreen() {
        // An empty station table means the data has not been stored yet, so another load is
        // started instead of leaving.
        if (!StationQueries.isEmpty2()) {
            long current = new Date().getTime();
            // When no millisecond has passed since startTime, the check is reposted with zero
            // delay and repeats until the clock moves.
            if (current - startTime > 0) {
                Intent intent;
                SharedPreferences sp = getSharedPreferences(AppPrefs.prefFileName, 0);
                // A start page value of 2 opens the map; the default 1 or any other value opens
                // the main screen.
                if (sp.getInt(AppPrefs.startPageIdKey, 1) == 2) {
                    intent = new Intent(this, MapActivity.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash screen from the back stack so Back does not return
                // to it.
                finish();
            } else {
                handler.postDelayed(nextScreenRunnable, 0);
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        // With a network the offline flag is cleared before the request is queued; execute gets a
        // null second argument.
        if (RequestManager.getInstance().isNetworkAvailable()) {
            VonatInfo.setOffline(false);
            BasicDataRequest request = new BasicDataRequest(station, rating, discount, service, passTypes, routeCondition, trainBreed, parameter, kozteruletJelleg, keretRendszerAdatok, afaKod, megyeKod);
            RequestManager.getInstance().execute(request, null);
        } else {
            // Without a network the user can confirm to switch to offline mode and open the
            // tickets screen; this activity is not finished, so Back returns to it.
            DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.no_connection2, R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        VonatInfo.setOffline(true);
                        Intent intent = new Intent(SplashActivity.this, JegyekActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
