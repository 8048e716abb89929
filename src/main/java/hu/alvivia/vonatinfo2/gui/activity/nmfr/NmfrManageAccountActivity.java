/*
 * Menu screen with two fixed entries, one for registering a payment service link and one for
 * disconnecting one; each opens its own activity. It reuses the base list layout, hides the select
 * prompt and locks the navigation drawer closed.
 */
package hu.alvivia.vonatinfo2.gui.activity.nmfr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ListAdapter;
import hu.alvivia.vonatinfo2.model.PartnerLink;

public class NmfrManageAccountActivity extends NmfrConnectActivity {

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initViews();
        setupActionBar();
    }
	
	@Override
	protected final void initViews() {
		super.initViews();
        setTitle(R.string.activty_nmfr_mobilepay_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        hideSelectPrompt();
        populateServices();
	}
	
	private void hideSelectPrompt() {
		this.selectPromptView.setVisibility(View.GONE);
	}
	
	private void populateServices() {
		// super.initViews gives a new empty services list before this runs, so the list holds just
		// these two entries each time.
		services.add(createService(getString(R.string.activty_nmfr_mobilepay_reg_button)));
		services.add(createService(getString(R.string.activty_nmfr_mobilepay_disconnect_button)));
		setupList();
	}

	/**
	 * Entries carry only a name, and the click handler tells them apart by that name alone.
	 */
	private static PartnerLink createService(String serviceName) {
		PartnerLink newService = new PartnerLink();
		newService.setName(serviceName);
		return newService;
	}

	private void setupList() {
		setupAdapter(createServiceListener());
	}

	private ListAdapter.OnItemClickListener createServiceListener() {
		return new ListAdapter.OnItemClickListener() {
    		@Override
    		public void onItemClick(PartnerLink clickedService) {
                if (clickedService != null) {
                    // Any entry whose name isn't the registration label opens the disconnect
                    // screen.
                    if (clickedService.getName().equals(getString(R.string.activty_nmfr_mobilepay_reg_button))) {
                        Intent newIntent = new Intent(NmfrManageAccountActivity.this, NmfrRegistrationActivity.class);
                        NmfrManageAccountActivity.this.startActivity(newIntent);
                    } else {
                    	Intent intent = new Intent(NmfrManageAccountActivity.this, NmfrDisconnectActivity.class);
                    	NmfrManageAccountActivity.this.startActivity(intent);
                    }
                }
    		}
    	};
	}
	
	@Override
    public final boolean onUpPressed() {
	    this.onBackPressed();
        return true;
	}
}
