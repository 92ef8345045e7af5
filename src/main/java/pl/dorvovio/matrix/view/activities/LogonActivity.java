/*
 * Sets up the logon screen's toolbar and progress bar. On first creation only, it reads the
 * configuration sources and adds the logon fragment with the logout and automatic-logon flags from
 * the intent. The public visibility setters let hosted code show the progress bar and the title.
 * Back presses pop the fragment back stack before closing the activity.
 */
package pl.dorvovio.matrix.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.services.settings.AfWRestrictions;
import pl.dorvovio.matrix.services.silverback.SilverbackService;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

/**
 * Launcher activity: hosts LogonFragmentForActivity, which starts StartActivity for a saved account or leads
 * through adding one. Opened again with the extra "logout" after a logout, and with
 * DOWNLOAD_PREDEFINED_ACCOUNT false when a predefined account must not be applied automatically. Reads the
 * managed app restrictions and, through the MDM companion app, the Silverback settings (tint, logo, a predefined
 * account), which LogonFragmentForActivity applies.
 */
public class LogonActivity extends AppCompatActivity {

    public static final String DOWNLOAD_PREDEFINED_ACCOUNT = "DOWNLOAD_PREDEFINED_ACCOUNT";

    private SmoothProgressBar progressBar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so the mediator points at this activity after another
        // screen was on top.
        ActivityMediator.getInstance().setActivity(this);
        setContentView(R.layout.activity_logon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        progressBar = (SmoothProgressBar) findViewById(R.id.progress);
        // Hidden until logon work starts; INVISIBLE keeps its height, so the layout does not shift
        // when it appears.
        setProgressVisibility(false);

        // After a recreation the fragment manager restores the fragment, so adding it again would
        // stack a second one. The configuration is likewise read only on first creation.
        if (savedInstanceState == null) {
            boolean logout = getIntent().getBooleanExtra("logout", false);
            // When the extra is absent, the predefined account may be applied.
            boolean automaticLogin = getIntent().getBooleanExtra(DOWNLOAD_PREDEFINED_ACCOUNT, true);
            // The managed restrictions and the MDM server's settings (through the companion app) may predefine
            // the account that the fragment logs on with.
            new AfWRestrictions(this);
            // After a logout, or when automatic logon is off, the companion app's settings are not
            // read.
            if (!logout && automaticLogin) {
                new SilverbackService(this).setupUrlFromCompanion();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_container, new LogonFragmentForActivity(logout, true, automaticLogin))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityMediator.getInstance().setActivity(this);
    }

    public void setProgressVisibility(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setToolbarTitleVisibility(boolean visible) {
        // GONE frees the title's space, unlike the progress bar's INVISIBLE.
        toolbarTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The logon list itself is not on the back stack: leaving it closes the app.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
