package hu.alvivia.vonatinfo2.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Segédosztály engedélyek ellenőrzéséhez és kéréséhez.
 * 
 */
public final class PermissionHelper
{
	/**
	 * @param activity
	 *            az activity
	 * @param permission
	 *            a kért engedély
	 * @return true - ha az engedély már meg van adva
	 */
	public static boolean checkPermission(Activity activity, String permission)
	{
		// Wraps the single permission in a one-element array.
		String[] permissions = new String[1];
		permissions[0] = permission;
		
		return checkPermissions(activity, permissions);
	}
	
	private static boolean checkPermissions(Activity activity,
			String[] permissions)
	{
		// The loop runs exactly once and checks only the first array element.
		for (int i = 0; i <= 0; i++)
		{
			try
			{
				// When the result differs from PERMISSION_GRANTED, requestPermissions is called with
				// the whole array and false is returned. Any exception is logged and also yields false.
				if (PackageManager.PERMISSION_GRANTED
						!= ContextCompat.checkSelfPermission(activity, permissions[0]))
				{
					ActivityCompat.requestPermissions(activity, permissions, 100);
					
					return false;
				}
			}
			catch (Exception e)
			{
				Logger.logDebug("PermissionHelper.checkPermission.Exception", e.toString());
				return false;
			}
		}
		
		return true;
	}
}
