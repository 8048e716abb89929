/*
 * Lets the user remove an existing link to a payment service. onCreate requests the linked
 * services and onDone shows them. Tapping an entry asks for confirmation before a
 * ConnectionDeleteRequest is sent. A successful delete clears the list and requests it again, so
 * the screen refreshes through the same onDone path.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.ConnectionDeleteRequest;
import hu.alvivia.vonatinfo2.request.ConnectionsRequest;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ListAdapter;
import hu.alvivia.vonatinfo2.model.LinkRequest;
import hu.alvivia.vonatinfo2.model.PartnerLink;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.SessionManager;

public class NmfrDisconnectActivity extends NmfrConnectActivity implements RequestCallback {

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initViews();
        super.setupActionBar();
        requestServices(this);
    }
	
	@Override
	protected final void initViews() {
		super.initViews();
        setTitle(R.string.activty_nmfr_mobilepay_disconnect_title);
        initTexts();
	}
	
	private void initTexts() {
        this.selectPromptView.setText(R.string.activty_nmfr_mobilepay_disconnect_choose);
        this.emptyView.setText(R.string.nmfr_disconnect_nodata);
	}
	
    @Override
    public final void onResult(ApiRequest result, boolean hasAccess) {
    }

	@Override
    public final void onDone(ApiRequest result, boolean hasAccess) {
		// Only a non-null, successful result with access enters the switch. Anything else skips it
		// and redraws the list with the current services.
		if (result != null && hasAccess && result.isSuccess()) {
			ConnectionDeleteRequest deleteRes;
    		// Dispatch is by the response's simple class name, so renaming either request class
    		// sends its result to the default branch.
    		switch (result.getClass().getSimpleName()) {
    		case "ConnectionsRequest":
        		services = ((ConnectionsRequest) result).connections;
        		break;
        	case "ConnectionDeleteRequest":
        		deleteRes = (ConnectionDeleteRequest) result;
        		// On a confirmed delete, the old list is cleared and refetched, and the empty
        		// state is drawn in the meantime. An unconfirmed delete or any other request type
        		// returns without redrawing.
        		if (deleteRes != null && deleteRes.deleted) {
        			services.clear();
        			requestServices(this);
        			break;
        		}
        		return;
        	default:
        		return;
        	}
        }
    	updateVisibility();
		setupAdapter(new ListAdapter.OnItemClickListener() {
    		@Override
    		public void onItemClick(PartnerLink clickedService) {
    			selectedService = clickedService;
    			AlertDialog.Builder builder = new AlertDialog.Builder(NmfrDisconnectActivity.this);
    			
    			// Back and outside taps can't dismiss the dialog, so the user has to answer yes or
    			// no.
    			builder.setCancelable(false);
    			// Title
    			builder.setTitle(R.string.info);
    			// Message parts
    			String disconnectPromptPartOne = getString(R.string.activity_mobilpay_szetkapcsolas_confirm);
    			String disconnectPromptPartTwo = getString(R.string.activity_mobilpay_osszekapcsolodaskezdemenyezes_msg_part_two);
    			// Full message
    			String fullDisconnectMessage = disconnectPromptPartOne + " " + selectedService.getName() + " " + disconnectPromptPartTwo;
    			builder.setMessage(fullDisconnectMessage);
    			
    			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// The delete is keyed by the chosen link's id. Its result is handled by
    					// the ConnectionDeleteRequest branch of onDone.
    					LinkRequest proxyReq = new LinkRequest();
    					proxyReq.setLinkId(selectedService.getLinkId());
    					proxyReq.setUserId(VonatInfo.getSessionToken());
    					proxyReq.setLanguage(VonatInfo.getLanguage2());
    					proxyReq.setToken(SessionManager.getToken());
    					proxyReq.setUaid(DeviceIdUtil.getDeviceId());
    					
    					ConnectionDeleteRequest deleteReq = new ConnectionDeleteRequest(proxyReq);
    					RequestManager.getInstance().execute(deleteReq, getString(R.string.activty_nmfr_mobilepay_disconnect_button));
    				}
    			});
    			
    			// A null listener just closes the dialog without sending anything.
    			builder.setNegativeButton(R.string.no, null);
    			builder.create().show();
    		}
    	});
    }
}
