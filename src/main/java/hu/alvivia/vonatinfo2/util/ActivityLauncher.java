/*
 * Keeps two process-wide static values that any screen can set and read, a pending object and a
 * launch mode, and opens the start screen chosen in the app preferences.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;

public final class ActivityLauncher
{	
	/** Köztesen tárolt adat. */
	private static Object pendingData;
	private static int launchMode = -1;
	
	public static Object getPendingData()
	{
		return pendingData;
	}
	
	public static void setPendingData(Object pendingData)
	{
		ActivityLauncher.pendingData = pendingData;
	}
	
	public static int getLaunchMode()
	{
		return launchMode;
	}
	
	public static void setLaunchMode(int launchMode)
	{
		ActivityLauncher.launchMode = launchMode;
	}
	
	/**
	 * A beállított kezdőképernyőtől függően a térképre vagy a főképernyőre
	 * vált.
	 */
	public static void startMainOrMapActivity(Context ctx)
	{		
		Intent screenIntent;		
		int startPage;

		SharedPreferences preferences = VonatInfo.getAppContext()
				.getSharedPreferences(AppPrefs.prefFileName,
						Context.MODE_PRIVATE);

		// A missing key counts as 1, so without a saved choice the main screen opens; only the
		// stored value 2 selects the map.
		startPage = preferences.getInt(AppPrefs.startPageIdKey, 1);
		// 2 esetén a térkép a kezdőképernyő
		if (startPage == 2)
		{
			screenIntent = new Intent(ctx, MapActivity.class);

		}
		else
		{
			screenIntent = new Intent(ctx, MainActivity.class);
		}
				
		// NEW_TASK is needed when ctx is not an Activity; without it Android refuses to start the
		// screen from such a context.
		screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ctx.startActivity(screenIntent);
	}
}
