/*
 * A checked exception whose constructor at once shows a logon-error dialog on the activity held by
 * ActivityMediator. Because of this, every instance pops up a dialog, even one that is never
 * thrown.
 */
package pl.dorvovio.matrix.services;

import android.content.DialogInterface;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class ConnectionTimeoutException extends Exception
{
    /**
     * The dialog is built and shown during construction, so an activity must be available from
     * ActivityMediator whenever this exception is created.
     */
    public ConnectionTimeoutException()
    {
        showErrorDialog();
    }

    private void showErrorDialog()
    {
        final MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(ActivityMediator.getInstance().getActivity());
        alertDialog.setTitle(ActivityMediator.getInstance().getActivity().getResources().getText(R.string.logon_error));
        alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
        alertDialog.setMessage(ActivityMediator.getInstance().getActivity().getResources().getString(R.string.check_internet_or_server_name));

        alertDialog.setPositiveButton(ActivityMediator.getInstance().getActivity().getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; no other action follows.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
