package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.AppResources.Ids;
import hu.alvivia.vonatinfo2.AppResources.Strings;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.request.ConnectionInitRequest;
import hu.alvivia.vonatinfo2.request.ConnectionsRequest;
import hu.alvivia.vonatinfo2.request.ResellerListRequest;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ListAdapter;
import hu.alvivia.vonatinfo2.model.PartnerLink;

/**
 * Lists partners for account registration, with existing connections merged in. Tapping one starts
 * a new connection.
 */
public class NmfrRegistrationActivity extends NmfrConnectActivity implements RequestCallback {

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setupLayout();
        setupViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloaded on every resume, including the return from the registration web view.
        loadResellers(this, true);
    }

    @Override
    protected final void setupViews()
    {
        super.setupViews();
        setTitle(Strings.nmfraccountregister);
        showRegistrationHint();
    }

    private void showRegistrationHint()
    {
        final LinearLayout mLl = (LinearLayout) findViewById(Ids.nmfr_llHint);
        mLl.setVisibility(View.VISIBLE);
        headerText.setText(Strings.nmfr_reg_title2);
        headerView.setVisibility(View.VISIBLE);
        emptyText.setText(Strings.nmfr_register_nodata);
    }

    @Override
    public final void handleResult(ApiRequest request, boolean success) {}

    /**
     * All results arrive here, because handleResult ignores them. The list is rebuilt only after a
     * successful ConnectionsRequest or after a failed request.
     */
    @Override
    public final void onStatus(final ApiRequest request, final boolean success)
    {
        if ( request != null && success
                && request.isSuccess() )
        {
            if ( request instanceof ResellerListRequest )
            {
                final ResellerListRequest myReq = (ResellerListRequest) request;
                // Null resellers leave the list empty, and connections are not loaded.
                links.clear();
                if ( myReq.resellers != null ) {
                    // The response list itself becomes links.
                    links = myReq.resellers;
                    loadConnections(this);
                }
                return;
            }
            else if ( request instanceof ConnectionsRequest )
            {
                final ConnectionsRequest conReq = (ConnectionsRequest) request;
                // Connections are merged into the freshly loaded reseller list.
                mergeLinks(links, conReq.connections);
            }
            else if ( request instanceof ConnectionInitRequest )
            {
                final ConnectionInitRequest cir = (ConnectionInitRequest) request;
                if ( cir.connectionId != null && !cir.connectionId.isEmpty() )
                {
                    // The id is stored on the selected link, and the URL below reads it back from
                    // there.
                    selectedLink.setLinkId(cir.connectionId);
                    final Intent i = new Intent(this, NmfrRegistrationWebViewActivity.class);
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_NAME, selectedLink.getName());
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_TITLE, getString(Strings.nmfr_reg_title));
                    i.putExtra(NmfrRegistrationWebViewActivity.EXTRA_URL,
                            selectedLink.getUrl() + "?RegId=" + selectedLink.getLinkId());
                    startActivity(i);
                }
                return;
            }
            else
            {
                return;
            }
        }
        // Also reached after a failed request, and shows whatever links are currently held.
        final ListAdapter.OnItemClickListener listener = new ListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(final PartnerLink item)
            {
                selectedLink = item;
                initConnection(getString(Strings.start_registration), selectedLink.getSellerId());
            }
        };
        prepareList();
        showList(listener);
    }
}
