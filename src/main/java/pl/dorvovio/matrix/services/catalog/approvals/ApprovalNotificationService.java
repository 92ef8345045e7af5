/*
 * Carries out the approve or decline action of a notification without opening the app. A start
 * intent can carry a notification id, which cancels that notification and closes system dialogs,
 * and an accept flag. True sends the approval at once with an empty message, while false draws a
 * full-screen overlay where the user types a decline reason and the send button runs the same
 * action with that text. The service stops itself 300 ms after the action ends or the overlay is
 * dismissed, and onDestroy takes the overlay down.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyravia.m42mobile.R;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApprovalNotificationService extends Service {

    /**
     * The overlay view and its window manager are kept so a later start or onDestroy can remove
     * the overlay; both stay null until the first decline overlay is built.
     */
    private WindowManager mWindowManager;
    private View view;
    private LayoutInflater li;
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        // -1 is the default when no notification id was passed, and then nothing is cancelled.
        int notificationId = intent.getIntExtra("notification_id", -1);
        if (notificationId != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
            // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS dismisses system dialogs such as the
            // expanded notification shade.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
        }

        // Without an accept extra the intent only cancels the notification.
        if (intent.hasExtra("accept")) {


            if (intent.getBooleanExtra("accept", false)) {
                // Approving needs no input from the user, so the message is empty.
                action(intent.getStringExtra("itemId"), intent.getBooleanExtra("accept", false), "");
            } else {


                // An overlay from an earlier decline that is still attached is removed first, so
                // repeated starts show only one.
                if (view != null && view.getParent() != null) {
                    mWindowManager.removeViewImmediate(view);
                }
                li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                view = li.inflate(R.layout.notification_approval_edittext, null);
                final AppCompatEditText edit = (AppCompatEditText) view.findViewById(R.id.edit);

                View cancelArea = view.findViewById(R.id.cancel_area);
                final View viewSend = view.findViewById(R.id.send);

                // TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission;
                // FLAG_NOT_TOUCH_MODAL passes touches outside the window's bounds to windows
                // behind it.
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                params.windowAnimations = android.R.style.Animation_InputMethod;

                params.gravity = Gravity.TOP | Gravity.RIGHT;

                cancelArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel area stops the service without sending a decline.
                        close();
                    }
                });

                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Send is enabled while any text remains.
                        if (s.length() > 0) {
                            viewSend.setEnabled(true);
                        } else {
                            viewSend.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                MaterialRippleLayout.on(viewSend).rippleOverlay(true)
                        .rippleAlpha(0.2f).rippleColor(getResources().getColor(R.color.m42_dark_medium_grey_50))
                        .rippleHover(true)
                        .create();

                // Send starts disabled to match the empty edit text, and the watcher above enables
                // it only while text is present, so it cannot be tapped with an empty reason.
                viewSend.setEnabled(false);
                viewSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read at click time, and close is scheduled right after the
                        // action is subscribed, without waiting for its result.
                        action(intent.getStringExtra("itemId"), intent.getBooleanExtra("accept", false), edit.getText().toString());
                        close();
                    }
                });

                mWindowManager.addView(view, params);
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which is returned
        // from early above.
        return START_STICKY;
    }

    /**
     * stopSelf is delayed by 300 ms on a Handler of the calling thread, which must have a Looper;
     * close is called only from click listeners and from the observer below, all on the main
     * thread.
     */
    private void close() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 300L);

    }

    private void action(String itemId, boolean accpet, String msg) {
        ApprovalNotification action = new ApprovalNotification(itemId, getApplicationContext(), accpet, msg);
        // The work is subscribed on the io scheduler and its result delivered on the main thread,
        // so close creates its Handler on the main Looper.
        action.action().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                close();
            }

            @Override
            public void onError(Throwable e) {
                close();
            }

            @Override
            public void onNext(String s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWindowManager is set only on the decline path, so a run that only approved skips the
        // removal.
        if (mWindowManager != null) {
            mWindowManager.removeViewImmediate(view);
        }
    }
}
