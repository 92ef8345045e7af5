/*
 * PatternView reports each finished drawing to onPatternDetected, which keeps the first valid one
 * in firstPattern and saves only when the second equals it in the same order. A drawing that is
 * too short is rejected at either step without losing the first drawing, while a mismatch or the
 * redraw button starts over. Only the SHA-1 from PatternUtils reaches AppLock, which also clears
 * any PIN.
 */
package pl.dorvovio.matrix.view.activities.security.pattern.sample;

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

/**
 * Sets a new unlock pattern of at least 4 dots, drawn twice. Its SHA-1 is stored in place of a PIN,
 * so only one lock is in use.
 */
public class SampleSetPatternActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    public static final int MIN_PATTERN_SIZE = 4;

    private TextView message;
    private PatternView patternView;
    /**
     * The first drawing; null while the first drawing is awaited.
     */
    private List<PatternView.Cell> firstPattern = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.security_pattern_activity);

        ((TextView) findViewById(R.id.pattern_title)).setText(R.string.pattern_set_title);
        message = (TextView) findViewById(R.id.pattern_message);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        findViewById(R.id.pattern_redraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });
        findViewById(R.id.pattern_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The first prompt text is set only here, through restart.
        restart();
    }

    private void restart() {
        firstPattern = null;
        patternView.clearPattern();
        showMessage(R.string.pattern_set_message);
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // Example: a three-dot drawing is rejected and the next touch clears it; firstPattern is
        // left as it was, so in the second step the user simply draws again.
        if (pattern.size() < MIN_PATTERN_SIZE) {
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            showError(R.string.pattern_too_short);
            return;
        }
        if (firstPattern == null) {
            // PatternView hands over a copy, so clearing the view on the next line does not empty
            // this list.
            firstPattern = pattern;
            patternView.clearPattern();
            showMessage(R.string.pattern_repeat_message);
        } else if (firstPattern.equals(pattern)) {
            AppLock.savePatternSha1(PatternUtils.patternToSha1String(pattern));
            Toast.makeText(this, R.string.pattern_saved, Toast.LENGTH_SHORT).show();
            DataContext.isInApp = true;
            setResult(RESULT_OK);
            finish();
        } else {
            // Start again from the first drawing.
            firstPattern = null;
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            showError(R.string.pattern_mismatch);
        }
    }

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
        // Nothing is saved on this path, so any existing lock stays as it was.
        DataContext.isInApp = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
