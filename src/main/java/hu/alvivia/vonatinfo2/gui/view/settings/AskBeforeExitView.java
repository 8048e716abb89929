/*
 * Keeps a settings row's check box and a cached flag in step with the ask-before-exit preference:
 * tapping anywhere on the row flips the flag, saves it and ticks or clears the box.
 */
package hu.alvivia.vonatinfo2.gui.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.gui.view.SettingsCheckBox;

public class AskBeforeExitView extends LinearLayout
{
	private SettingsCheckBox checkBox;
	private boolean enabled;

	public AskBeforeExitView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_ask_before_exit, this, true);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toggle starts from the cached flag rather than the box, and refresh loads
				// that flag in the constructor before any tap can reach this listener.
				enabled = !enabled;
				AppPrefs.setAskBeforeExit(enabled);
				checkBox.setChecked(enabled);
			}
		});

		checkBox = (SettingsCheckBox)findViewById(R.id.exit_confirm_button);

		refresh();
	}

	public void refresh()
	{
		enabled = AppPrefs.isAskBeforeExit();
		checkBox.setChecked(enabled);
	}
}
