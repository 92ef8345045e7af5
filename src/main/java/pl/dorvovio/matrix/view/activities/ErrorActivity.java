/*
 * Shows a crash screen where the user can type a description, then either restart the app and send
 * crash reports through CrashManager, or just close it. onCreate inflates the layout, finds the
 * views, builds the feedback handlers, tints the logo, wires the button by whether a restart
 * target exists, and locks the orientation. Parsed feedback comes back through
 * parseFeedbackHandler, which may save a token.
 */
package pl.dorvovio.matrix.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.cyravia.m42mobile.R;

import java.lang.ref.WeakReference;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.objects.CrashManagerUserInput;
import net.hockeyapp.android.objects.CrashMetaData;
import net.hockeyapp.android.objects.FeedbackResponse;
import net.hockeyapp.android.tasks.ParseFeedbackTask;
import net.hockeyapp.android.utils.AsyncTaskUtils;
import net.hockeyapp.android.utils.PrefsUtil;

public class ErrorActivity extends Activity {

    ImageView logo;
    EditText message;
    Button restartButton;
    boolean started;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        // Views must be looked up after setContentView; the logo tint and button setup below rely
        // on these fields.
        initControlls();

        initFeedbackHandler();
        initParseFeedbackHandler();

        // SRC_IN keeps the drawable's shape and fills it with the red colour.
        logo.getDrawable().setColorFilter(getResources().getColor(R.color.m42_red), PorterDuff.Mode.SRC_IN);

        Intent intent = getIntent();

        // Null when the crash library was given no restart activity; then the button only closes
        // this screen.
        final Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(intent);

        if (restartActivityClass != null) {
            restartButton.setText(getResources().getText(R.string.restart_app_and_send_crash));
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text at click time, so whatever the user typed last is sent.
                    sendCrash(message.getText().toString(), restartActivityClass);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        setOrientation();
    }

    /**
     * Chooses landscape or portrait from the is_tablet boolean resource, which can differ per
     * device configuration.
     */
    void setOrientation() {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initControlls() {
        logo = (ImageView) findViewById(R.id.error_logo);
        message = (EditText) findViewById(R.id.crash_message);
        restartButton = (Button) findViewById(R.id.restart_button);
    }

    private void sendCrash(String message, Class<? extends Activity> restartActivityClass) {
        // finish only schedules closing, so the startActivity call and the crash sending after it
        // still run.
        Intent intent = new Intent(this, restartActivityClass);
        finish();
        startActivity(intent);

        String APP_ID = getResources().getString(R.string.hockey_app_api_key);
        CrashMetaData cmd = new CrashMetaData();
        // The user's typed text travels as the report's user description.
        cmd.setUserDescription(message);
        WeakReference context = new WeakReference<>(getApplicationContext());
        // Registers the app id from resources with CrashManager before handleUserInput is asked to
        // send the reports.
        CrashManager.initialize(this, APP_ID, new CrashManagerListener() {
        });
        // CrashManagerUserInputSend asks the manager to send the reports; both callbacks only
        // defer to the base listener.
        CrashManager.handleUserInput(CrashManagerUserInput.CrashManagerUserInputSend, cmd, new CrashManagerListener() {

            @Override
            public void onCrashesSent() {
                super.onCrashesSent();
            }

            @Override
            public void onCrashesNotSent() {
                super.onCrashesNotSent();
            }
        }, context, true);
    }

    //region feedback handler
    private void initFeedbackHandler() {
        // Reads response, status and request type from the message bundle and hands non-null
        // responses to the parse task.
        Handler feedbackHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                if (msg != null && msg.getData() != null) {
                    Bundle bundle = msg.getData();
                    String responseString = bundle.getString("feedback_response");
                    String statusCode = bundle.getString("feedback_status");
                    String requestType = bundle.getString("request_type");

                    // Skip fetch results with status 404 or 422
                    if (requestType.equals("fetch") && statusCode != null && (statusCode.equals("404") || statusCode.equals("422"))) {
                        return;
                    }

                    if (responseString != null) {
                        startParseFeedbackTask(responseString, requestType);
                    }
                }
            }
        };
    }

    private void initParseFeedbackHandler() {
        parseFeedbackHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                if (msg != null && msg.getData() != null) {
                    FeedbackResponse feedbackResponse = (FeedbackResponse) msg.getData().getSerializable("parse_feedback_response");

                    // Any casing of success passes; a token is saved to the library's preferences
                    // only when present.
                    if (feedbackResponse != null && feedbackResponse.getStatus().equalsIgnoreCase("success")) {
                        if (feedbackResponse.getToken() != null) {
                            PrefsUtil.getInstance().saveFeedbackTokenToPrefs(ErrorActivity.this, feedbackResponse.getToken());
                        }
                    }
                }
            }

        };
    }

    private void startParseFeedbackTask(String feedbackResponseString, String requestType) {
        // A new task is built per call because an AsyncTask instance can execute only once.
        createParseFeedbackTask(feedbackResponseString, requestType);
        AsyncTaskUtils.execute(parseFeedbackTask);
    }

    private void createParseFeedbackTask(String feedbackResponseString, String requestType) {
        parseFeedbackTask = new ParseFeedbackTask(this, feedbackResponseString, parseFeedbackHandler, requestType);
    }

    /**
     * Set during onCreate by initParseFeedbackHandler and passed to every parse task created
     * afterwards.
     */
    private Handler parseFeedbackHandler;
    private ParseFeedbackTask parseFeedbackTask;
    //endregion
}
