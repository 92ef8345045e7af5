/*
 * Activity that shows a maintenance-mode alert over its own layout and offers a retry button.
 * Retry shows the static progress bar and starts a LogonTask bound to this activity. The static
 * hideProgress lets other code hide that bar without holding the activity. A second back press
 * within two seconds ends the process. startApp clears AlertDialogHelper.showed and returns to
 * StartActivity.
 */
package pl.dorvovio.matrix.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.logon.LogonTask;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.activities.StartActivity;

public class MaintetanceDialog extends Activity {
    int layout = -1;
    EditText reasonTextView = null;
    /**
     * This is static so hideProgress can reach it without an instance. It holds the bar of the
     * most recently created dialog.
     */
    public static SmoothProgressBar progress = null;

    /**
     * Time in milliseconds of the last back press. It starts at zero, so the first press always
     * shows the exit hint.
     */
    private static long back_pressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance_dialog);

        progress = (SmoothProgressBar) findViewById(R.id.progress);
        showDialog(this);

        TextView done = (TextView) findViewById(R.id.retry);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                // Each tap starts a new LogonTask, so repeated taps run several tasks.
                LogonTask task = new LogonTask(MaintetanceDialog.this);
                task.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t and another at t+1500 ends the process, while a second press
        // at t+2500 only shows the hint again.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            AlertDialogHelper.showed = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.exit_information, Snackbar.LENGTH_SHORT).show();
        }

        // This is recorded after the check so the comparison uses the previous press, not the
        // current one.
        back_pressed = System.currentTimeMillis();
    }

    public static void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    public static void showDialog(Context context) {
        MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.maintenance_mode_title));
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);

        // Setting Dialog Message
        alertDialog.setMessage(context.getResources().getString(R.string.maintenance_mode_text));
        // Setting Positive "OK" Button
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        alertDialog.show();
    }

    public void startApp() {
        AlertDialogHelper.showed = false;
        Intent i = new Intent(this, StartActivity.class);
        // CLEAR_TOP brings back an existing StartActivity in the task and closes the activities
        // above it, instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        this.overridePendingTransition(0, 0); // don't animate page change
    }
}
