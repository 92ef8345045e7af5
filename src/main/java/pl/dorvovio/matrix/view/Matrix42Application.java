/*
 * Prepares process-wide services when the application starts. It also keeps a main-thread Handler
 * so static code on any thread can hand work to the UI. runOnUiThread depends on onCreate having
 * created that handler.
 */
package pl.dorvovio.matrix.view;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.brivivel.android.lib.common.utils.AnalyticsWrapper;

import pl.dorvovio.matrix.utils.realm.RealmConfig;
import pl.dorvovio.matrix.view.activities.ErrorActivity;

/**
 * The application: sets the default Realm configuration (default.realm with its migration),
 * shows ErrorActivity after a crash, starts the analytics, and lets background work post to the
 * main thread.
 */
public class Matrix42Application extends Application {

    private static Handler uiHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        uiHandler = new Handler(Looper.getMainLooper());

        RealmConfig.getConfig(this);

        CustomActivityOnCrash.setErrorActivityClass(ErrorActivity.class);
        CustomActivityOnCrash.install(this);

        AnalyticsWrapper.init(this);
    }

    /**
     * Runs the runnable on the main thread: at once when called there, otherwise posted to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the call runs synchronously. From other threads the runnable runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        uiHandler.post(runnable);
    }
}
