/*
 * Runs the server check of the logon flow. After a connectivity check it asks the server for its
 * version, maps error replies to marker strings and compares the version with the minimum from the
 * min_version resource array. Every failure cancels the task and leaves a marker or message in
 * serverData, which AsyncTask hands to onCancelled(String). That method restores the window,
 * deactivates users and picks a dialog by marker. A successful check reaches onPostExecute, which
 * moves the logon fragment to its third step.
 */
package pl.dorvovio.matrix.services.logon;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

public class CheckLogonDataTask extends AsyncTask<Void, Void, String>
{

    private Fragment fragment;
    /**
     * Set only by the maintenance handler and read by the last dialog branch in onCancelled.
     */
    private boolean maintenanceMode = false;
    /**
     * Captured at construction; the dialogs read their texts through it.
     */
    private Activity activity;

    public CheckLogonDataTask(Fragment fragment)
    {
        this.fragment = fragment;
        activity = fragment.getActivity();
    }

    @Override
    protected String doInBackground(Void... arg0)
    {
        LoginClient client = new LoginClient(fragment.getActivity());
        String serverData = null;
        try
        {
            // Without a connection the task cancels with a null result, so onCancelled shows no
            // dialog but still restores the window and deactivates users.
            if(NetworkConnectionHelper.checkConnection(fragment.getActivity(),false)) {
                serverData = client.getServerVersion();
                MaintenanceException.isMaintenanceMode(serverData);
                // Auth must be the whole reply, while Check and credentials may appear anywhere in
                // it; the thrown message becomes the result handled by onCancelled.
                if("Auth".equals(serverData)||serverData.contains("Check")||serverData.contains("credentials"))
                    throw new Exception(serverData);
                // This exact reply is replaced by the localized text of the matching resource.
                if(serverData.equals("check internet connection or server name"))
                    throw new Exception(activity.getResources().getString(R.string.check_internet_or_server_name));
                // Reached only when no error marker matched; throws OLD or WRONG_SERVER_VERSION.
                checkServerVersion(serverData);
            }else
            {
                cancel(true);
            }
        }catch (MaintenanceException e)
        {
            cancel(true);
            maintenanceMode = true;
        } catch (Exception e){
            // For the exceptions thrown above, the message is the marker itself, e.g. OLD, which
            // onCancelled matches.
            serverData = e.getMessage();
            e.printStackTrace();
            cancel(true);
        }

        return serverData;
    }

    private void checkServerVersion(String json) throws Exception
    {
        int minimumVersion[] = fragment.getActivity().getResources().getIntArray(R.array.min_version);
        // Requires exactly four dot-separated numbers inside double quotes, the first without a
        // leading zero; anything else gives WRONG_SERVER_VERSION.
        String pattern = "([\"])([1-9][0-9]*)([.])([0-9]+)([.])([0-9]+)([.])([0-9]+)([\"])";

        if(!json.matches(pattern))
            throw new Exception("WRONG_SERVER_VERSION");
        // Quotes are removed and the text is split on literal dots; the pattern guarantees four
        // parts, so the array of four is filled.
        String[] splitedVersionNumber = json.replace("\"","").split("\\.");
        int [] serverVersion = new int[4];
        for(int i=0;i < splitedVersionNumber.length;i++)
            serverVersion[i] = Integer.parseInt(splitedVersionNumber[i]);
        int cmp = 0;
        // Stops at the first part that differs, so later parts only decide ties.
        for(int i=0;i < 4 && cmp == 0;i++)
            cmp = serverVersion[i] < minimumVersion[i] ? -1 : (serverVersion[i] > minimumVersion[i] ? 1 : 0);
        if(cmp < 0)
            throw new Exception("OLD");
    }

    @Override
    protected void onCancelled(String result)
    {
        // Undoes the busy state by hiding the progress indicator and making the window touchable
        // again.
        if (activity != null)
        {
            if (activity instanceof LogonActivity)
                ((LogonActivity) activity).setProgressVisibility(false);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        if (fragment != null)
            if (fragment instanceof LogonFragmentForActivity)
                ((LogonFragmentForActivity) fragment).disableWindow(false);

        // Runs on every cancellation, including the no-connection and maintenance cases.
        UserData.deactivateUsers(fragment.getActivity());
        // Branch order matters: OLD is matched by prefix and the others by containment, so a reply
        // containing both Check and Auth shows the Check dialog.
        if (result != null && result.startsWith("OLD"))
        {
            new MaterialDialog.Builder(fragment.getActivity())
                    .title(R.string.old_wm_title)
                    .content(R.string.old_wm)
                    .positiveText(R.string.ok)
                    .icon(R.drawable.ic_warning_amber_24dp)
                    .callback(new MaterialDialog.Callback()
                    {
                        // Both callbacks do nothing; the dialog only informs.
                        @Override
                        public void onNegative(MaterialDialog materialDialog)
                        {

                        }

                        @Override
                        public void onPositive(MaterialDialog materialDialog)
                        {

                        }
                    })
                    .show();
        } else if (result != null && result.contains("Check"))
        {
            MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(fragment.getActivity());
            alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(activity.getResources().getString(R.string.check_internet_or_server_name));
            alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else if (result != null && result.contains("Auth"))
        {
            MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(fragment.getActivity());
            alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(activity.getResources().getString(R.string.wrong_credentials));
            alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else if (result != null && result.contains("credentials"))
        {
            MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(fragment.getActivity());
            alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(activity.getResources().getString(R.string.we_could_not_find_credentials));
            alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } else if(result != null &&result.contains("WRONG_SERVER_VERSION")){
            MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(fragment.getActivity());
            alertDialog.setTitle(activity.getResources().getText(R.string.version_problem));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(activity.getResources().getString(R.string.version_problem_content));
            alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } else if (maintenanceMode)
            AlertDialogHelper.showDialog(fragment.getActivity());

        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(String result)
    {

        // After a passed check the result is the quoted version string; the null, literal "null"
        // and empty tests guard other results, and only a LogonFragmentForActivity advances.
        if (result != null && !result.toLowerCase().equals("null") && !result.isEmpty() && fragment instanceof LogonFragmentForActivity)
            ((LogonFragmentForActivity) fragment).openThirdStep();

        super.onPostExecute(result);
    }
}
