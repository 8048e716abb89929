/*
 * Lets the user choose which intro, image or video, is saved as the start intro id, and shows the
 * current choice as text. Each label shares its position with its id in the values array, while
 * selectedIndex holds the dialog position, so positions and stored ids must always be mapped
 * through that array.
 */
package hu.alvivia.vonatinfo2.gui.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.gui.adapter.SingleChoiceAdapter;

public class IntroSelectView extends LinearLayout
{
	TextView textView;
	String[] labels = new String[2];
	int[] values = new int[2];
	int selectedIndex = 0;
	private Context context;

	public IntroSelectView(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_intro_select, this, true);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(IntroSelectView.this.context);
				builder.setTitle("Intro");
				SingleChoiceAdapter adapter = new SingleChoiceAdapter(IntroSelectView.this.context, labels);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						textView.setText(labels[which]);
						// Stores the id, not the position: picking position 0 (image) saves 1.
						AppPrefs.setStartIntroId(values[which]);
						// Remembered so the next dialog opens with this entry checked.
						selectedIndex = which;
						dialog.dismiss();
					}
				};
				// Single-choice list: adapter, click listener and checked item
				builder.setSingleChoiceItems(adapter, selectedIndex, listener);
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			}
		});

		textView = (TextView)findViewById(R.id.open_intro);


		// Positions and ids run opposite ways: position 0 is image with id 1, position 1 is video
		// with id 0.
		labels[1] = getContext().getString(R.string.video);
		values[1] = 0;
		labels[0] = getContext().getString(R.string.image);
		values[0] = 1;

		selectedIndex = indexOfValue(AppPrefs.getStartIntroId());
		if (selectedIndex < 0 || selectedIndex > 1)
		{
			selectedIndex = 0;
			AppPrefs.setStartIntroId(0);
		}
		else
		{
			textView.setText(labels[selectedIndex]);
		}
	}

	/**
	 * Returns the last position whose id equals value; an id matching no entry yields 0, the first
	 * entry.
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
