/*
 * Lists passes loaded from the server, caches them locally, and lets the user create or delete
 * one. Each onResume and the refresh menu item send a LoadPassesRequest. onResult then saves every
 * pass and its extras to the caches, drops passes that expire before the trip date when in select
 * mode, and binds the rest to the list. A DeletePassRequest result triggers another load, and an
 * ApiErrorResult opens either a delete confirmation for lastSelectedPass or an information dialog.
 * selectMode, read in onCreate, chooses between setupActionBar and setupDrawer.
 */
package hu.alvivia.vonatinfo2.viper.screens.HelyiBerletIgSelect.view;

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
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.ApiErrorResult;
import hu.alvivia.vonatinfo2.request.DeletePassRequest;
import hu.alvivia.vonatinfo2.request.LoadPassesRequest;
import hu.alvivia.vonatinfo2.db.dao.PassCacheStore;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.model.berlet.PassDeleteRequest;
import hu.alvivia.vonatinfo2.model.berlet.PassRequest;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.SessionStore;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyekActivity;
import hu.alvivia.vonatinfo2.gui.activity.berlet_tok.BerletIgCreateActivity;
import hu.alvivia.vonatinfo2.gui.adapter.PassAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HelyiBerletIgSelectActivity extends BaseActivity {

    /**
     * Read once at creation, while onResult re-reads AppSettings each time, so a change while the
     * screen is open affects the filtering but not the title or navigation.
     */
    private boolean selectMode;

    PassAdapter adapter;
    private ListView listView;

    private List<BerletCreateForm> passes;
    /**
     * Static, so it is shared by all instances; the delete confirmation reads its id for the cache
     * and its remoteId and remoteVersion for the server request.
     */
    static BerletCreateForm lastSelectedPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helyi_berlet_ig_select);

        selectMode = AppSettings.isPassSelectMode();

        if(AppSettings.isPassSelectMode())
            setTitle(R.string.berletigazolvany_kivalasztasa_title);
        else
            setTitle(R.string.berletigazolvany_adatok_title);

        if(selectMode)
            setupActionBar();
        else
            setupDrawer();


        listView = findViewById(R.id.list_view);

        Button createButton = findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelyiBerletIgSelectActivity.this, BerletIgCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the list is requested again after returning from
        // BerletIgCreateActivity.
        requestPassList();

        // Runs after the list request is queued; the state string is passed exactly as written.
        if (SessionStore.needsReset())
            SessionStore.setState("0#0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.berlet_ig_select_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.refresh_berlet_igazolvany) {
            requestPassList();

            return true;
        }

        // Home is handled here only in select mode; otherwise it falls through to the base class.
        if (item.getItemId() == android.R.id.home && selectMode) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResult(final ApiRequest notice, boolean success) {
        // Missing or failed results stop here; a failed ApiErrorResult also resets the adapter's
        // action helper, but only once an adapter exists.
        if ((notice == null) || !success || !notice.isSuccess()) {
            if(notice instanceof  ApiErrorResult){
            if(adapter != null) {
                adapter.actionHelper.reset();
            }}

            return;
        }

        if (notice instanceof LoadPassesRequest) {
            // Each load replaces the passes field.
            passes = ((LoadPassesRequest) notice).response.passes;

            if (!CollectionUtils.isEmpty(passes))
                for (BerletCreateForm pass : passes) {
                    // Every pass is cached before the date filter runs, so passes removed below
                    // are still saved in PassCacheStore.
                    PassCacheStore.save(pass);

                    if (!CollectionUtils.isEmpty(pass.extras)) {
                        for (BerletPassengerItem passenger : pass.extras) {
                            // Each extra is linked to its pass id before PassengerRuleApplier
                            // saves it.
                            passenger.setPassId(pass.id);

                            PassengerRuleApplier.save(passenger);
                        }
                    }

                }

            if (passes != null) {
                if (AppSettings.isPassSelectMode()) {
                    long time = SeatAssigner.getTripDate();

                    // A trip date of zero or less turns the filter off; with time 1000, a pass
                    // with validUntil 999 is removed and one with 1000 is kept.
                    if (time > 0) {
                        // Removing through the iterator allows items to be dropped during the
                        // loop, and it changes the passes list itself.
                        Iterator<BerletCreateForm> iterator = passes.iterator();
                        while (iterator.hasNext()) {
                            BerletCreateForm form = iterator.next();
                            if (form.validUntil < time)
                                iterator.remove();
                        }
                    }
                }

                adapter = new PassAdapter(this, passes);
            } else {
                // A null pass list still gets an empty adapter, which clears the list view.
                ArrayList<BerletCreateForm> forms = new ArrayList<>();

                adapter = new PassAdapter(this, forms);
            }

            listView.setAdapter(adapter);

        }

        if (notice instanceof DeletePassRequest) {
            // After a deletion the list is reloaded from the server.
            requestPassList();
        }

        // Only ApiErrorResult results go on to the dialogs below.
        if (!(notice instanceof ApiErrorResult)) {
            return;
        }

        // Always true here, because the early return at the top has already excluded failures.
        if(success && notice.isSuccess()) {

            ApiErrorResult error = (ApiErrorResult)notice;
            // When inUse is false the delete confirmation opens; when true, an information dialog
            // whose positive button opens JegyekActivity.
            final boolean user_aware = error.inUse;

            if(!user_aware) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            // delete pass from cache
                            PassCacheStore.delete(lastSelectedPass.id);

                            // The cache entry is removed before the server request is built, and
                            // only remoteId and remoteVersion are copied into a fresh form.
                            PassDeleteRequest passDeleteRequest = new PassDeleteRequest();
                            BerletCreateForm selected = lastSelectedPass;
                            BerletCreateForm pass = new BerletCreateForm();
                            pass.remoteId = selected.remoteId;
                            pass.remoteVersion = selected.remoteVersion;
                            passDeleteRequest.pass = pass;
                            passDeleteRequest.deviceId = DeviceIdUtil.getDeviceId();
                            passDeleteRequest.appVersion = VonatInfo.getAppVersion();
                            // The device id fills deviceId, userId and clientId alike.
                            passDeleteRequest.userId = DeviceIdUtil.getDeviceId();
                            passDeleteRequest.clientId = DeviceIdUtil.getDeviceId();

                            DeletePassRequest passRequest = new DeletePassRequest(passDeleteRequest);
                            // Passes null as the progress message, unlike the list request; the
                            // result comes back to onResult as a DeletePassRequest, which reloads
                            // the list.
                            RequestManager.getInstance().execute(passRequest, null);

                            adapter.actionHelper.dialog.dismiss();

                        } else {
                            adapter.actionHelper.reset();
                            dialog.cancel();
                        }
                    }
                };
                // The dialog and its strings come from VonatInfo.getCurrentActivity(), not from
                // this instance.
                DialogHelper.showConfirmDialog(VonatInfo.getCurrentActivity(), "", VonatInfo.getCurrentActivity().getString(R.string.delete_berletigazolvany), VonatInfo.getCurrentActivity().getString(R.string.delete_berletigazolvany_delete_button), VonatInfo.getCurrentActivity().getString(R.string.cancel),  listener);
            }

            else {
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts here; other buttons do nothing in this
                        // listener.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(HelyiBerletIgSelectActivity.this, JegyekActivity.class);
                            startActivity(intent);
                        }
                    }
                };

                DialogHelper.showTwoButtonResDialog(this, R.string.information, R.string.berletigazolvany_nem_torolheto_msg, R.string.button_ok, onClickListener);
            }
        }

    }



    /**
     * Static, and so uses the application context for the progress message. The response is
     * handled in onResult.
     */
    private static void requestPassList() {
        PassRequest passRequest = new PassRequest();
        // The same device id goes into deviceId, userId and clientId.
        passRequest.deviceId = DeviceIdUtil.getDeviceId();
        passRequest.appVersion = VonatInfo.getAppVersion();
        passRequest.userId = DeviceIdUtil.getDeviceId();
        passRequest.clientId = DeviceIdUtil.getDeviceId();

        LoadPassesRequest request = new LoadPassesRequest(passRequest);

        RequestManager.getInstance().execute(request,  VonatInfo.getAppContext().getString(R.string.load_data));
    }
}
