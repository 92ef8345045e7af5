/*
 * Reads the two mode flags once in onCreate; they decide both what a correct PIN triggers and
 * whether Back finishes or only backgrounds the task. checkPin compares the typed text with
 * AppLock.getExpectedPin. On a match onConfirmed runs the enabled actions and finishes with
 * RESULT_OK; otherwise the field is cleared for another try. Both flags false means lock-screen
 * mode.
 */
package pl.dorvovio.matrix.view.activities.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleSetPatternActivity;
import pl.dorvovio.matrix.view.fragments.settings.PatternSettingsFragment;

/**
 * Asks for the PIN. Without extras it is the lock screen that DialogDemoActionBarActivity shows when
 * the app comes back from outside, and Back only sends the app to the background. With
 * "to_security" it guards the security settings and answers them with a local broadcast; with
 * PatternSettingsFragment.SET_PATTERN it opens SampleSetPatternActivity once the PIN is right.
 */
public class ConfirmPinActivity extends AppCompatActivity {

    private TextView message;
    private EditText input;
    private boolean toSecurity;
    private boolean setPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock screen must not show up in screenshots or the recent apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.security_pin_activity);

        toSecurity = getIntent().getBooleanExtra(AppLock.TO_SECURITY, false);
        // Both flags can be true at once; a correct PIN then both notifies the settings and opens
        // the pattern screen.
        setPattern = getIntent().getBooleanExtra(PatternSettingsFragment.SET_PATTERN, false);

        ((TextView) findViewById(R.id.pin_title)).setText(R.string.pin_confirm_title);
        message = (TextView) findViewById(R.id.pin_message);
        message.setText(R.string.pin_confirm_message);
        input = (EditText) findViewById(R.id.pin_input);
        // Only the keyboard's Done action submits; returning false for other actions leaves them
        // to the default handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPin();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin();
            }
        });
        findViewById(R.id.pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void checkPin() {
        String expected = AppLock.getExpectedPin();
        // Exact string match with no trimming, so "1234 " does not match "1234". When nothing is
        // stored, even an empty entry is accepted.
        String entered = input.getText().toString();
        // With no PIN stored there is nothing to check against.
        if (expected == null || expected.equals(entered)) {
            onConfirmed();
        } else {
            // The wrong attempt is wiped so the next one starts empty, and the message turns red.
            input.setText("");
            message.setText(R.string.pin_wrong);
            message.setTextColor(getResources().getColor(R.color.m42_red));
        }
    }

    private void onConfirmed() {
        // The screen below resumes without asking again.
        DataContext.isInApp = true;
        if (toSecurity) {
            AppLock.sendAllowToSecuritySettings(this);
        }
        if (setPattern) {
            // Started before finish, so the set-pattern screen takes the place of this one.
            startActivity(new Intent(this, SampleSetPatternActivity.class));
        }
        // RESULT_OK only reaches a caller that used startActivityForResult.
        setResult(RESULT_OK);
        finish();
    }

    private boolean isLockScreen() {
        return !toSecurity && !setPattern;
    }

    @Override
    public void onBackPressed() {
        // In lock-screen mode Back never finishes; the activity stays on top of the task, so
        // returning to the app shows the PIN prompt again.
        if (isLockScreen()) {
            // Leaving the lock screen must not reveal the app under it.
            moveTaskToBack(true);
            return;
        }
        // The back-press broadcast goes out only in the settings mode; in set-pattern mode the
        // caller gets just RESULT_CANCELED.
        if (toSecurity) {
            AppLock.sendBackPress(this);
        }
        DataContext.isInApp = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
