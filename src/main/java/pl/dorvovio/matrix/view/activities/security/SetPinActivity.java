/*
 * Works as a two-step state machine held in firstPin: the first valid entry is remembered, the
 * second must equal it, and only then does AppLock.savePin write it. A mismatch drops back to the
 * first step. Back or cancel finishes with RESULT_CANCELED and leaves the stored lock as it was.
 */
package pl.dorvovio.matrix.view.activities.security;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;

/**
 * Sets a new PIN of 4 to 8 digits, entered twice. Saving it removes a pattern, so only one lock is
 * in use.
 */
public class SetPinActivity extends AppCompatActivity {

    public static final int MIN_PIN_LENGTH = 4;
    public static final int MAX_PIN_LENGTH = 8;

    private TextView message;
    private EditText input;
    /**
     * The PIN of the first entry; null while the first entry is awaited.
     */
    private String firstPin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.security_pin_activity);

        ((TextView) findViewById(R.id.pin_title)).setText(R.string.pin_set_title);
        message = (TextView) findViewById(R.id.pin_message);
        message.setText(R.string.pin_set_message);
        input = (EditText) findViewById(R.id.pin_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPinEntered();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered();
            }
        });
        findViewById(R.id.pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static boolean isValidPin(String pin) {
        // Examples: "1234" and "12345678" pass; "123", "123456789" and "12a4" fail. matches needs
        // the whole string to be ASCII digits, so signs or spaces fail too.
        return pin != null && pin.length() >= MIN_PIN_LENGTH && pin.length() <= MAX_PIN_LENGTH && pin.matches("[0-9]+");
    }

    private void onPinEntered() {
        String pin = input.getText().toString();
        // Cleared before any check, so every outcome leaves an empty field for the next entry.
        input.setText("");
        if (firstPin == null) {
            if (!isValidPin(pin)) {
                // Every invalid first entry gets this same message, whether it is too short, too
                // long or holds non-digits.
                showError(R.string.pin_too_short);
                return;
            }
            firstPin = pin;
            showMessage(R.string.pin_repeat_message);
        } else if (firstPin.equals(pin)) {
            // Also clears any pattern, since savePin passes null for patternSha1.
            AppLock.savePin(pin);
            Toast.makeText(this, R.string.pin_saved, Toast.LENGTH_SHORT).show();
            DataContext.isInApp = true;
            setResult(RESULT_OK);
            finish();
        } else {
            // Start again from the first entry.
            firstPin = null;
            showError(R.string.pin_mismatch);
        }
    }

    /**
     * Gray marks prompts and red marks errors, as on the confirmation screens.
     */
    private void showMessage(int text) {
        message.setText(text);
        message.setTextColor(getResources().getColor(R.color.m42_gray));
    }

    private void showError(int text) {
        message.setText(text);
        message.setTextColor(getResources().getColor(R.color.m42_red));
    }

    @Override
    public void onBackPressed() {
        DataContext.isInApp = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
