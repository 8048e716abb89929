/*
 * Lets the user choose the screen the app opens with, among journey planning, departures and
 * arrivals, and the map, saving the matching start page id and showing the chosen label. Labels
 * and ids share positions in two arrays, while selectedIndex holds the dialog position, which
 * differs from the stored id.
 */
package hu.alvivia.vonatinfo2.gui.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.gui.adapter.SingleChoiceAdapter;

public class StartScreenSelectView extends LinearLayout
{
	TextView textView;
	String[] labels = new String[3];
	int[] values = new int[3];
	int selectedIndex = 0;
	private Context context;

	public StartScreenSelectView(Context context_, AttributeSet attr)
	{
		super(context_, attr);
		this.context = context_;

		LayoutInflater.from(context).inflate(R.layout.view_start_screen_select, this, true);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.opening_screen);
				SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, labels);
				builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						textView.setText(labels[which]);
						// Saves the id at that position: choosing departures and arrivals
						// (position 1) stores 0.
						AppPrefs.setStartPageId(values[which]);
						// Kept so the dialog reopens with this entry checked.
						selectedIndex = which;
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		textView = (TextView)findViewById(R.id.open_screen);

		Resources res = getResources();

		// Position 0, journey planning, is also what an unmatched stored id is shown as, since
		// indexOfValue then returns 0.
		labels[0] = res.getString(R.string.journey_planning);
		values[0] = 1;
		labels[1] = res.getString(R.string.departures_slash_arrivals);
		values[1] = 0;
		labels[2] = res.getString(R.string.map_4);
		values[2] = 2;

		selectedIndex = indexOfValue(AppPrefs.getStartPageId());
		if (selectedIndex < 0 || selectedIndex > 2)
		{
			selectedIndex = 0;
			AppPrefs.setStartPageId(0);
		}
		else
		{
			textView.setText(labels[selectedIndex]);
		}
	}

	/**
	 * Returns the last position holding value; an id found at no position gives 0.
	 */
	private int indexOfValue(int value)
	{
		int result = 0;
		for (int i = 0; i < values.length; i++)
		{
			if (value == values[i])
				result = i;
		}
		return result;
	}
}
