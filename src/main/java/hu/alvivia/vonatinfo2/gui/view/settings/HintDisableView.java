/*
 * Offers a settings row that, when tapped, asks whether hints should be shown or hidden, then
 * writes that choice as one flag to every row of the helpforpassenger table. Both dialog buttons
 * follow the same steps: lock on the DatabaseHelper class, open the database, update inside a
 * transaction, and end it through the close helper.
 */
package hu.alvivia.vonatinfo2.gui.view.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.database.DbUtils;

public class HintDisableView extends LinearLayout
{
	public HintDisableView(Context context, AttributeSet attr)
	{
		super(context, attr);

		LayoutInflater.from(context).inflate(R.layout.view_hint_disable, this, true);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.enable_hint);
				builder.setPositiveButton(R.string.display_hint,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							// Locking on the helper class keeps this write from overlapping other
							// code that takes the same lock around the shared database.
							synchronized (DatabaseHelper.class)
							{
								SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
								// If no database is returned, the choice is dropped with no
								// message.
								if (database != null)
								{
									try
									{
										database.beginTransaction();
										// flag 0: every hint is shown again
										ContentValues values = new ContentValues();
										values.put("flag", Integer.valueOf(0));
										// A null where clause updates every row, so all hints end
										// up sharing one flag.
										database.update("helpforpassenger", values, null, null);
										database.setTransactionSuccessful();
									}
									catch (SQLException e)
									{
										// On failure the transaction is never marked successful;
										// the error is only logged and the dialog gives no sign of
										// it.
										DbUtils.logError("setAllHintsToActive(...) failed", e);
									}
									finally
									{
										// Runs on success and failure alike, so the database is
										// handed back even when the update throws.
										DbUtils.endTransactionAndClose(database);
									}
								}
							}
						}
					});
				builder.setNegativeButton(R.string.hide_hint,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							synchronized (DatabaseHelper.class)
							{
								SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
								if (database != null)
								{
									try
									{
										database.beginTransaction();
										// flag 1: every hint is hidden
										ContentValues values = new ContentValues();
										values.put("flag", Integer.valueOf(1));
										// Same steps as the positive button, with flag 1 instead
										// of 0.
										database.update("helpforpassenger", values, null, null);
										database.setTransactionSuccessful();
									}
									catch (SQLException e)
									{
										DbUtils.logError("setAllHintsToPassive(...) failed", e);
									}
									finally
									{
										DbUtils.endTransactionAndClose(database);
									}
								}
							}
						}
					});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
}
