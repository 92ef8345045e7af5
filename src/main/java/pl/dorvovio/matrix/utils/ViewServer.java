package pl.dorvovio.matrix.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Hook for the hierarchy viewer: activities report their window when they are created, resumed
 * and destroyed. No socket server is started and nothing reads the windows, so the calls do
 * nothing.
 */
public class ViewServer {

    private static final ViewServer instance = new ViewServer();

    private ViewServer() {
    }

    public static ViewServer get(Context context) {
        return instance;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
