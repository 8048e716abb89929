/*
 * Shows whether the device's GPS provider is switched on and, when the row is tapped, opens the
 * system location settings screen. The indicator changes only when refresh runs, which the
 * constructor calls once after looking up the location manager.
 */
package hu.alvivia.vonatinfo2.gui.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.view.SettingsCheckBox;

public class GpsSwitchView extends LinearLayout
{
	private LocationManager locationManager;
	private SettingsCheckBox indicator;

	public GpsSwitchView(Context context, AttributeSet attr)
	{
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.view_gps_switch, this, true);

		indicator = (SettingsCheckBox)findViewById(R.id.gps_indicator);

		locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);

		setListener(context);

		refresh();
	}

	private void setListener(final Context context)
	{
		// Tapping needs the constructor's context to be an Activity, since the click casts it to
		// start the location settings with request code 0.
		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((Activity)context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			}
		});
	}

	public void refresh()
	{
		// Only the GPS provider is read, so other location providers never change the indicator.
		boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		indicator.setChecked(enabled);
	}
}
