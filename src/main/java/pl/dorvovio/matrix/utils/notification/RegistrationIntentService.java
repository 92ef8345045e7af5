package pl.dorvovio.matrix.utils.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.cyravia.m42mobile.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.IOException;

/**
 * Registers the device for push notifications: started by StartActivity.registerNotification with the user's
 * tags (extra TAG_LIST, from the push notification service), it asks for a GCM token and keeps the token with
 * the tags for the notification hub. Runs in the foreground on Android O and later, as it is started so.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "PUSH_NOTIFICATION_REG";
    private static final String PREFERENCES = "PUSH_NOTIFICATION_REG";
    private static final String CHANNEL = "registration";
    private static final int NOTIFICATION_ID = 4242;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.splashscreen_logo)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        String tags = intent != null ? intent.getStringExtra("TAG_LIST") : null;
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString("token", token);
            editor.putString("tags", tags);
            editor.apply();
            Log_OC.i(TAG, "Registered with tags " + tags);
        } catch (IOException e) {
            Log_OC.e(TAG, "Registration failed: " + e.getMessage());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
