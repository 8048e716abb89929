/*
 * Lists payment partners so the user can register a connection with one of them. Each onResume
 * requests the partner list, and every result reaches onResult, because onDone is empty. A
 * reseller result replaces the services list and triggers a further services request. A
 * connections result is merged in and the list is rebuilt. Picking a partner calls
 * registerConnection, and the resulting ConnectionInitRequest opens the registration web page with
 * the returned id.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.request.ConnectionInitRequest;
import hu.alvivia.vonatinfo2.request.ConnectionsRequest;
import hu.alvivia.vonatinfo2.request.ResellerListRequest;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ListAdapter;
import hu.alvivia.vonatinfo2.model.PartnerLink;

public class NmfrRegistrationActivity extends NmfrConnectActivity implements RequestCallback {

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setupActionBar();
        initViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so returning from the registration web page shows the partners'
        // updated state.
        requestServices(this, true);
    }

    @Override
    protected final void initViews()
    {
        super.initViews();
        setTitle(R.string.nmfraccountregister);
        showRegistrationHint();
    }

    private void showRegistrationHint()
    {
        final LinearLayout mLl = (LinearLayout) findViewById(R.id.nmfr_llHint);
        mLl.setVisibility(View.VISIBLE);
        selectPromptView.setText(R.string.nmfr_reg_title2);
        titleView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.nmfr_register_nodata);
    }

    @Override
    public final void onDone(ApiRequest request, boolean success) {}

    /**
     * All results arrive here, because onDone ignores them. The list is rebuilt only after a
     * successful ConnectionsRequest or after a failed request.
     */
    @Override
    public final void onResult(final ApiRequest request, final boolean success)
    {
        if ( request != null && success
                && request.isSuccess() )
        {
            if ( request instanceof ResellerListRequest )
            {
                final ResellerListRequest myReq = (ResellerListRequest) request;
                // The old list is emptied even when no resellers arrive; in that case the list
                // stays empty and nothing further is requested or redrawn.
                services.clear();
                if ( myReq.resellers != null ) {
                    // The reseller list replaces services, and the following request fills in the
                    // connections through the ConnectionsRequest branch.
                    services = myReq.resellers;
                    requestServices(this);
                }
                return;
            }
            else if ( request instanceof ConnectionsRequest )
            {
                final ConnectionsRequest conReq = (ConnectionsRequest) request;
                // Services go first here, the reverse of the argument order in
                // NmfrPaymentActivity.
                mergeServices(services, conReq.connections);
            }
            else if ( request instanceof ConnectionInitRequest )
            {
                final ConnectionInitRequest cir = (ConnectionInitRequest) request;
                if ( cir.connectionId != null && !cir.connectionId.isEmpty() )
                {
                    // The id is stored on the partner and used for the URL, e.g. partner URL "U"
                    // and id "42" give "U?RegId=42"; an empty id opens nothing.
                    selectedService.setLinkId(cir.connectionId);
                    final Intent i = new Intent(this, NmfrRegistrationWebViewActivity.class);
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_NAME, selectedService.getName());
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_TITLE, getString(R.string.nmfr_reg_title));
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_URL,
                            selectedService.getUrl() + "?RegId=" + selectedService.getLinkId());
                    startActivity(i);
                }
                return;
            }
            else
            {
                return;
            }
        }
        // Reached after a successful ConnectionsRequest or after any failed request; on failure
        // the list shows whatever services holds.
        final ListAdapter.OnItemClickListener listener = new ListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(final PartnerLink item)
            {
                // The clicked partner is kept so the ConnectionInitRequest branch can read its
                // name, URL and link id.
                selectedService = item;
                registerConnection(getString(R.string.start_registration), selectedService.getSellerId());
            }
        };
        updateVisibility();
        setupAdapter(listener);
    }
}
