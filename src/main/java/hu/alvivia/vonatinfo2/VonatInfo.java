/*
 * Application subclass that holds the app's process-wide state in static fields and sets it up at
 * startup. attachBaseContext runs first: it picks and stores a language code in shared
 * preferences, then wraps the base context. onCreate then keeps the application context and calls
 * initialize, which registers a network receiver, loads the font and resolves the server, secure,
 * chat, payment and callback URLs from resources and preferences. Screens read and write the
 * static fields through the getters and setters, so every screen shares the state and it is lost
 * when the process dies. initialize needs appContext set first, and the payment and callback
 * lookups need serverUrl final.
 */
package hu.alvivia.vonatinfo2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.Html;
import android.text.Spanned;

import hu.alvivia.vonatinfo2.callback.ConnectionListener;
import hu.alvivia.vonatinfo2.callback.NetworkReceiver;
import hu.alvivia.vonatinfo2.request.TravelOfferRequest;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.b.dao.UserSettingsDao;
import hu.alvivia.vonatinfo2.model.OfferBundle;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.RegistrationData;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.UserSettings;
import hu.alvivia.vonatinfo2.model.AppState;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.util.AppInitializer;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.LocaleUtils;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.SeatAssigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class VonatInfo extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Every helper that initialize calls reads appContext, so it must be assigned before
        // initialize runs.
        appContext = getApplicationContext();
        initialize();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Android calls this before onCreate, so appContext is not set yet and the preferences are
        // read through the base context passed in.
        SharedPreferences preferences = base.getSharedPreferences(AppPrefs.prefFileName, MODE_PRIVATE);
        String savedLang = preferences.getString(AppPrefs.selLangCodeKey, null);
        // First launch: the device language is kept only when it is HU or EN. Any other language,
        // e.g. a German device giving "DE", falls back to "EN" with the name "English".
        if (savedLang == null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Upper-casing turns "hu" into "HU", so the comparison below matches the stored codes.
            String deviceLangCode = java.util.Locale.getDefault().getLanguage().toUpperCase();
            // getDisplayName names the whole default locale, so the stored name can include the
            // country, e.g. "English (United States)".
            String deviceLangName = java.util.Locale.getDefault().getDisplayName();
            if (deviceLangCode.equals("HU") || deviceLangCode.equals("EN")) {
                editor.putString(AppPrefs.selLangCodeKey, deviceLangCode);
                editor.putString(AppPrefs.selLangNameKey, deviceLangName);
            } else {
                editor.putString(AppPrefs.selLangCodeKey, "EN");
                editor.putString(AppPrefs.selLangNameKey, "English");
            }
            // apply updates the in-memory preferences at once, so the getString on the next line
            // already sees the code just written.
            editor.apply();
            VonatInfo.setLanguage(preferences.getString(AppPrefs.selLangCodeKey, "EN"));
        } else {
            VonatInfo.setLanguage(preferences.getString(AppPrefs.selLangCodeKey, "EN"));
        }
        // setLanguage has run on both branches above, so language holds the stored code when
        // LocaleUtils.wrapContext is called.
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //----------------------------------------------------------------------
    //----- PUBLIC MEMBERS -------------------------------------------------

    public final static String LOG_TAG = "VonatInfo";
    /**
     * Set by initialize, first from the string resource named "url" plus the app version, then
     * replaced by the "urlSzerver" preference when one is stored.
     */
    public static String serverUrl;
    public static String secureUrl;
    public static String chatUrl;
    /**
     * Taken from the otp_simplepay_payment_url array under the key detectEnvironment returns; null
     * when the array has no entry for that key.
     */
    public static String paymentUrl;
    /**
     * Chosen like paymentUrl but from the nmfr_callback_url array; null when the environment has
     * no entry.
     */
    public static String nmfrCallbackUrl;
    public static Typeface typeface;

    /**
     * setCurrentTrip resets warningText to "" when the trip is cleared.
     */
    public static String warningText, unusedText;
    public static boolean unusedFlag = false;

    //----------------------------------------------------------------------
    //----- PRIVATE MEMBERS ------------------------------------------------

    private static Context appContext;
    /**
     * Language code such as "HU" or "EN", set in attachBaseContext; restartApp passes it to
     * LocaleUtils.setLocale.
     */
    private static String language;
    private static String pendingSearch;
    private static List<Discount> trainList;
    private static List<Passenger2> ticketList;
    /**
     * Changing it through setCurrentTrip also drops cachedStations and selectedAddress.
     */
    private static OrderDetails currentTrip;
    /**
     * Created fresh by initialize and set to null by resetState, so getSession can return null
     * after a reset until initialize or setSession runs again.
     */
    private static TicketPackage session;

    /**
     * Holds the Activity that last passed itself to setCurrentActivity; the annotation silences
     * the lint check on keeping an Activity in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;

    private static List<String> history;
    private static int selectedIndex;

    /**
     * The extra keys carry the LOG_TAG prefix, e.g. "VonatInfo.intentExtraTrainId".
     */
    public static final String EXTRA_TRAIN_ID =
            LOG_TAG + ".intentExtraTrainId";
    public static final String EXTRA_TRAIN_NUMBER = LOG_TAG + ".intentExtraTrainNumber";
    public static final String EXTRA_TRAIN_NAME = LOG_TAG + ".intentExtraTrainName";

    private static AppState currentOrder;

    /**
     * initialize sets this to true for the DV, SP and ST app versions, and debugMode copies it.
     */
    public static boolean isTestBuild = false;
    /**
     * Counts "click" events for handleClickEvent; a "longclick" unlocks the easter egg only when
     * it is exactly 2.
     */
    private static int clickCount = 0;
    private static boolean easterEggUnlocked = false;
    private static boolean loggedIn;
    /**
     * Holds the active user's e-mail after login (setLoggedIn, onActiveUserChanged); it is empty
     * until then, and checkUserData builds its preference key from it.
     */
    private static String sessionToken = "";
    private static String fallbackText = "";
    public static boolean debugMode = false;

    private static boolean offline;
    private static List<OfferBundle> routeGroups;
    private static boolean resumeFlag;
    private static List<TicketDocument> cachedStations;
    /**
     * True when serverUrl contains the urlDVNMFR string resource; worked out once per initialize,
     * after the preference override.
     */
    private static boolean usesDvnmfr;
    private static String selectedAddress;
    private static boolean appVisible;

    /** Why the splash was started last; the splash sets it. */
    public static String restartReason;
    /** The splash refuses to run on an emulator unless this is set. */
    public static boolean emulatorAllowed = false;
    /** The payment transaction of the running card payment, from the Fizetes answer. */
    public static String transactionId;
    /** The payment whose status is polled; cleared when the poll ends. */
    public static String pendingPaymentId;

    //----------------------------------------------------------------------
    //----- INITIALIZATION -------------------------------------------------

    private static void initialize() {
        // Runs first and uses appContext, which onCreate has just set.
        registerNetworkReceiver();
        // Exceptions from AppInitializer.init are caught and dropped, so the URL and font setup
        // below still runs.
        try {
            AppInitializer.init();
        } catch (Exception ex) {
            // startup failures are ignored
        }
        if (isDevBuild()) {
            isTestBuild = true;
        }
        // debugMode follows isTestBuild, which is already true here for the three dev versions.
        debugMode = isTestBuild;
        loadTypeface();
        // The resource is looked up by a name built from the app version, e.g. version "QA" gives
        // "urlQA". getIdentifier returns 0 when no such resource exists, and getString(0) then
        // throws Resources.NotFoundException.
        int urlId = appContext.getResources().getIdentifier("url" + getAppVersion(), "string",
                appContext.getPackageName());
        serverUrl = appContext.getString(urlId);

        int secUrlId = appContext.getResources().getIdentifier("sec" + getAppVersion(), "string",
                appContext.getPackageName());
        secureUrl = appContext.getString(secUrlId);

        int chatUrlId = appContext.getResources().getIdentifier("urlChat" + getAppVersion(), "string",
                appContext.getPackageName());
        chatUrl = appContext.getString(chatUrlId);

        SharedPreferences prefs = appContext.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // A missing key gives 0, which differs from any real installed version code, so the first
        // run after install also counts as a version change.
        int versionCode = prefs.getInt("versionCode", 0);
        // When the stored code differs from the installed one, AppPrefs.saveServerDefaults
        // rewrites the stored settings, and whatever it stores wins over the resource URLs on the
        // lines below.
        if (isVersionChanged(versionCode)) {
            AppPrefs.saveServerDefaults(prefs);
        }
        // A stored preference wins; the resource value is used only when the key is absent.
        serverUrl = prefs.getString("urlSzerver", serverUrl);
        secureUrl = prefs.getString("urlSecure", secureUrl);
        chatUrl = prefs.getString("urlChat", chatUrl);
        usesDvnmfr = serverUrl.contains(appContext.getString(R.string.urlDVNMFR));
        Logger.logUrls();

        // Both lookups call detectEnvironment, which reads serverUrl, so they must run after
        // serverUrl has its final value.
        loadPaymentUrl();
        loadNmfrUrl();
        // Every initialize, including the one in restartApp, starts with a new session and an
        // empty history.
        session = new TicketPackage();
        history = new ArrayList<>();
    }

    //----------------------------------------------------------------------
    //----- HELPER FUNCTIONS ------------------------------------------------
    private static void registerNetworkReceiver() {
        // The receiver is told of connectivity changes and of Wi-Fi state changes.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        NetworkReceiver receiver = new NetworkReceiver();
        // The anonymous listener overrides nothing, so it relies on whatever ConnectionListener
        // itself defines.
        receiver.connectionListener = new ConnectionListener() {
        };
        appContext.registerReceiver(receiver, intentFilter);
    }

    private static void loadTypeface() {
        // createFromAsset throws a RuntimeException when the font file is not found in the assets.
        typeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/MNR2007.ttf");
    }

    private static boolean isDevBuild() {
        // Each comparison reads the app_version resource again through getAppVersion.
        return getAppVersion().equals("DV")
                || getAppVersion().equals("SP")
                || getAppVersion().equals("ST");
    }

    private static void loadPaymentUrl() {
        // The map keys are environment names, e.g. a serverUrl containing "/QA/" selects the entry
        // stored as "QA|...".
        Map<String, String> paymentEnvUrls = loadStringMap(appContext, R.array.otp_simplepay_payment_url);
        String env = detectEnvironment();
        paymentUrl = paymentEnvUrls.get(env);
    }

    private static void loadNmfrUrl() {
        Map<String, String> nmfrUrls = loadStringMap(appContext, R.array.nmfr_callback_url);
        String env = detectEnvironment();
        nmfrCallbackUrl = nmfrUrls.get(env);
    }

    private static boolean isVersionChanged(int versionCode) {
        // getVersionCode returns 0 when the package lookup fails, so that case is compared as 0.
        return versionCode != getVersionCode();
    }

    public static int getVersionCode() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return info.versionName;
        } catch (Exception ex) {
            return null;
        }
    }

    //----------------------------------------------------------------------
    //----- STATIC HELPER FUNCTIONS ----------------------------------------

    public static String extractVimId(String url) {
        // The + 5 skips the length of "/VIM/": for "x/VIM/ABC/MobileService" the result is "ABC".
        // Without "/MobileService" the end index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        return url.substring(url.indexOf("/VIM/") + 5, url.indexOf("/MobileService"));
    }

    public static String extractVimChatId(String url) {
        // The + 9 skips the length of "/VIMCHAT/", so "x/VIMCHAT/ABC/MobileService" gives "ABC".
        return url.substring(url.indexOf("/VIMCHAT/") + 9, url.indexOf("/MobileService"));
    }

    //----------------------------------------------------------------------
    //----- SIMPLE ACCESSORS -----------------------------------------------

    public static Spanned fromHtml(String html) {
        // Android N added the flags overload; this flag separates paragraphs with a single line
        // break. Older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** True while one of the app's screens is in the foreground. */
    public static boolean isAppVisible() {
        return appVisible;
    }

    public static void setAppVisible(boolean visible) {
        appVisible = visible;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    // parses "key|value" entries of a string array resource into a map
    private static HashMap<String, String> loadStringMap(Context context, int stringResId) {
        // split with a limit of 2 cuts only at the first '|', so "PR|a|b" maps "PR" to "a|b". An
        // entry with no '|' has one part and parts[1] throws; a repeated key keeps the last value.
        String[] arr = context.getResources().getStringArray(stringResId);
        HashMap<String, String> map = new HashMap<>();
        for (String entry : arr) {
            String[] parts = entry.split("\\|", 2);
            map.put(parts[0], parts[1]);
        }
        return map;
    }

    public static String getAppVersion() {
        return appContext.getString(R.string.app_version);
    }

    public static String detectEnvironment() {
        // The checks run in order and the first match wins: "/ST/ATO/" and "/ST/EDU/" are tested
        // before the bare "/ST/", so a URL with "/ST/EDU/" yields "EDU", not "ST".
        if (serverUrl.contains("/PR/")) {
            return "PR";
        }
        if (serverUrl.contains("/PRKT/")) {
            return "PRKT";
        }
        if (serverUrl.contains("/QA/")) {
            return "QA";
        }
        if (serverUrl.contains("/SP/")) {
            return "SP";
        }
        if (serverUrl.contains("/ST/ATO/")) {
            return "ATO";
        }
        if (serverUrl.contains("/ST/EDU/")) {
            return "EDU";
        }
        if (serverUrl.contains("/ST/")) {
            return "ST";
        }
        if (serverUrl.contains("/AT/")) {
            return "AT";
        }
        if (serverUrl.contains("/DV/")) {
            return "DV";
        }

        // With none of the markers in serverUrl, the app version resource is returned as the
        // environment name.
        return VonatInfo.getAppVersion();
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static String getFallbackText() {
        return fallbackText;
    }

    public static void setSessionToken(String sessionToken1) {
        sessionToken = sessionToken1;
    }

    public static void setFallbackText(String fallbackText1) {
        fallbackText = fallbackText1;
    }

    public static TicketPackage getSession() {
        return session;
    }

    public static void setSession(TicketPackage newSession) {
        session = newSession;
    }

    public static OrderDetails getCurrentTrip() {
        return currentTrip;
    }

    public static void setCurrentTrip(OrderDetails trip) {
        currentTrip = trip;
        // warningText is reset only when the trip is cleared. cachedStations and selectedAddress
        // are cleared on every call, also when a new trip is set.
        if (currentTrip == null) {
            warningText = "";
        }
        cachedStations = null;
        selectedAddress = null;
    }

    public static AppState getCurrentOrder() {
        return currentOrder;
    }

    public static void setCurrentOrder(AppState order) {
        currentOrder = order;
    }

    public static List<Passenger2> getTicketList() {
        return ticketList;
    }

    public static void setTicketList(List<Passenger2> list) {
        ticketList = list;
    }

    public static String getPendingSearch() {
        return pendingSearch;
    }

    public static void setPendingSearch(String pendingSearch) {
        VonatInfo.pendingSearch = pendingSearch;
    }

    public static String getLanguage2() {
        return language;
    }

    public static void setLanguage(String language2) {
        language = language2;
    }

    public static List<Discount> getTrainList() {
        return trainList;
    }

    public static void setTrainList(List<Discount> trainList) {
        VonatInfo.trainList = trainList;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int selectedIndex) {
        VonatInfo.selectedIndex = selectedIndex;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isLoggedOut() {
        return !loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        // Logging out only clears the flag and leaves sessionToken as it was. Logging in takes the
        // active user's e-mail; with no active user and exactly one stored user, that user becomes
        // the active one. With zero or several users and none active, sessionToken stays
        // unchanged.
        VonatInfo.loggedIn = loggedIn;
        if (VonatInfo.loggedIn) {
            RegistrationData activeUser = UserDao.getActiveUser();
            List<RegistrationData> allUsers;
            if (activeUser != null) {
                sessionToken = activeUser.getEmailAddress();
                activeUser.isValid();
            } else {
                allUsers = UserDao.fetchAllUsers();
                if (allUsers.size() == 1) {
                    activeUser = allUsers.get(0);
                    sessionToken = activeUser.getEmailAddress();
                    UserDao.setLastActiveByEmail(activeUser.getEmailAddress());
                    activeUser.isValid();
                }
            }
        }
    }

    public static boolean isEasterEggUnlocked() {
        return easterEggUnlocked;
    }

    /**
     * A "longclick" unlocks only after exactly two "click" events: click, click, longclick unlocks
     * and zeroes the count, but three clicks then a longclick leaves the count at 3 until "reset".
     * Other event strings are ignored.
     */
    public static void handleClickEvent(String event_class) {
        switch (event_class) {
            case "click":
                clickCount++;
                break;
            case "longclick":
                if (clickCount == 2) {
                    clickCount = 0;
                    easterEggUnlocked = true;
                }
                break;
            case "reset":
                clickCount = 0;
                break;
        }
    }

    public static boolean getResumeFlag() {
        return resumeFlag;
    }

    public static void setResumeFlag(boolean resumeFlagParam) {
        resumeFlag = resumeFlagParam;
    }

    public static boolean isOffline() {
        return offline;
    }

    public static void setOffline(boolean offlineParam) {
        offline = offlineParam;
    }

    public static List<OfferBundle> getRouteGroups() {
        return routeGroups;
    }

    public static void setRouteGroups(List<OfferBundle> routeGroupsParam) {
        routeGroups = routeGroupsParam;
    }

    /**
     * The list from TravelOfferRequest.getOffers is searched first, then each route group, and
     * the first match is returned. id must not be null. Null offer lists are skipped.
     */
    public static OfferVO findTicketById(String id) {
        // The offers of TravelOfferRequest are searched before the route groups, so a match there
        // wins.
        List<OfferVO> missing = TravelOfferRequest.getOffers();
        if (missing != null) {
            for (OfferVO data : missing) {
                if (id.equals(data.getOfferReferenceId())) {
                    return data;
                }
            }
        }
        if (routeGroups != null) {
            for (OfferBundle entry : routeGroups) {
                List<OfferVO> dataList = entry.getOffers();
                if (dataList != null) {
                    for (OfferVO data : dataList) {
                        if (id.equals(data.getOfferReferenceId())) {
                            return data;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static List<String> getHistory() {
        return history;
    }

    public static void addHistory(String entry) {
        history.add(entry);
    }

    /**
     * resetState clears the shared order state in this order; setCurrentTrip(null) also empties
     * warningText, cachedStations and selectedAddress.
     */
    public static void resetState() {
        SeatAssigner.setSelectedStation("");
        currentOrder = null;
        OverReservationManager.setPendingItems(null);
        session = null;
        setCurrentTrip((OrderDetails) null);
        Navigator.setBills((ArrayList) null);
        routeGroups = null;
        // currentOrder was set to null above, so noOrder is true here and the cancel request
        // follows OrderManager.deleteOrder on each reset.
        boolean noOrder = currentOrder == null;
        OrderManager.deleteOrder();
        if (noOrder) {
            OverReservationManager.sendCancelRequest();
        }
    }

    //----------------------------------------------------------------------
    //----- MISCELLANEOUS FUNCTIONS ----------------------------------------

    public static void saveLastBillAddress(String address) {
        // A new setting with a timestamp is inserted when none is stored for the user; otherwise
        // only the stored address value is updated.
        if (UserSettingsDao.getUserSetting2(SessionManager.getUserId(), "LAST_BILL_ADDRESS") == null) {
            UserSettings settings = new UserSettings();
            settings.setUser(String.valueOf(SessionManager.getUserId()));
            settings.setUserKey("LAST_BILL_ADDRESS");
            settings.setUserVal(address);
            settings.setDate(DateUtils2.getCurrentTimestamp());
            UserSettingsDao.insertUser2(settings);
        } else {
            UserSettingsDao.updateUserTokenById2(SessionManager.getUserId(), "LAST_BILL_ADDRESS", address);
        }
    }

    public static List<TicketDocument> getCachedStations() {
        return cachedStations;
    }

    public static void setCachedStations(List<TicketDocument> cachedStations) {
        VonatInfo.cachedStations = cachedStations;
    }

    public static String getSelectedAddress() {
        return selectedAddress;
    }

    public static void setSelectedAddress(String selectedAddress) {
        VonatInfo.selectedAddress = selectedAddress;
    }

    public static void restartApp() {
        // initialize runs again, so the URLs, session and history are rebuilt before the relaunch.
        initialize();
        Context context = appContext;
        Intent i = context.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        // Without a launch intent the app is only re-initialized and the process keeps running.
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed to start an Activity from the application context, which is not
            // an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // appContext is replaced by the locale context from LocaleUtils.setLocale, and that
            // context starts the launcher Activity before System.exit ends the process.
            appContext = LocaleUtils.setLocale(appContext, language);
            appContext.startActivity(i);
            System.exit(0);
        }
    }

    public static void exitApp() {
        System.exit(0);
    }

    public static boolean usesDvnmfr() {
        return usesDvnmfr;
    }

    /**
     * Searches in the same order as findTicketById and returns the first match, or null. id must
     * not be null whenever any list holds an offer, since id.equals is called on each one.
     */
    public static OfferVO findTicketInAll(String id) {
        OfferVO ticket = null;

        // check the currently showing one
        List<OfferVO> missing = TravelOfferRequest.getOffers();
        if (missing != null) {
            for (OfferVO data : missing) {
                if (id.equals(data.getOfferReferenceId())) {
                    ticket = data;
                    break;
                }
            }
        }

        // search all route groups
        if (ticket == null && routeGroups != null) {
            for (OfferBundle entry : routeGroups) {
                List<OfferVO> offers = entry.getOffers();
                if (offers != null) {
                    for (OfferVO data : offers) {
                        if (id.equals(data.getOfferReferenceId())) {
                            ticket = data;
                            return ticket;
                        }
                    }
                }
            }
        }
        return ticket;
    }

    /** Whether the signed-in user asked to stay signed in; SessionManager sets it at login and logout. */
    private static boolean autoLogin;

    public static void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    // True on a large screen (smallest width 600 dp or more), where screens may rotate; phones are locked to portrait.
    public static boolean isTablet =
            android.content.res.Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;

    /**
     * True once the splash has started in this process. A screen that Android restores after the
     * process was killed finds it false and restarts the app (BaseActivity.handleUninitializedApp).
     */
    public static boolean initialized;

    /** After another stored account became the active one, the session e-mail follows it. */
    public static void onActiveUserChanged(Context context) {
        // When no user is active, sessionToken keeps its previous value.
        RegistrationData activeUser = UserDao.getActiveUser();
        if (activeUser != null) {
            sessionToken = activeUser.getEmailAddress();
        }
    }

    // True when the user asked for a new password at login and must change it before buying
    // (AppPrefs general "NewPasswordRouteResult" + e-mail, written by LoginActivity); set by
    // checkUserData, read by the route result cart icons (RouteResultAdapter, TicketRow).
    private static boolean userDataPending;

    /**
     * Reads the new-password flag of the current user into isUserDataPending() and clears it, so
     * the user is sent to the password change once.
     */
    public static void checkUserData() {
        // The key joins the prefix and the session e-mail, e.g. token "X" gives
        // "NewPasswordRouteResultX".
        String key = "NewPasswordRouteResult" + getSessionToken();
        userDataPending = "TRUE".equals(AppPrefs.getGeneral(key));
        if (userDataPending) {
            // The flag is cleared after it is read, so a second call sets userDataPending to
            // false.
            AppPrefs.setGeneral(key, null);
        }
    }

    public static boolean isUserDataPending() {
        return userDataPending;
    }


    /**
     * The authority of the app's FileProvider, which hands the camera the file for a pass
     * certificate photo (BerletIgCreateActivity).
     */
    public static String getFileProviderAuthority() {
        // A FileProvider's authority must match the one declared for it in the manifest, so a
        // change here has to be made there too.
        return appContext.getPackageName() + ".fileprovider";
    }


    /** Cleared by the local passenger form when it opens; nothing reads it. */
    private static boolean modified;

    public static void setModified(boolean value) {
        modified = value;
    }
}
