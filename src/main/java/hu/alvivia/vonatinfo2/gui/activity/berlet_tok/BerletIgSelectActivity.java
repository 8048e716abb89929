/*
 * Lists the user's passes from the server, caches each pass and its extras locally, and lets the
 * user pick one for a trip or delete one. Every onResume and the refresh menu item send a
 * LoadPassesRequest, and onResult rebuilds the adapter from the response. Deletion takes two
 * steps: checkPassDeletable stores the pass and sends an ApiErrorResult check, and onResult then
 * either confirms and sends a DeletePassRequest, which triggers a reload, or explains that the
 * pass is in use. Picking a pass in select mode either opens BerletIgModifyActivity or selects the
 * pass and opens the trip summary.
 */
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
import hu.alvivia.vonatinfo2.model.berlet.PassDeleteRequest;
import hu.alvivia.vonatinfo2.model.berlet.PassRequest;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.ApiErrorResult;
import hu.alvivia.vonatinfo2.request.DeletePassRequest;
import hu.alvivia.vonatinfo2.request.LoadPassesRequest;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.PassSelection;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.SessionStore;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyekActivity;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.adapter.PassAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BerletIgSelectActivity extends BaseActivity {
    /**
     * Static so the static checkPassDeletable can hand the pass to the delete dialog built in
     * onResult. A second check overwrites it.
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
        // Cached once here for the menu handling. onResult and onPassSelected read AppSettings
        // again instead.
        selectMode = AppSettings.isPassSelectMode();
        // Select mode gets the selection title, an action bar with Up handling and no drawer;
        // otherwise the data title and the navigation drawer are used.
        if (AppSettings.isPassSelectMode()) {
            setTitle(R.string.berletigazolvany_kivalasztasa_title);
        } else {
            setTitle(R.string.berletigazolvany_adatok_title);
        }
        if (selectMode) {
            setupActionBar();
        } else {
            setupDrawer();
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
        // Reloading on every resume refreshes the list after returning from the create or modify
        // screens.
        loadPasses();
        if (SessionStore.needsReset()) {
            SessionStore.setState("0#0");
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
    public final void onResult(ApiRequest notice, boolean successful) {
        // Every branch requires a non-null notice that succeeded at both transport and API level.
        // Any other result only resets the adapter's action helper, and only for a failed
        // deletability check.
        if (notice != null && successful && notice.isSuccess()) {
            if (notice instanceof LoadPassesRequest) {
                passes = ((LoadPassesRequest) notice).response.passes;
                if (!CollectionUtils.isEmpty(passes)) {
                    for (BerletCreateForm berletIgInfoForm : passes) {
                        // Each extra is stamped with its owning pass id before saving, which lets
                        // PassengerRuleApplier.getExtras(pass.id) in BerletIgModifyActivity find
                        // it later.
                        PassCacheStore.save(berletIgInfoForm);
                        if (!CollectionUtils.isEmpty(berletIgInfoForm.extras)) {
                            for (BerletPassengerItem extra : berletIgInfoForm.extras) {
                                extra.setPassId(berletIgInfoForm.id);
                                PassengerRuleApplier.save(extra);
                            }
                        }
                    }
                }
                if (passes != null) {
                    if (AppSettings.isPassSelectMode()) {
                        // The filter runs only when the trip date is positive. A pass is dropped
                        // when validUntil is strictly earlier: with trip date 150, validUntil 149
                        // is removed and 150 is kept. Passes are cached before this filter, so
                        // dropped passes stay in the local store.
                        long latestTripDate = SeatAssigner.getTripDate();
                        if (latestTripDate > 0) {
                            // Removing through the Iterator lets the list shrink while it is being
                            // walked, which a for-each loop would not allow.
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
                    // A response without a pass list still gets an empty adapter, so earlier rows
                    // are cleared.
                    List<BerletCreateForm> emptyList = new ArrayList<>();
                    adapter = new PassAdapter(this, emptyList);
                }
                listView.setAdapter(adapter);
            }
            // A successful server delete is followed by a fresh load, so the list matches the
            // server.
            if (notice instanceof DeletePassRequest) {
                loadPasses();
            }
            if (notice instanceof ApiErrorResult) {
                if (successful && notice.isSuccess()) {
                    // When inUse is false the pass may be deleted, so a confirmation dialog is
                    // shown; otherwise an information dialog explains why it cannot be.
                    if (!((ApiErrorResult) notice).inUse) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                if (id == DialogInterface.BUTTON_POSITIVE){
                                    // The local cache entry is removed before the server request
                                    // is sent. The request carries only the stored pass's remoteId
                                    // and remoteVersion, and passes null where loadPasses passes a
                                    // loading text.
                                    PassCacheStore.delete(selectedPass.id);
                                    PassDeleteRequest request = new PassDeleteRequest();
                                    request.pass = new BerletCreateForm();
                                    request.pass.remoteId = selectedPass.remoteId;
                                    request.pass.remoteVersion = selectedPass.remoteVersion;
                                    request.sessionToken = VonatInfo.getSessionToken();
                                    request.language = VonatInfo.getLanguage2();
                                    request.appVersion = VonatInfo.getAppVersion();
                                    request.userId = DeviceIdUtil.getDeviceId();
                                    DeletePassRequest deletePassRequest = new DeletePassRequest(request);
                                    RequestManager.getInstance().execute(deletePassRequest, null);
                                    // The adapter's own action dialog is closed only if it exists;
                                    // the cancel branch calls reset on the helper without this
                                    // check.
                                    if (adapter.actionHelper != null && adapter.actionHelper.dialog != null) {
                                        adapter.actionHelper.dialog.dismiss();
                                    }
                                } else {
                                    adapter.actionHelper.reset();
                                    dialog.cancel();
                                }
                            }
                        };

                        // This dialog is built on VonatInfo.getCurrentActivity(), while the in-use
                        // dialog below uses this activity.
                        DialogHelper.showConfirmDialog(VonatInfo.getCurrentActivity(), "",
                                VonatInfo.getCurrentActivity().getString(R.string.delete_berletigazolvany),
                                VonatInfo.getCurrentActivity().getString(R.string.delete_berletigazolvany_delete_button),
                                VonatInfo.getCurrentActivity().getString(R.string.cancel), dialogClickListener);

                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // Only the positive button acts, opening JegyekActivity; the other
                                // button just closes the dialog.
                                if (id == DialogInterface.BUTTON_POSITIVE){
                                    Intent i = new Intent(BerletIgSelectActivity.this, JegyekActivity.class);
                                    startActivity(i);
                                }
                            }
                        };

                        DialogHelper.showTwoButtonResDialog(this, R.string.information,
                                R.string.berletigazolvany_nem_torolheto_msg,
                                R.string.button_ok, dialogClickListener);
                    }

                }
            }
        } else {
            if(notice instanceof ApiErrorResult && adapter != null) {
                adapter.actionHelper.reset();
            }
        }
    }

    private static void loadPasses() {
        PassRequest request = new PassRequest();
        request.sessionToken = VonatInfo.getSessionToken();
        request.language = VonatInfo.getLanguage2();
        request.appVersion = VonatInfo.getAppVersion();
        request.userId = DeviceIdUtil.getDeviceId();
        LoadPassesRequest loadPassesRequest = new LoadPassesRequest(request);
        // The request fields come from global VonatInfo and device values, so no instance state is
        // needed.
        RequestManager.getInstance().execute(loadPassesRequest, VonatInfo.getAppContext().getString(R.string.load_data));
    }

    public final void onPassSelected(BerletCreateForm pass) {
        // Outside select mode, picking a pass does nothing here.
        if (AppSettings.isPassSelectMode()) {
            // An incomplete pass is passed whole to BerletIgModifyActivity in the same
            // "extra_berlet_tok" extra that screen reads. A complete pass is selected and always
            // opens TripSummaryActivity; this path has no local-trip branch like the modify
            // screen.
            if (!PassSelection.isComplete(pass)) {
                Intent intent = new Intent(BerletIgSelectActivity.this, BerletIgModifyActivity.class);
                intent.putExtra("extra_berlet_tok", pass);
                startActivity(intent);
            } else {
                PassSelection.select(pass);
                Navigator.openBill(this, TripSummaryActivity.class, "");
            }
        }
    }
    /**
     * Keeps the pass for the later confirmation dialog and asks the server whether it can be
     * deleted. The answer arrives in onResult as an ApiErrorResult.
     */
    public static void checkPassDeletable(BerletCreateForm selectedPass) {
        BerletIgSelectActivity.selectedPass = selectedPass;
        PassDeleteData request = new PassDeleteData();
        request.setSessionToken(VonatInfo.getSessionToken());
        request.setRemoteId(selectedPass.remoteId);
        request.setLanguage(VonatInfo.getLanguage2());
        request.setAppVersion(VonatInfo.getAppVersion());
        request.setUserId(DeviceIdUtil.getDeviceId());
        // The ApiErrorResult request doubles as the deletability check; onResult reads its inUse
        // flag.
        ApiErrorResult checkDeletable = new ApiErrorResult(request);
        RequestManager.getInstance().execute(checkDeletable, null);
    }
}
