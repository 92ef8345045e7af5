/*
 * Hashes each finished pattern from PatternView with PatternUtils and compares it with
 * AppLock.getExpectedPatternSha1. On a match onConfirmed carries out every enabled mode action in
 * turn and finishes; on a mismatch the pattern stays on screen in red. The three flags are read
 * once, and with all of them false the screen acts as the lock screen, where Back does not finish.
 */
package pl.dorvovio.matrix.view.activities.security.pattern.sample;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.view.activities.security.AppLock;
import pl.dorvovio.matrix.view.activities.security.pattern.PatternUtils;
import pl.dorvovio.matrix.view.activities.security.pattern.PatternView;
import pl.dorvovio.matrix.view.fragments.settings.PatternSettingsFragment;

/**
 * Asks for the unlock pattern. Without extras it is the lock screen that DialogDemoActionBarActivity
 * shows when the app comes back from outside, and Back only sends the app to the background. Once
 * the pattern is right: "to_security" answers the security settings with a local broadcast,
 * PatternSettingsFragment.DISABLE_SECURITY removes the pattern and CHANGE_PATTERN opens
 * SampleSetPatternActivity.
 */
public class SampleConfirmPatternActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    private TextView message;
    private PatternView patternView;
    private boolean toSecurity;
    private boolean disableSecurity;
    private boolean changePattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.security_pattern_activity);

        toSecurity = getIntent().getBooleanExtra(AppLock.TO_SECURITY, false);
        disableSecurity = getIntent().getBooleanExtra(PatternSettingsFragment.DISABLE_SECURITY, false);
        // Flags can combine; DISABLE_SECURITY together with "to_security" both removes the pattern
        // and notifies the settings.
        changePattern = getIntent().getBooleanExtra(PatternSettingsFragment.CHANGE_PATTERN, false);

        ((TextView) findViewById(R.id.pattern_title)).setText(R.string.pattern_confirm_title);
        message = (TextView) findViewById(R.id.pattern_message);
        message.setText(R.string.pattern_confirm_message);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        findViewById(R.id.pattern_redraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearPattern also resets the view's Wrong mode, and the prompt returns to its
                // neutral text and colour.
                patternView.clearPattern();
                message.setText(R.string.pattern_confirm_message);
                message.setTextColor(getResources().getColor(R.color.m42_gray));
            }
        });
        findViewById(R.id.pattern_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        String expected = AppLock.getExpectedPatternSha1();
        // With no pattern stored there is nothing to check against.
        if (expected == null || expected.equals(PatternUtils.patternToSha1String(pattern))) {
            onConfirmed();
        } else {
            // The next touch on the view clears the red pattern, while the red message stays until
            // the redraw button is used.
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            message.setText(R.string.pattern_wrong);
            message.setTextColor(getResources().getColor(R.color.m42_red));
        }
    }

    private void onConfirmed() {
        // The screen below resumes without asking again.
        DataContext.isInApp = true;
        if (toSecurity) {
            AppLock.sendAllowToSecuritySettings(this);
        }
        if (disableSecurity) {
            // removePattern keeps a PIN that is set, so only the pattern is cleared.
            AppLock.removePattern();
            Toast.makeText(this, R.string.pattern_removed, Toast.LENGTH_SHORT).show();
        }
        if (changePattern) {
            // Started before finish, so the set-pattern screen takes the place of this one.
            startActivity(new Intent(this, SampleSetPatternActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }

    private boolean isLockScreen() {
        return !toSecurity && !disableSecurity && !changePattern;
    }

    @Override
    public void onBackPressed() {
        // As in ConfirmPinActivity, the prompt stays on top of the task, so the app reopens on it.
        if (isLockScreen()) {
            // Leaving the lock screen must not reveal the app under it.
            moveTaskToBack(true);
            return;
        }
        if (toSecurity) {
            AppLock.sendBackPress(this);
        }
        DataContext.isInApp = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
