/*
 * Settings screen that lets the user wipe stored data, pick a language, toggle the GPS and
 * exit-confirmation switches and, in some builds, choose data and chat servers. setupViews
 * inflates the layout and wires every control. It runs from onCreate and again after a language
 * change, so each step it calls must tolerate being repeated. Server choices live in the
 * "MY_PREFS_NAME" shared preferences, which loadPreferences opens before any read; the chosen
 * display name, its list index and the matching URL resources are written together. The position
 * of each entry in the server lists decides which URLs the selection switch stores, so list order
 * and switch cases must stay aligned.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.gui.view.settings.AskBeforeExitView;
import hu.alvivia.vonatinfo2.gui.view.settings.GpsSwitchView;
import hu.alvivia.vonatinfo2.gui.view.settings.LanguageSelectView;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.AppResetHelper;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity backing the settings layout; it also receives language changes from the
 * LanguageSelectView so it can rebuild itself in the new locale.
 */
public class SettingsActivity extends BaseActivity implements LanguageSelectView.OnLanguageChangedListener {
    /**
     * Display name of the selected chat server, persisted under "Chat" and shown as the hint of
     * chatServerView; it stays null only if the chat list is empty.
     */
    String chatServerName;
    /**
     * Position of the selected chat server in chatServerUrls, persisted under "indexChat"; -1
     * means none is stored, and passing -1 to setSingleChoiceItems shows the dialog with no row
     * checked.
     */
    int chatServerIndex = -1;
    String[] chatServerUrls;
    /**
     * Working list rebuilt by loadChatServerUrls and then copied into chatServerUrls; it is
     * cleared first so repeated setupViews calls do not append a second set of entries.
     */
    private List<String> chatServerUrlList = new ArrayList();
    TextView chatServerView;
    private TextView chatServerTitleView;
    /**
     * Display name of the selected data server, persisted under "Adat" and shown as the hint of
     * dataServerView.
     */
    String dataServerName;
    /**
     * Position of the selected data server in dataServerUrls, persisted under "indexSzerver"; -1
     * means none is stored, so the picker opens with no row checked.
     */
    int dataServerIndex = -1;
    String[] dataServerUrls;
    private List<String> dataServerUrlList = new ArrayList();
    TextView dataServerView;
    private TextView dataServerTitleView;
    private GpsSwitchView gpsSwitch;
    private AskBeforeExitView askBeforeExit;
    /**
     * Handle on the "MY_PREFS_NAME" preferences file, opened in loadPreferences; every server read
     * and write in this class goes through it, so it must be set before setupViews reads "Adat" or
     * "Chat".
     */
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first so that the theme and the action bar support exist before
        // setupViews inflates the layout and calls setupActionBar.
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // Re-inflating the layout here means a second call replaces every view. Every findViewById
        // result and every listener below is therefore fetched again, and fields such as gpsSwitch
        // must not be cached anywhere else.
        setContentView(R.layout.activity_settings);
        setupActionBar();
        setTitle(getString(R.string.settings_title));
        setupDeleteSettingsButton();
        setupDeleteFavouritesButton();
        setupDeleteHistoryButton();
        setupDeleteAllDataButton();
        setupLanguageSelector();
        this.gpsSwitch = (GpsSwitchView) findViewById(R.id.gps_handler);
        // Both switches must be assigned before refreshViews runs at the end of this method and in
        // onResume, or refresh would be called on null.
        this.askBeforeExit = (AskBeforeExitView) findViewById(R.id.ask_before_exit);

        // The URL arrays and the preference file must exist before the saved names are read just
        // below. Otherwise the default lookups and the preferences field would be null.
        loadDataServerUrls();
        loadChatServerUrls();
        loadPreferences();
        if (this.dataServerUrls.length > 0) {
            // When nothing is stored under "Adat", the first list entry (the one built from urlDV)
            // becomes the shown default, but dataServerIndex stays -1 until the user picks a
            // server.
            this.dataServerName = this.preferences.getString("Adat", this.dataServerUrls[0]);
        }
        String[] chatUrls = this.chatServerUrls;
        if (chatUrls.length > 0) {
            // Same defaulting for the chat server: an unset "Chat" key falls back to the entry
            // built from urlChatDV.
            this.chatServerName = this.preferences.getString("Chat", chatUrls[0]);
        }

        // The server views are looked up inside these two calls, so both must run before
        // updateServerVisibility, which dereferences those view fields.
        setupDataServerViews();
        setupChatServerViews();
        setupRestoreListener();
        updateServerVisibility();
        updateBackendServerVisibility();
        // Brings the GPS and ask-before-exit switches in line with their current state once the
        // layout is fresh.
        refreshViews();
    }

    @Override
    public void onResume() {
        // The switches are refreshed each time the screen comes back to the foreground, because
        // their state may have changed while another screen was showing.
        refreshViews();
        super.onResume();
    }

    /**
     * Delegates to each switch's own refresh. It is also called after every delete action so the
     * switches show the values left after the wipe.
     */
    public final void refreshViews() {
        this.askBeforeExit.refresh();
        this.gpsSwitch.refresh();
    }

    @Override
    public final void onLanguageChanged(String str) {
        // The check is case-insensitive and skips a null choice. For example, picking "hu" while
        // the default locale language is "hu" does nothing, while picking "en" applies the change.
        if (str != null && !str.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            setAppLanguage(this, str);
            // The screen is rebuilt so that every string on it is reloaded in the newly set
            // language; this second setupViews call is why the URL lists are cleared before they
            // are refilled.
            setupViews();
            SharedPreferences.Editor edit = getSharedPreferences(SplashActivity.sharedPrefName, 0).edit();
            // Stores a timestamp three hours in the past (10800000 ms = 3 × 60 × 60 × 1000) under
            // SplashActivity.trainKey in the splash screen's preference file, rather than the
            // current time.
            edit.putLong(SplashActivity.trainKey, new Date().getTime() - 10800000L);
            edit.apply();
        }
    }

    /**
     * Each of the four delete rows follows one pattern: a tap opens a confirmation dialog, and
     * only its OK button performs the wipe. Cancel has a null listener, so the dialog simply
     * closes.
     */
    private void setupDeleteSettingsButton() {
        ((LinearLayout) findViewById(R.id.delete_settings_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle((int) R.string.delete_settings_title);
                builder.setMessage((int) R.string.delete_settings_question);
                builder.setPositiveButton((int) R.string.button_ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Preferences are cleared before the repositories, then the switches are
                        // refreshed so they show the reset values instead of the stale ones.
                        AppResetHelper.clearPreferencesAndReset(SettingsActivity.this);
                        AppResetHelper.clearRepositories();
                        refreshViews();
                    }
                });
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
    }

    private void setupDeleteFavouritesButton() {
        ((LinearLayout) findViewById(R.id.delete_favourites_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle((int) R.string.delete_favorite_title);
                builder.setMessage((int) R.string.delete_favorite_question);
                builder.setPositiveButton((int) R.string.button_ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only resetCaches runs here; history and preferences are left untouched,
                        // unlike the delete-all action.
                        AppResetHelper.resetCaches();
                        refreshViews();
                    }
                });
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
    }

    private void setupDeleteHistoryButton() {
        ((LinearLayout) findViewById(R.id.delete_history_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle((int) R.string.delete_history_title);
                builder.setMessage((int) R.string.delete_history_question);
                builder.setPositiveButton((int) R.string.button_ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Station history and the train history order are cleared as a pair, and
                        // the delete-all action repeats the same pair.
                        StationQueries.clearHistory2();
                        TrainDao.clearHistoryOrder();
                        refreshViews();
                    }
                });
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
    }

    private void setupDeleteAllDataButton() {
        ((LinearLayout) findViewById(R.id.delete_all_data_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle((int) R.string.delete_all);
                builder.setMessage((int) R.string.delete_all_confirm);
                builder.setPositiveButton((int) R.string.button_ok, new DialogInterface.OnClickListener() {
                    // Runs the steps of the three single delete actions in sequence: the caches,
                    // then both histories, then preferences and repositories, and finally a
                    // refresh of the switches.
                    public final void onClick(DialogInterface dialog, int which) {
                        AppResetHelper.resetCaches();
                        StationQueries.clearHistory2();
                        TrainDao.clearHistoryOrder();
                        AppResetHelper.clearPreferencesAndReset(SettingsActivity.this);
                        AppResetHelper.clearRepositories();
                        refreshViews();
                    }
                });
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
    }

    /**
     * The order of these entries fixes the index mapping used when a server is chosen: 0 is urlDV,
     * 1 is urlST, 2 is urlSP and 3 is urlQA. Reordering them without changing the switch cases
     * would store the URL of a different server than the one shown.
     */
    private void loadDataServerUrls() {
        this.dataServerUrlList.clear();
        // The list holds the extractVimId result of each URL resource. That string is what the
        // picker shows and what is stored under "Adat", while the full URLs are written
        // separately.
        this.dataServerUrlList.add(VonatInfo.extractVimId(getResources().getString(R.string.urlDV)));
        this.dataServerUrlList.add(VonatInfo.extractVimId(getResources().getString(R.string.urlST)));
        this.dataServerUrlList.add(VonatInfo.extractVimId(getResources().getString(R.string.urlSP)));
        this.dataServerUrlList.add(VonatInfo.extractVimId(getResources().getString(R.string.urlQA)));
        // The array is sized to the list first, so toArray fills this exact array instead of
        // allocating a new one.
        this.dataServerUrls = new String[this.dataServerUrlList.size()];
        this.dataServerUrlList.toArray(this.dataServerUrls);
    }

    /**
     * Chat entries follow their own order, which the chat switch mirrors: 0 is urlChatDV, 1 is
     * urlChatST, 2 is urlChatQA and 3 is urlChatPR. This differs from the data list, where
     * position 2 is SP.
     */
    private void loadChatServerUrls() {
        this.chatServerUrlList.clear();
        this.chatServerUrlList.add(VonatInfo.extractVimChatId(getResources().getString(R.string.urlChatDV)));
        this.chatServerUrlList.add(VonatInfo.extractVimChatId(getResources().getString(R.string.urlChatST)));
        this.chatServerUrlList.add(VonatInfo.extractVimChatId(getResources().getString(R.string.urlChatQA)));
        this.chatServerUrlList.add(VonatInfo.extractVimChatId(getResources().getString(R.string.urlChatPR)));
        this.chatServerUrls = new String[this.chatServerUrlList.size()];
        this.chatServerUrlList.toArray(this.chatServerUrls);
    }

    private void setupDataServerViews() {
        // The current field value is the fallback. On first creation that is -1, and after a
        // language-driven rebuild it keeps the index already held in memory.
        this.dataServerIndex = this.preferences.getInt("indexSzerver", this.dataServerIndex);
        this.dataServerView = (TextView) findViewById(R.id.data_server);
        String str = this.dataServerName;
        // The hint is set only when a name exists, so an empty list leaves the layout's own hint
        // in place.
        if (str != null) {
            this.dataServerView.setHint(str);
        }
        // Tapping either the value view or its title view opens the same selection dialog. The two
        // listener bodies are copies of each other, so any change to one must be made to both.
        this.dataServerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle("Adatszerver");
                String[] serverNames = SettingsActivity.this.dataServerUrls;
                int checkedIndex = SettingsActivity.this.dataServerIndex;
                DialogInterface.OnClickListener onServerSelected = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // The session is ended and the stored login under
                        // LoginActivity.usernameKey is blanked before switching, so no login
                        // from the previous data server carries over to the new one.
                        SessionManager.logout();
                        AppPrefs.putString("MY_PREFS_NAME", LoginActivity.usernameKey, "");
                        // Index and name are updated before writing, so the editor below stores a
                        // matching pair: for example, which = 2 gives the name from urlSP, index
                        // 2, and the urlSP/secSP URLs.
                        SettingsActivity.this.dataServerIndex = which;
                        SettingsActivity settingsActivity = SettingsActivity.this;
                        settingsActivity.dataServerName = settingsActivity.dataServerUrls[SettingsActivity.this.dataServerIndex];
                        SharedPreferences.Editor editor = SettingsActivity.this.preferences.edit();
                        editor.putString("Adat", SettingsActivity.this.dataServerName);
                        editor.putInt("indexSzerver", SettingsActivity.this.dataServerIndex);
                        // The position in the list selects which pair of resources is stored: the
                        // plain server URL under "urlSzerver" and the secure URL under
                        // "urlSecure".
                        switch (SettingsActivity.this.dataServerIndex) {
                            case 0:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlDV));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secDV));
                                break;
                            case 1:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlST));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secST));
                                break;
                            case 2:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlSP));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secSP));
                                break;
                            case 3:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlQA));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secQA));
                                break;
                            case 4:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlDVNMFR));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secDVNMFR));
                                break;
                        }
                        // The name, index and URLs are committed in one apply, so the stored
                        // values change together; apply writes asynchronously and does not report
                        // failure.
                        editor.apply();
                        dataServerView.setHint(SettingsActivity.this.dataServerName);
                        // Picking a row in a single-choice list does not close an AlertDialog by
                        // itself, so the dialog is dismissed by hand before the restart prompt
                        // opens.
                        dialog.dismiss();
                        DialogHelper.showConfirmDialog(SettingsActivity.this, SettingsActivity.this.getString(R.string.info), SettingsActivity.this.getString(R.string.restart_to_apply_changes), SettingsActivity.this.getString(R.string.yes), SettingsActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // -1 is DialogInterface.BUTTON_POSITIVE, so only the "yes" answer
                                // restarts the app; "no" keeps the new server saved, to be used
                                // after the next start.
                                if (which == -1) {
                                    VonatInfo.restartApp();
                                }
                            }
                        });
                    }
                };
                // checkedIndex is read when the dialog opens, so the row checked is the last
                // server saved in this session or loaded at setup.
                builder.setSingleChoiceItems(serverNames, checkedIndex, onServerSelected);
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
        // The title row opens the same picker as the value row, so tapping either label works.
        this.dataServerTitleView = (TextView) findViewById(R.id.data_server_title);
        this.dataServerTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle("Adatszerver");
                String[] serverNames = SettingsActivity.this.dataServerUrls;
                int checkedIndex = SettingsActivity.this.dataServerIndex;
                DialogInterface.OnClickListener onServerSelected = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Same sequence as the value-row listener: log out, blank the stored
                        // username, then save the new name, index and URLs.
                        SessionManager.logout();
                        AppPrefs.putString("MY_PREFS_NAME", LoginActivity.usernameKey, "");
                        SettingsActivity.this.dataServerIndex = which;
                        SettingsActivity settingsActivity = SettingsActivity.this;
                        settingsActivity.dataServerName = settingsActivity.dataServerUrls[SettingsActivity.this.dataServerIndex];
                        SharedPreferences.Editor editor = SettingsActivity.this.preferences.edit();
                        editor.putString("Adat", SettingsActivity.this.dataServerName);
                        editor.putInt("indexSzerver", SettingsActivity.this.dataServerIndex);
                        // Same index-to-resource mapping as the value-row switch; both must match
                        // the order in loadDataServerUrls.
                        switch (SettingsActivity.this.dataServerIndex) {
                            case 0:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlDV));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secDV));
                                break;
                            case 1:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlST));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secST));
                                break;
                            case 2:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlSP));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secSP));
                                break;
                            case 3:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlQA));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secQA));
                                break;
                            case 4:
                                editor.putString("urlSzerver", SettingsActivity.this.getResources().getString(R.string.urlDVNMFR));
                                editor.putString("urlSecure", SettingsActivity.this.getResources().getString(R.string.secDVNMFR));
                                break;
                        }
                        editor.apply();
                        dataServerView.setHint(SettingsActivity.this.dataServerName);
                        dialog.dismiss();
                        DialogHelper.showConfirmDialog(SettingsActivity.this, SettingsActivity.this.getString(R.string.info), SettingsActivity.this.getString(R.string.restart_to_apply_changes), SettingsActivity.this.getString(R.string.yes), SettingsActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Same positive-button check as the value-row prompt: only -1
                                // triggers a restart.
                                if (which == -1) {
                                    VonatInfo.restartApp();
                                }
                            }
                        });
                    }
                };
                builder.setSingleChoiceItems(serverNames, checkedIndex, onServerSelected);
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
    }

    /**
     * Unlike the data server picker, choosing a chat server ends no session, leaves the stored
     * username alone and offers no restart; it only saves the choice and updates the hint.
     */
    private void setupChatServerViews() {
        // Restores the saved chat index, falling back to the value already in the field (-1 on
        // first creation).
        this.chatServerIndex = this.preferences.getInt("indexChat", this.chatServerIndex);
        this.chatServerView = (TextView) findViewById(R.id.chat_server);
        String str = this.chatServerName;
        if (str != null) {
            this.chatServerView.setHint(str);
        }
        this.chatServerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle("Chatszerver");
                String[] serverNames = SettingsActivity.this.chatServerUrls;
                int checkedIndex = SettingsActivity.this.chatServerIndex;
                DialogInterface.OnClickListener onServerSelected = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        SettingsActivity settingsActivity = SettingsActivity.this;
                        // The name is taken straight from the row that was tapped, so it always
                        // matches the index stored next to it.
                        settingsActivity.chatServerName = settingsActivity.chatServerUrls[which];
                        SettingsActivity.this.chatServerIndex = which;
                        SharedPreferences.Editor edit = SettingsActivity.this.preferences.edit();
                        edit.putString("Chat", SettingsActivity.this.chatServerName);
                        edit.putInt("indexChat", SettingsActivity.this.chatServerIndex);
                        // Stores only the full chat URL under "urlChat"; the mapping follows the
                        // order in loadChatServerUrls.
                        switch (SettingsActivity.this.chatServerIndex) {
                            case 0:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatDV));
                                break;
                            case 1:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatST));
                                break;
                            case 2:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatQA));
                                break;
                            case 3:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatPR));
                                break;
                            case 4:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatDVNMFR));
                                break;
                        }
                        edit.apply();
                        chatServerView.setHint(SettingsActivity.this.chatServerName);
                        // Dismissed by hand because selecting a single-choice row leaves the
                        // dialog open.
                        dialog.dismiss();
                    }
                };
                builder.setSingleChoiceItems(serverNames, checkedIndex, onServerSelected);
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
        // The chat title row opens the same picker, so any change to the listener above must be
        // repeated here.
        this.chatServerTitleView = (TextView) findViewById(R.id.chat_server_title);
        this.chatServerTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle("Chatszerver");
                String[] serverNames = SettingsActivity.this.chatServerUrls;
                int checkedIndex = SettingsActivity.this.chatServerIndex;
                DialogInterface.OnClickListener onServerSelected = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        SettingsActivity settingsActivity = SettingsActivity.this;
                        settingsActivity.chatServerName = settingsActivity.chatServerUrls[which];
                        SettingsActivity.this.chatServerIndex = which;
                        SharedPreferences.Editor edit = SettingsActivity.this.preferences.edit();
                        edit.putString("Chat", SettingsActivity.this.chatServerName);
                        edit.putInt("indexChat", SettingsActivity.this.chatServerIndex);
                        // Same index-to-URL mapping as the value-row chat switch.
                        switch (SettingsActivity.this.chatServerIndex) {
                            case 0:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatDV));
                                break;
                            case 1:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatST));
                                break;
                            case 2:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatQA));
                                break;
                            case 3:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatPR));
                                break;
                            case 4:
                                edit.putString("urlChat", SettingsActivity.this.getResources().getString(R.string.urlChatDVNMFR));
                                break;
                        }
                        edit.apply();
                        chatServerView.setHint(SettingsActivity.this.chatServerName);
                        dialog.dismiss();
                    }
                };
                builder.setSingleChoiceItems(serverNames, checkedIndex, onServerSelected);
                builder.setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.create().show();
            }
        });
    }

    /**
     * A long press on the restore row reveals the backend server section, but only once VonatInfo
     * reports the unlock flag. The section may already be visible from
     * updateBackendServerVisibility.
     */
    private void setupRestoreListener() {
        findViewById(R.id.restore).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (VonatInfo.isEasterEggUnlocked()) {
                    SettingsActivity.this.showBackendServer();
                }
                // The long press is reported as handled even when nothing is shown.
                return true;
            }
        });
    }

    private void updateBackendServerVisibility() {
        // The backend section is hidden only when the detected environment is exactly "PR"; every
        // other value shows it on setup.
        if (!VonatInfo.detectEnvironment().equals("PR")) {
            showBackendServer();
        } else {
            hideBackendServer();
        }
    }

    private void updateServerVisibility() {
        // The server pickers and their titles appear only in builds whose package name passes
        // isDevOrStagingBuild; in other builds they are removed from the layout, not just made
        // invisible.
        if (isDevOrStagingBuild()) {
            showServerViews();
        } else {
            hideServerViews();
        }
    }

    private boolean isDevOrStagingBuild() {
        // A plain substring test on the package name: any package name containing "dev" or "st"
        // anywhere counts.
        return getPackageName().contains("dev") || getPackageName().contains("st");
    }

    private void showServerViews() {
        // 0 is View.VISIBLE.
        this.dataServerView.setVisibility(0);
        this.chatServerView.setVisibility(0);
        this.dataServerTitleView.setVisibility(0);
        this.chatServerTitleView.setVisibility(0);
    }

    private void hideServerViews() {
        // 8 is View.GONE, so the hidden rows take up no space in the layout.
        this.dataServerView.setVisibility(8);
        this.chatServerView.setVisibility(8);
        this.dataServerTitleView.setVisibility(8);
        this.chatServerTitleView.setVisibility(8);
    }

    /**
     * The backend section is shown and its value view gets the system-info text from
     * AppResetHelper as its hint, so that text is refreshed on every show.
     */
    private void showBackendServer() {
        findViewById(R.id.server_title).setVisibility(0);
        findViewById(R.id.backend_server).setVisibility(0);
        findViewById(R.id.backend_server_title).setVisibility(0);
        ((TextView)findViewById(R.id.backend_server)).setHint(AppResetHelper.getSystemInfoHtml());
    }

    private void hideBackendServer() {
        // Uses View.GONE (8), like hideServerViews.
        findViewById(R.id.server_title).setVisibility(8);
        findViewById(R.id.backend_server).setVisibility(8);
        findViewById(R.id.backend_server_title).setVisibility(8);
    }

    /**
     * The listener is set again on every setupViews call, because the rebuilt layout creates a new
     * selector view.
     */
    private void setupLanguageSelector() {
        ((LanguageSelectView)findViewById(R.id.language_selector)).setOnLanguageChangedListener(this);
    }

    private void loadPreferences() {
        // Mode 0 is Context.MODE_PRIVATE. This is the same file name that the data picker passes
        // to AppPrefs when it blanks the stored username.
        this.preferences = getSharedPreferences("MY_PREFS_NAME", 0);
    }
}
