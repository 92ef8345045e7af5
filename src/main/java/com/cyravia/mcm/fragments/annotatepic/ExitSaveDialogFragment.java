/*
 * Asks whether to save changes before leaving. Yes calls the host activity's onSave if it
 * implements OnFileSave, and no finishes the activity. Both buttons are tinted with the theme
 * colour once the dialog is shown.
 */
package com.cyravia.mcm.fragments.annotatepic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyravia.mcm.R;
import com.cyravia.mcm.utils.Tools;

public class ExitSaveDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.do_you_want_to_save_changes)
				.setPositiveButton(R.string.GeneralYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						// isAdded ignores clicks after the fragment is detached, when getActivity
						// would be null; yes never finishes the activity itself and leaves that to
						// onSave.
						if (isAdded())
						{
							if(getActivity() instanceof  OnFileSave)
							{
								((OnFileSave) getActivity()).onSave();
							}
						}
					}
				})
				.setNegativeButton(R.string.GeneralNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						if (isAdded())
						{
							getActivity().finish();
						}
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onStart()
	{
		// An AlertDialog's buttons exist only once it has been shown, which super.onStart does, so
		// the colours are applied after that call.
		super.onStart();
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Tools.getThemeColor(getActivity(),50));
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Tools.getThemeColor(getActivity(),50));
	}

	/**
	 * Implemented by the host activity to carry out the save when the user answers yes.
	 */
	public interface OnFileSave{
		void onSave();
	}
}
