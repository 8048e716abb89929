package hu.alvivia.vonatinfo2.gui.activity.berlet_tok;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.db.dao.PassCacheStore;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.model.PassDeleteData;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.model.berlet.request.PassDeleteRequest;
import hu.alvivia.vonatinfo2.model.berlet.request.PassRequest;
import hu.alvivia.vonatinfo2.network.RequestQueue;
import hu.alvivia.vonatinfo2.network.Notice;
import hu.alvivia.vonatinfo2.network.request.ApiErrorResult;
import hu.alvivia.vonatinfo2.network.request.berlet.DeletePassRequest;
import hu.alvivia.vonatinfo2.network.request.berlet.LoadPassesRequest;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.AppStatus;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.BerletStore;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.PassSelection;
import hu.alvivia.vonatinfo2.util.UserIdProvider;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyekActivity;
import hu.alvivia.vonatinfo2.gui.activity.trip_summary.TripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.adapter.PassAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the user's pass certificates. In select mode a tap picks one for the trip. It also runs
 * the check-then-confirm delete flow.
 */
public class BerletIgSelectActivity extends BaseActivity {
    /**
     * Static so the static checkPassDeletable can hand the pass to the delete dialog built in
     * onDataResult. A second check overwrites it.
     */
    static BerletCreateForm selectedPass;
    PassAdapter adapter;

    private boolean selectMode;
    private List<BerletCreateForm> passes;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berlet_ig_select);
        // Cached once here for the menu handling. onDataResult and onPassSelected read AppSettings
        // again instead.
        selectMode = AppSettings.isPassSelectMode();
        if (AppSettings.isPassSelectMode()) {
            setTitle(R.string.berletigazolvany_kivalasztasa_title);
        } else {
            setTitle(R.string.berletigazolvany_adatok_title);
        }
        if (selectMode) {
            setupSelectMode();
        } else {
            setupFormMode();
        }

        listView = (ListView) findViewById(R.id.list_view);

        Button createButton = (Button) findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(BerletIgSelectActivity.this, BerletIgCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so passes created or completed in launched screens appear on
        // return.
        loadPasses();
        if (BerletStore.needsReset()) {
            BerletStore.setState("0#0");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.berlet_ig_select_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh_berlet_igazolvany) {
            loadPasses();
            return true;
        } else if (menuItem.getItemId() == android.R.id.home && selectMode) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onDataResult(Notice notice, boolean successful) {
        if (notice != null && successful && notice.isSuccessful()) {
            if (notice instanceof LoadPassesRequest) {
                // Every loaded pass and its extras are cached before any filtering, so passes
                // removed from the list below stay in the local stores.
                passes = ((LoadPassesRequest) notice).response.passes;
                if (!CollectionUtils.isEmpty(passes)) {
                    for (BerletCreateForm berletIgInfoForm : passes) {
                        PassCacheStore.save(berletIgInfoForm);
                        if (!CollectionUtils.isEmpty(berletIgInfoForm.extras)) {
                            for (BerletPassengerItem extra : berletIgInfoForm.extras) {
                                // Extras are stamped with their pass id so
                                // PassengerRuleApplier.getExtras(pass.id) in the modify screen
                                // finds them.
                                extra.setPassId(berletIgInfoForm.id);
                                PassengerRuleApplier.save(extra);
                            }
                        }
                    }
                }
                if (passes != null) {
                    if (AppSettings.isPassSelectMode()) {
                        // In select mode, passes whose validUntil is before the trip date are
                        // removed from the response list itself. For example, validUntil 100 with
                        // trip date 200 is dropped. A trip date of 0 or less disables the filter.
                        long latestTripDate = BerletStore.getTripDate();
                        if (latestTripDate > 0) {
                            Iterator<BerletCreateForm> iterator = passes.iterator();
                            while (iterator.hasNext()) {
                                BerletCreateForm berletIgInfoForm = iterator.next();
                                if (berletIgInfoForm.validUntil < latestTripDate) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    adapter = new PassAdapter(this, passes);
                } else {
                    // A null response shows an empty list rather than keeping the previous
                    // adapter.
                    List<BerletCreateForm> emptyList = new ArrayList<>();
                    adapter = new PassAdapter(this, emptyList);
                }
                listView.setAdapter(adapter);
            }
            if (notice instanceof DeletePassRequest) {
                // After a delete, the list is fetched from the server again.
                loadPasses();
            }
            // This result answers the deletability check sent by checkPassDeletable.
            if (notice instanceof ApiErrorResult) {
                if (successful && notice.isSuccessful()) {
                    // A pass not in use gets a delete confirmation. A pass in use gets an
                    // information dialog offering the tickets screen.
                    if (!((ApiErrorResult) notice).inUse) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                if (id == DialogInterface.BUTTON_POSITIVE){
                                    // The local cache entry is removed before the server delete is
                                    // even queued. The server request identifies the pass only by
                                    // remoteId and remoteVersion.
                                    PassCacheStore.delete(selectedPass.id);
                                    PassDeleteRequest request = new PassDeleteRequest();
                                    request.pass = new BerletCreateForm();
                                    request.pass.remoteId = selectedPass.remoteId;
                                    request.pass.remoteVersion = selectedPass.remoteVersion;
                                    request.sessionToken = VonatInfo.getSessionToken();
                                    request.language = VonatInfo.getLanguage2();
                                    request.appVersion = AppStatus.getAppVersion();
                                    request.userId = UserIdProvider.getUserId();
                                    DeletePassRequest deletePassRequest = new DeletePassRequest(request);
                                    RequestQueue.getInstance().enqueue(deletePassRequest, null);
                                    if (adapter.actionHelper != null && adapter.actionHelper.dialog != null) {
                                        adapter.actionHelper.dialog.dismiss();
                                    }
                                } else {
                                    // On cancel the adapter's row action state is reset before the
                                    // dialog closes.
                                    adapter.actionHelper.reset();
                                    dialog.cancel();
                                }
                            }
                        };

                        DialogUtils.showDialog(VonatInfo.getCurrentActivity(), "",
                                VonatInfo.getCurrentActivity().getString(R.string.delete_berletigazolvany),
                                VonatInfo.getCurrentActivity().getString(R.string.delete_berletigazolvany_delete_button),
                                VonatInfo.getCurrentActivity().getString(R.string.cancel), dialogClickListener, false);

                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                if (id == DialogInterface.BUTTON_POSITIVE){
                                    Intent i = new Intent(BerletIgSelectActivity.this, JegyekActivity.class);
                                    startActivity(i);
                                }
                            }
                        };

                        DialogUtils.showDialog(this, R.string.information,
                                R.string.berletigazolvany_nem_torolheto_msg,
                                R.string.button_ok, dialogClickListener);
                    }

                }
            }
        } else {
            // A failed deletability check also resets the adapter's row action state.
            if(notice instanceof ApiErrorResult && adapter != null) {
                adapter.actionHelper.reset();
            }
        }
    }

    /**
     * Uses no activity state. The queue shows the load_data message while the request runs.
     */
    private static void loadPasses() {
        PassRequest request = new PassRequest();
        request.sessionToken = VonatInfo.getSessionToken();
        request.language = VonatInfo.getLanguage2();
        request.appVersion = AppStatus.getAppVersion();
        request.userId = UserIdProvider.getUserId();
        LoadPassesRequest loadPassesRequest = new LoadPassesRequest(request);
        RequestQueue.getInstance().enqueue(loadPassesRequest, VonatInfo.getAppContext().getString(R.string.load_data));
    }

    /**
     * Taps are ignored outside select mode. Incomplete passes go to the modify screen first.
     * Complete ones are selected and go straight to the trip summary.
     */
    public final void onPassSelected(BerletCreateForm pass) {
        if (AppSettings.isPassSelectMode()) {
            if (!PassSelection.isComplete(pass)) {
                Intent intent = new Intent(BerletIgSelectActivity.this, BerletIgModifyActivity.class);
                intent.putExtra("extra_berlet_tok", pass);
                startActivity(intent);
            } else {
                PassSelection.select(pass);
                ActivityLauncher.start(this, TripSummaryActivity.class, "");
            }
        }
    }
    /**
     * Keeps the pass for the later confirmation dialog and asks the server whether it can be
     * deleted. The answer arrives in onDataResult as an ApiErrorResult.
     */
    public static void checkPassDeletable(BerletCreateForm selectedPass) {
        BerletIgSelectActivity.selectedPass = selectedPass;
        PassDeleteData request = new PassDeleteData();
        request.setSessionToken(VonatInfo.getSessionToken());
        request.setRemoteId(selectedPass.remoteId);
        request.setLanguage(VonatInfo.getLanguage2());
        request.setAppVersion(AppStatus.getAppVersion());
        request.setUserId(UserIdProvider.getUserId());
        ApiErrorResult checkDeletable = new ApiErrorResult(request);
        RequestQueue.getInstance().enqueue(checkDeletable, null);
    }
}
