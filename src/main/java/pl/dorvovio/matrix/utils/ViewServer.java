package pl.dorvovio.matrix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registry of the app's windows for the hierarchy viewer: activities add their window when they
 * are created, mark it focused when resumed and remove it when destroyed. No socket server is
 * started; the registry keeps the windows (weakly, by their decor view) and the focused one.
 */
public class ViewServer {

    private static ViewServer instance;

    private final Map<View, String> windows = new WeakHashMap<>();
    private View focusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public synchronized void addWindow(Activity activity) {
        View decor = decorOf(activity);
        if (decor != null) {
            windows.put(decor, nameOf(activity));
        }
    }

    public synchronized void removeWindow(Activity activity) {
        View decor = decorOf(activity);
        if (decor != null) {
            windows.remove(decor);
            if (focusedWindow == decor) {
                focusedWindow = null;
            }
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        View decor = decorOf(activity);
        if (decor != null) {
            if (!windows.containsKey(decor)) {
                windows.put(decor, nameOf(activity));
            }
            focusedWindow = decor;
        }
    }

    private static View decorOf(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView();
    }

    private static String nameOf(Activity activity) {
        CharSequence title = activity.getTitle();
        String name = title != null && title.length() > 0 ? title.toString() : activity.getClass().getName();
        return name + "/" + Integer.toHexString(System.identityHashCode(activity));
    }
}
