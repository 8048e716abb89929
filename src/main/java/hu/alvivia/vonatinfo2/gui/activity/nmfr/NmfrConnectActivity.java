/*
 * Base activity for screens that list payment service partners. It sets the shared layout, finds
 * the views and keeps the current entries in services. Subclasses fetch data with the static
 * requestServices or registerConnection helpers, which send a request through RequestManager along
 * with a progress text. They then fill services and call updateVisibility and setupAdapter to show
 * the list. mergeServices drops entries from one list whose seller id already appears in another.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.ConnectionInitRequest;
import hu.alvivia.vonatinfo2.request.ConnectionsRequest;
import hu.alvivia.vonatinfo2.request.ResellerListRequest;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ListAdapter;
import hu.alvivia.vonatinfo2.model.PartnerLink;
import hu.alvivia.vonatinfo2.model.PaymentCallbackRequest;
import hu.alvivia.vonatinfo2.model.SessionRequest;
import hu.alvivia.vonatinfo2.model.UserSettingsRequest;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NmfrConnectActivity extends BaseActivity {
	protected TextView titleView;
	protected TextView selectPromptView;
	protected TextView emptyView;
	protected LinearLayout subtitlesLayout;
	protected RecyclerView serviceList;
	/**
	 * Read by setupAdapter and updateVisibility. Subclasses fill or replace it from responses.
	 */
	protected List<PartnerLink> services;
	protected PartnerLink selectedService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmfr_base_layout);
        initViews();
	}
    
	protected void initViews() {
        this.serviceList = (RecyclerView)this.findViewById(R.id.fizetesi_szolgaltatok_list);
        this.subtitlesLayout = (LinearLayout)this.findViewById(R.id.ll_subtitles);
        this.titleView = (TextView)this.findViewById(R.id.tv_fizetes_title);
      
        this.selectPromptView = (TextView) this.findViewById(R.id.tv_select_fizetesi_szolgaltato);
        this.emptyView = (TextView)this.findViewById(R.id.empty_viszonteladok_text);
      
        this.services = new ArrayList<>();
        // Starts as an empty placeholder, so selectedService is non-null until a click handler
        // assigns it.
        this.selectedService = new PartnerLink();
	}
	
	/**
	 * Fills a SessionRequest with the session token, language, auth token and device id, then
	 * sends a ConnectionsRequest. The string passed to execute is the progress text.
	 */
	protected static void requestServices(Context context) {
		SessionRequest session = new SessionRequest();
        session.setUserId(VonatInfo.getSessionToken());
        session.setLanguage(VonatInfo.getLanguage2());
        session.setToken(SessionManager.getToken());
        session.setUaId(DeviceIdUtil.getDeviceId());
        
        ConnectionsRequest listReq = new ConnectionsRequest(session);
        RequestManager.getInstance().execute(listReq, context.getString(R.string.activity_mobilpay_fizetesi_szolgaltatok_osszekapcsolas_lista));
    }
	
	/**
	 * Uses the same identity fields as the overload above, but in a UserSettingsRequest whose
	 * landing page flag comes from isConnection. It sends a ResellerListRequest instead.
	 */
	protected static void requestServices(Context context, boolean isConnection) {
        UserSettingsRequest session = new UserSettingsRequest();
        session.setUserId(VonatInfo.getSessionToken());
        session.setLandingPage(isConnection);
        session.setLanguage(VonatInfo.getLanguage2());
        session.setToken(SessionManager.getToken());
        session.setUaId(DeviceIdUtil.getDeviceId());
        
        ResellerListRequest listReq= new ResellerListRequest(session);
        RequestManager.getInstance().execute(listReq, context.getString(
        		R.string.activity_mobilpay_fizetesi_szolgaltatok_listaja));
    }
	
	/**
	 * Filters firstHalf in place, removing each entry whose seller id matches any entry in
	 * secondHalf, then uses that same list as services. For example, first [A, B, C] and second
	 * [B] leave services as [A, C]. If either list is null, nothing changes and services keeps its
	 * old value.
	 */
	protected final void mergeServices(List<PartnerLink> firstHalf, List<PartnerLink> secondHalf) {
		if (firstHalf != null && secondHalf != null) {
			Iterator<PartnerLink> iterator = firstHalf.iterator();
			while (iterator.hasNext()) {
				PartnerLink e1 = iterator.next();
				for (PartnerLink e2 : secondHalf) {
					if (e1.getSellerId().equals(e2.getSellerId())) {
						// Removing through the iterator avoids a ConcurrentModificationException.
						// The break is needed because the current entry is already gone after the
						// first match.
						iterator.remove();
						break;
					}
				}
			}
			services = firstHalf;
		}
	}
	
	/**
	 * Starts linking a reseller. The callback payload carries the fixed callback name nmfr_regend
	 * and reseller_id, and tag is passed to execute as the progress text.
	 */
	protected static void registerConnection(String tag, String reseller_id) {
		final PaymentCallbackRequest callback = new PaymentCallbackRequest();
		callback.setUserId(VonatInfo.getSessionToken());
		callback.setCallbackUrl("nmfr_regend");
        callback.setLanguage(VonatInfo.getLanguage2());
        callback.setToken(SessionManager.getToken());
        callback.setUaid(DeviceIdUtil.getDeviceId());
        callback.setResellerId(reseller_id);
        
        final ConnectionInitRequest connInit = new ConnectionInitRequest(callback);
        RequestManager.getInstance().execute(connInit, tag);
	}

	protected final void setupAdapter(ListAdapter.OnItemClickListener listener) {
		// A new adapter and layout manager are attached on each call, so calling this again after
		// services changes rebinds the list.
		final ListAdapter listAdapter = new ListAdapter(this, services, listener);
		this.serviceList.setLayoutManager(new LinearLayoutManager(this));
		this.serviceList.setAdapter(listAdapter);
	}

	protected final void updateVisibility() {
		// A null or empty list shows only the empty-state text. Otherwise the list and its
		// subtitles are shown and the empty text is hidden.
		emptyView.setVisibility((services == null || services.size() <= 0) ? View.VISIBLE: View.GONE);
		serviceList.setVisibility((services == null || services.size() <= 0) ? View.GONE : View.VISIBLE);
		subtitlesLayout.setVisibility((services == null || services.size() <= 0) ? View.GONE : View.VISIBLE);
	}
}
