/*
 * Builds a language picker from the packed language list in the app preferences and shows the
 * current language's name. Picking a different language in the dialog saves it, sets the app
 * language, notifies the optional listener and builds a context in the new locale; a notice then
 * offers a restart through its OK button.
 */
package hu.alvivia.vonatinfo2.gui.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.LocaleUtils;
import hu.alvivia.vonatinfo2.gui.adapter.SingleChoiceAdapter;

import java.util.ArrayList;

public class LanguageSelectView extends LinearLayout
{
	TextView textView;
	ArrayList<String> languageCodes;
	ArrayList<String> languageNames;

	String currentCode;
	String currentName;
	OnLanguageChangedListener listener;
	Context context;

	public LanguageSelectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		initView(context);
	}

	private void initView(final Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_language_select, this, true);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.language);
				// Checks the entry whose code matches the current one ignoring case; with no match
				// the first entry is checked.
				int selectedLanguage = 0;
				for (int i = 0; i < languageCodes.size(); i++)
					if (currentCode.equalsIgnoreCase(languageCodes.get(i)))
						selectedLanguage = i;

				SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, languageNames.toArray(new String[languageNames.size()]));
				builder.setSingleChoiceItems(adapter, selectedLanguage, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						textView.setText(languageNames.get(which));

						// Stays the original context unless the language really changes, so the
						// notice text is read in the new locale only after a change.
						Context ctx = context;
						if (!currentCode.equalsIgnoreCase(languageCodes.get(which)))
						{
							currentCode = languageCodes.get(which);
							currentName = languageNames.get(which);
							AppPrefs.setSelectedLanguage(currentCode, currentName);
							VonatInfo.setLanguage(currentCode.toUpperCase());
							ctx = LocaleUtils.setLocale(context, VonatInfo.getLanguage2());

							if (listener != null)
								listener.onLanguageChanged(currentCode);
						}

						dialog.dismiss();

						// The notice appears even when the same language is picked again.
						DialogHelper.showMixedDialog(context,
							R.string.info,
							ctx.getResources().getString(R.string.language_changed),
							R.string.button_ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialogInterface, int wIndex)
								{
									// Only the positive (OK) button restarts the app.
									if (wIndex == DialogInterface.BUTTON_POSITIVE)
									{
										VonatInfo.restartApp();
									}
								}
							});
					}
				});
				builder.setNegativeButton(R.string.cancel, null);

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		textView = (TextView)findViewById(R.id.language);

		languageCodes = new ArrayList<String>();
		languageNames = new ArrayList<String>();

		// Index 0 holds the packed list, 1 the current code and 2 its name.
		String[] tmp = AppPrefs.getLanguageInfo();

		String complex = tmp[0];
		currentCode = tmp[1];
		currentName = tmp[2];

		// Build the language info.
		String[] langs = complex.split("~~");
		// Entries are split on "~~" and each into code and name on "~": "EN~English~~DE~Deutsch"
		// gives codes EN and DE with names English and Deutsch.
		for (String s : langs)
		{
			String[] lang = s.split("~");

			// Safety check.
			if (lang.length == 2)
			{
				// Entries that do not split into exactly two parts are skipped, so codes and names
				// stay the same length and share positions.
				languageCodes.add(lang[0]);
				languageNames.add(lang[1]);
			}
		}

		// An empty or unreadable list falls back to English alone.
		if (languageCodes.isEmpty())
		{
			languageCodes.add("EN");
			languageNames.clear();
			languageNames.add("English");
		}

		// A stored code not found exactly in the list shows English instead; the stored preference
		// itself is left as it was.
		if (!languageCodes.contains(currentCode))
		{
			currentCode = "EN";
			currentName = "English";
		}

		textView = (TextView)findViewById(R.id.language);
		textView.setText(currentName);
	}

	public void setOnLanguageChangedListener(OnLanguageChangedListener value)
	{
		this.listener = value;
	}

	/**
	 * Called with the new code only when the picked language's code differs from the current one,
	 * before the restart notice is shown.
	 */
	public interface OnLanguageChangedListener
	{
		void onLanguageChanged(String languageCode);
	}
}
