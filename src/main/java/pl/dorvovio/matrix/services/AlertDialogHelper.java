/*
 * Shows the maintenance screen and a simple server-error dialog. On the first call, showDialog
 * starts the MaintetanceDialog activity in a new task and finishes the calling activity. Later
 * calls ask MaintetanceDialog to show its dialog in place instead. The static showed flag is
 * shared by all callers, and this class never sets it back to false.
 */
package pl.dorvovio.matrix.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import pl.dorvovio.matrix.view.fragments.MaintetanceDialog;

public class AlertDialogHelper
{
	/**
	 * Once this is true, showDialog stops launching the activity and delegates to
	 * MaintetanceDialog.showDialog instead.
	 */
	public static Boolean showed = false;

	public static void showDialog(Context context)
	{
		// The cast needs an Activity context, or it throws ClassCastException; a null or finishing
		// activity does nothing.
		if (context != null && !((Activity) context).isFinishing())
		{
			MaintetanceDialog.hideProgress();
			if (!showed)
			{
				showed = true;
				Intent i = new Intent(context, MaintetanceDialog.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The caller is finished right after the launch, so the maintenance screen
				// replaces it.
				context.startActivity(i);
				((Activity)context).finish();
			}
			else
			{
				MaintetanceDialog.showDialog(context);
			}
		}
	}

	public static void showServerErrorDialog(final Context context)
	{
		final MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(context)
				.setTitle(context.getResources().getString(R.string.webservice_problem_title))
				.setMessage(context.getResources().getString(R.string.webservice_problem_content))
				.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
}
