package hu.alvivia.vonatinfo2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.widget.ArrayAdapter;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;

import java.util.List;

public final class DialogHelper
{

	/**
	 * Informatív üzenetet megjelenítő dialógba hívja a buildMessageDialog()-ot.
	 * Ez explicite az info üzenetekre létező dialog.
	 */
	public static void showInfoMessage(String message, Activity activity)
	{
		showIconDialog(R.drawable.ic_action_about, VonatInfo
						.getAppContext().getString(R.string.info), message, activity);
	}
	
	/**
	 * Informatív üzenetet megjelenítő dialógba hívja a buildMessageDialog()-ot.
	 * Ez explicite az info üzenetekre létező dialog.
	 */
	public static void showInfoMessageRes(int message, Activity act)
	{
		showIconDialog(R.drawable.ic_action_about, VonatInfo
				.getAppContext().getString(R.string.info), VonatInfo.getAppContext()
				.getString(message), act);
	}
	
	/**
	 * Hiba üzenetet megjelenítő dialógba hívja a buildMessageDialog()-ot. Ez
	 * explicite a hibaüzenetekre létező dialog.
	 */
	public static void showErrorMessageRes(int message, Activity act)
	{
		showIconDialog(R.drawable.ic_action_about, VonatInfo
				.getAppContext().getString(R.string.error_title), VonatInfo.getAppContext()
				.getString(message), act);
	}
	
	/**
	 * Confirm üzeneteket megjelenítő dialógba hívja a buildAndShowDialog()-ot.
	 * Ez explicite a confirm üzenetekre létező dialog.
	 * 
	 * @param activity
	 *            az activity ahonnan a dialog hivva van
	 * @param title
	 *            dialog címe
	 * @param message
	 *            a dialog szövege
	 * @param positive
	 *            az OK, IGEN feliratú gomb szövege
	 * @param negative
	 *            a MÉGSE, NEM feliratú gomb szövege
	 * @param clickListener
	 *            a gombokra kattintás esemény figyelője
	 */
	public static void showConfirmDialog(Context activity, String title,
			String message, String positive, String negative,
			OnClickListener clickListener)
	{
		showCancellableDialog(activity, title, message, positive, negative,
				clickListener);
	}
	
	/**
	 * Confirm üzeneteket megjelenítő dialógba hívja a buildAndShowDialog()-ot.
	 * 
	 * @param context
	 *            az activity ahonnan a dialog hivva van
	 * @param title
	 *            dialog címe
	 * @param message
	 *            a dialog szövege
	 * @param positive
	 *            az OK, IGEN feliratú gomb szövege
	 * @param negative
	 *            a MÉGSE, NEM feliratú gomb szövege
	 * @param clickListener
	 *            a gombokra kattintás esemény figyelője
	 */
	public static void showCancellableDialog(Context context, String title,
			String message, String positive, String negative,
			OnClickListener clickListener)
	{
		buildAndShowDialog(context, title, message, positive, negative,
				clickListener, null, false);
	}
	
	/**
	 * Confirm üzeneteket megjelenítő dialógba hívja a buildAndShowDialog()-ot.
	 * Ez explicite a confirm üzenetekre létező dialog.
	 * 
	 * @param ctx
	 *            az activity ahonnan a dialog hivva van
	 * @param title
	 *            dialog címe
	 * @param message
	 *            a dialog szövege
	 * @param positive
	 *            az OK, IGEN feliratú gomb szövege
	 * @param negative
	 *            a MÉGSE, NEM feliratú gomb szövege
	 * @param listener
	 *            a gombokra kattintás esemény figyelője
	 */
	public static void showFourButtonResDialog(Context ctx, int title,
			int message, int positive, int negative, OnClickListener listener)
	{
		showCancellableDialog(ctx, ctx.getString(title),
				ctx.getString(message), ctx.getString(positive),
				ctx.getString(negative), listener);
	}
	
	/**
	 * Confirm üzeneteket megjelenítő dialógba hívja a buildAndShowDialog()-ot.
	 * Ez explicite a confirm üzenetekre létező dialog.
	 * 
	 * @param context
	 *            az activity ahonnan a dialog hivva van
	 * @param title
	 *            dialog címe erőforrás azonosító alapján
	 * @param message
	 *            a dialog szövege erőforrás azonosító alapján
	 * @param positive
	 *            az OK, IGEN feliratú gomb szövege erőforrás azonosító alapján
	 * @param clickListener
	 *            a gombokra kattintás esemény figyelője
	 */
	public static void showTwoButtonResDialog(Context context, int title,
			int message, int positive, OnClickListener clickListener)
	{
		showCancellableDialog(context, context.getString(title),
				context.getString(message), context.getString(positive), null,
				clickListener);
	}
	
	/**
	 * Confirm üzeneteket megjelenítő dialógba hívja a buildAndShowDialog()-ot.
	 * Ez explicite a confirm üzenetekre létező dialog.
	 * 
	 * @param act
	 *            az activity ahonnan a dialog hivva van
	 * @param title
	 *            dialog címe erőforrás azonosító alapján
	 * @param message
	 *            a dialog szövege
	 * @param positive
	 *            az OK, IGEN feliratú gomb szövege erőforrás azonosító alapján
	 * @param clickListener
	 *            a gombokra kattintás esemény figyelője
	 */
	public static void showMixedDialog(Context act, int title, String message,
			int positive, OnClickListener clickListener)
	{
		showCancellableDialog(act, act.getString(title), message,
				act.getString(positive), null, clickListener);
	}
	
	/**
	 * Has only a positive button. The cancel listener fires on back or an outside tap, which is
	 * possible only when cancelable is true or no click listener is given.
	 */
	public static void showDialogWithCancel(Context ctx, String title,
			String message, int positiveRes, OnClickListener clickListener,
			OnCancelListener cancelListener, boolean cancelable)
	{
		buildAndShowDialog(ctx, title, message, ctx.getString(positiveRes),
				null, clickListener, cancelListener, cancelable);
	}
	
	/**
	 * The icon is always the about icon, whatever the caller's purpose. Both buttons share one
	 * listener, which tells them apart by the button argument.
	 */
	private static void buildAndShowDialog(Context activity, String title,
			String message, String positive, String negative,
			OnClickListener clickListener, OnCancelListener cancelListener,
			boolean cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(title);
		builder.setIcon(R.drawable.ic_action_about);
		builder.setMessage(message);
		
		if (positive != null)
		{
			builder.setPositiveButton(positive, clickListener);
		}
		if (negative != null)
		{
			builder.setNegativeButton(negative, clickListener);
		}
		
		// The cancelable flag only takes effect when a click listener is given. Without one, the
		// builder's default (cancelable) stays.
		if (clickListener != null)
		{
			builder.setCancelable(cancelable);
		}
		
		if (cancelListener != null)
		{
			builder.setOnCancelListener(cancelListener);
		}
		
		// Exceptions from show(), such as a window token that is no longer valid after the
		// activity has gone, are logged and swallowed. The caller gets no signal that nothing was
		// shown.
		try
		{
			builder.show();
		}
		catch (Exception e)
		{
			Logger.logException("showDialog", e);
		}
	}
	
	/**
	 * The dialog is not shown here, and it cannot be cancelled by the user, so the caller must
	 * dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Context activity,
			String message)
	{
		ProgressDialog d = new ProgressDialog(activity);
		d.setCancelable(false);
		d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		d.setMessage(message);
		
		return d;
	}
	
	/**
	 * Icon-os vagy anélküli dialógokat megjelenítő függvény hívó. A
	 * dialógnknak nem muszáj feliratot készíteni.
	 * 
	 * @param icon
	 *            az ikon azonosítója
	 * @param label
	 *            a dialóg felirata
	 * @param message
	 *            a dialóg fő szövege
	 * @param act
	 *            az activity ahonnan a dialog hivva van
	 */
	public static void showIconDialog(Integer icon, final String label,
			String message, Activity act)
	{
		buildMessageDialog(icon, label, message, null, act);
	}
	
	/**
	 * Icon-os vagy anélküli dialógokat megjelenítő függvény hívó. A
	 * dialógnknak nem muszáj feliratot készíteni.
	 * 
	 * @param icon
	 *            az ikon azonosítója
	 * @param label
	 *            a dialóg felirata
	 * @param message
	 *            a dialóg fő szövege
	 * @param clickListener
	 *            a gombra kattintás esemény figyelője
	 * @param act
	 *            az activity ahonnan a dialog hivva van
	 */
	public static void showIconDialogWithListener(Integer icon,
			final String label, String message, OnClickListener clickListener,
			Activity act)
	{
		buildMessageDialog(icon, label, message, clickListener, act);
	}
	
	/**
	 * Icon-os vagy anélküli dialógokat megjelenítő függvény hívó. A
	 * dialógnknak nem muszáj feliratot készíteni.
	 * 
	 * @param icon
	 *            az ikon azonosítója
	 * @param label
	 *            a dialóg felirata
	 * @param listDataSource
	 *            a dialóg listájának adatforrása
	 * @param clickListener
	 *            az OK gombra kattintás esemény figyelője
	 * @param act
	 *            az activity ahonnan a dialog hivva van
	 */
	public static void showListDialog(Integer icon, final String label,
			List<String> listDataSource, OnClickListener clickListener,
			Activity act)
	{
		buildListDialog(icon, label, listDataSource, clickListener, act);
	}
	
	/**
	 * Icon-os vagy anélküli kétgombos, listát tartalmazó dialógokat
	 * megjelenítő függvény hívó.
	 * 
	 * @param icon
	 *            az ikon azonosítója
	 * @param label
	 *            a dialóg felirata
	 * @param listDataSource
	 *            a dialóg listájának adatforrása
	 * @param okListener
	 *            az OK gombra kattintás esemény figyelője
	 * @param noListener
	 *            a mégse gombra kattintás esemény figyelője
	 * @param okLabel
	 *            az OK gomb felirata
	 * @param noLabel
	 *            a mégse gomb felirata
	 * @param act
	 *            az activity ahonnan a dialog hivva van
	 */
	public static void showTwoButtonListDialog(Integer icon,
			final String label, List<String> listDataSource,
			OnClickListener okListener, OnClickListener noListener,
			String okLabel, String noLabel, Activity act)
	{
		buildTwoButtonListDialog(icon, label, listDataSource, okListener,
				noListener, okLabel, noLabel, act);
	}
	
	/**
	 * Informatív alap dialógot felépítő függvény.
	 * 
	 * @param icon
	 *            az ikon azonosítója
	 * @param label
	 *            a dialóg felirata
	 * @param message
	 *            a dialóg fő szövege
	 * @param clickListener
	 *            a gombokra kattintás esemény figyelője
	 * @param act
	 *            az activity ahonnan a dialog hivva van
	 */
	private static void buildMessageDialog(Integer icon, final String label,
			String message, OnClickListener clickListener, Activity act)
	{
		// A null activity silently shows nothing.
		if (act == null)
		{
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (icon != null)
		{
			builder.setIcon(icon);
		}
		if (label != null)
		{
			builder.setTitle(label);
		}
		
		builder.setMessage(message);

		// With a null listener, OK only dismisses the dialog.
		builder.setPositiveButton(R.string.button_ok,
				clickListener);

		// With a listener, back cannot close the dialog, so the listener is not bypassed.
		if (clickListener != null)
		{
			builder.setCancelable(false);
		}
		AlertDialog alert = builder.create();
		// Showing on a finishing activity would fail, so the dialog is built but skipped.
		if (!act.isFinishing())
		{
			alert.show();
		}
	}
	
	/**
	 * Listát tartalmazó, egygombos dialógot felépítő függvény.
	 */
	private static void buildListDialog(Integer icon, final String label,
			List<String> listDataSource, OnClickListener clickListener,
			Activity act)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (icon != null)
		{
			builder.setIcon(icon);
		}
		if (label != null)
		{
			builder.setTitle(label);
		}
		
		ArrayAdapter<String> array = new ArrayAdapter<String>(
				act, android.R.layout.simple_list_item_1,
				listDataSource);
		// List rows get no click listener; only the buttons report to the caller.
		builder.setAdapter(array, null);
		builder.setPositiveButton(R.string.button_ok,
				clickListener);

		if (clickListener != null)
		{
			builder.setCancelable(false);
		}
		AlertDialog alert = builder.create();
		if (!act.isFinishing())
		{
			alert.show();
		}
	}
	
	private static void buildTwoButtonListDialog(Integer icon,
			final String label, List<String> listDataSource,
			OnClickListener okListener, OnClickListener noListener,
			String okLabel, String noLabel, Activity act)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if (icon != null)
		{
			builder.setIcon(icon);
		}
		if (label != null)
		{
			builder.setTitle(label);
		}
		ArrayAdapter<String> array = new ArrayAdapter<String>(
				act, android.R.layout.simple_list_item_1,
				listDataSource);
		builder.setAdapter(array, null);
		builder.setPositiveButton(okLabel, okListener);
		builder.setNegativeButton(noLabel, noListener);

		// Only okListener decides cancelability; noListener alone leaves the dialog cancelable.
		if (okListener != null)
		{
			builder.setCancelable(false);
		}
		AlertDialog alert = builder.create();
		if (!act.isFinishing())
		{
			alert.show();
		}
	}
}
