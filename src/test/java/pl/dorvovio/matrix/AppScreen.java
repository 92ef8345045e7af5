package pl.dorvovio.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.view.activities.LogonActivity;

/**
 * Drives the app as a user does, under Robolectric: starts the launcher, taps views by their text or id (and the
 * items of the options menu by their title), types into fields, presses back and follows the activities that the
 * app starts. A permission request shows as a dialog with the buttons Allow and Deny. The device has the Google Maps
 * app and a phone book (DevicePhoneBook). Used by the tests and by AppDriver (the README's start command).
 */
public class AppScreen {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity activity;
    private final List<Intent> intentsForOtherApps = new ArrayList<>();
    /** The text of the last snackbar that the latest step showed (it may be gone by the time the step ends). */
    private String snackbar;
    private ShadowActivity.PermissionsRequest answeredPermissions;
    private final List<Intent> startedServices = new ArrayList<>();
    /** The text of a toast that the latest step showed, and the last toast seen. */
    private String toast;
    private Toast lastToast;

    public static AppScreen launch() {
        // A device without device-management policies answers an empty bundle; Robolectric's answers null.
        return launch(new Bundle());
    }

    /** Starts the launcher on a device whose administrator set these app restrictions (ManagedDevice). */
    public static AppScreen launch(Bundle restrictions) {
        ManagedDevice.setRestrictionsBeforeStart(restrictions);
        Context context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID (64 bits in hex); Robolectric's has none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9b81d04e7c");
        Robolectric.setupContentProvider(DevicePhoneBook.class, ContactsContract.AUTHORITY);
        // The Google Maps app, which takes the navigation intents.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(context.getPackageManager()).installPackage(maps);
        // As in a new process: the link handlers (which keep the activity that they were first made with) and the
        // service catalog's lists start empty; the tests of a run share one process.
        ReflectionHelpers.setStaticField(DirectLinkFactory.class, "pathMap", new HashMap<>());
        DataContext.serviceCatalog = new ServiceSection();
        AppScreen screen = new AppScreen();
        screen.show(Robolectric.buildActivity(LogonActivity.class).setup());
        screen.settle();
        return screen;
    }

    private void show(ActivityController<? extends Activity> controller) {
        controllers.add(controller);
        activity = controller.get();
    }

    /**
     * The user leaves the app (home button) and comes back: the activity in front is paused and stopped, then
     * restarted and resumed, as Android does.
     */
    public AppScreen leaveAndReturn() {
        ActivityController<? extends Activity> top = controllers.get(controllers.size() - 1);
        top.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        top.restart().resume();
        return settle();
    }

    /** The system recreates the activity in front, as on a rotation or a process restore, and the screen goes on with the new one. */
    public AppScreen recreate() {
        ActivityController<? extends Activity> top = controllers.get(controllers.size() - 1).recreate();
        activity = top.get();
        return settle();
    }

    /** The app is started again from the launcher after its activities have ended. */
    public AppScreen restart() {
        close();
        show(Robolectric.buildActivity(LogonActivity.class).setup());
        return settle();
    }

    /** Destroys the activities still open, as the system does when the process ends. */
    public void close() {
        clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity activity() {
        return activity;
    }

    /** Runs the main looper, with time passing, until the app has been quiet for a while; follows started activities. */
    public AppScreen settle() {
        snackbar = null;
        toast = null;
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundWorkRunning();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DrawerLayout drawer = findDrawer(activity.getWindow().getDecorView());
            if (drawer != null) {
                // What a drawn frame does: moves a sliding drawer on to where it settles.
                drawer.computeScroll();
            }
            if (ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                toast = ShadowToast.getTextOfLatestToast();
            }
            // The pagers of the screen and of a dialog on top (e.g. a folder picker).
            List<ViewPager> pagers = pagers(activity.getWindow().getDecorView(), new ArrayList<ViewPager>());
            Dialog top = topDialog();
            for (ViewPager pager : top == null || top.getWindow() == null ? pagers : pagers(top.getWindow().getDecorView(), pagers)) {
                pager.computeScroll();
            }
            Dialog dialog = topDialog();
            View shown = dialog != null && dialog.getWindow() != null
                    ? find(dialog.getWindow().getDecorView(), "snackbar_text") : null;
            if (shown == null) shown = find(activity.getWindow().getDecorView(), "snackbar_text");
            if (shown instanceof TextView) {
                snackbar = ((TextView) shown).getText().toString();
            }
            busy |= finishDownloads();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null
                    && activity.getPackageName().equals(service.getComponent().getPackageName())) {
                busy |= startService(service);
            }
            ResolveInfo own = next == null || next.getComponent() != null ? null : activity.getPackageManager().resolveActivity(next, 0);
            if (own != null && own.activityInfo.packageName.equals(activity.getPackageName())) {
                // An implicit intent that one of the app's own activities takes, as the system resolves it.
                next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
            }
            if (next != null && next.getComponent() != null) {
                startActivity(next);
                busy = true;
            } else if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                intentsForOtherApps.add(next);
            } else if (activity.isFinishing() && controllers.size() > 1) {
                controllers.remove(controllers.size() - 1).pause().stop().destroy();
                ActivityController<? extends Activity> previous = controllers.get(controllers.size() - 1);
                activity = previous.get();
                previous.restart().resume();
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            sleep(25);
        }
        return this;
    }

    /**
     * What the system's DownloadManager does with the requests that the app enqueued: fetches each (with its
     * headers, following redirects) into the Downloads folder under the name that the server gives (or the URL's last
     * segment) and announces it as finished, successful or failed. True when there was a request.
     */
    private boolean finishDownloads() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        boolean any = false;
        for (long id = 0, seen = 0; seen < downloads.getRequestCount() && id < 10000; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) continue;
            seen++;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            // Robolectric keeps an enqueued request at status 0: not handled yet.
            if (shadow.getStatus() != 0) continue;
            any = true;
            int status = DownloadManager.STATUS_FAILED;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
                for (android.util.Pair<String, String> header : shadow.getRequestHeaders()) {
                    connection.setRequestProperty(header.first, header.second);
                }
                if (connection.getResponseCode() < 300) {
                    String disposition = connection.getHeaderField("Content-Disposition");
                    String name = disposition != null && disposition.contains("filename=\"")
                            ? disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1") : shadow.getUri().getLastPathSegment();
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    folder.mkdirs();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
                System.out.println("[download manager] " + shadow.getUri() + " -> " + connection.getResponseCode());
            } catch (IOException e) {
                System.out.println("[download manager] " + shadow.getUri() + " -> " + e);
            }
            shadow.setStatus(status);
            activity.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        return any;
    }

    /** Whether an AsyncTask or RxJava worker thread is running (a task waiting for work or sleeping is not). */
    private static boolean backgroundWorkRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("AsyncTask #") || name.startsWith("Rx") || name.startsWith("IntentService["))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Ends every activity: the one in front is paused and stopped first, the others were stopped when they were covered. */
    private void clear() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (controller.get().isDestroyed()) continue;
            if (i == controllers.size() - 1) controller.pause().stop();
            controller.destroy();
        }
        controllers.clear();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            boolean clearTask = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
            if (clearTask) {
                clear();
            } else {
                ActivityController<? extends Activity> top = controllers.get(controllers.size() - 1);
                top.pause().stop();
                // As on Android, an activity that finished as it started another one ends.
                if (top.get().isFinishing()) controllers.remove(controllers.size() - 1).destroy();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start();
            // As on Android, an activity that finished while it started is not resumed.
            if (!controller.get().isFinishing()) controller.postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
            show(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs an IntentService of the app that the app started, as the system does (its work ends by itself; services
     * that keep running are not run here); every started service is listed in the started services.
     */
    @SuppressWarnings("unchecked")
    private boolean startService(Intent intent) {
        try {
            startedServices.add(intent);
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(type)) return false;
            Robolectric.buildService(type, intent).create().startCommand(0, startedServices.size());
            return true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The services of the app that it started, oldest first; taken off the list. */
    public List<Intent> takeStartedServices() {
        List<Intent> intents = new ArrayList<>(startedServices);
        startedServices.clear();
        return intents;
    }

    /** Opens the link as the system does when it is tapped in another app: the activity whose filter takes it. */
    public AppScreen openLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = activity.getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new IllegalArgumentException("No activity takes " + uri);
        startActivity(intent.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        return settle();
    }

    /**
     * The activity in front crashes: the exception goes to the thread's uncaught exception handler, as on Android.
     * The exit of the process that the handler then asks for is refused, and the activity that it started is shown.
     */
    public AppScreen crash(RuntimeException exception) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), exception);
        } catch (SecurityException processEnds) {
            // The process would end here.
        } finally {
            System.setSecurityManager(previous);
        }
        return settle();
    }

    /** The intents that the app started for other apps (a chooser, a mail app), oldest first; taken off the list. */
    public List<Intent> takeIntentsForOtherApps() {
        List<Intent> intents = new ArrayList<>(intentsForOtherApps);
        intentsForOtherApps.clear();
        return intents;
    }

    /** Taps the visible view whose id name or text is given (the nearest clickable view holding it). */
    public AppScreen tap(String textOrId) {
        if (answerPermissions(textOrId)) {
            return settle();
        }
        // A popup menu that shows lies over the screen.
        if (topDialog() == null && tapPopupItem(textOrId)) {
            return settle();
        }
        View view = find(textOrId);
        if (view == null && topDialog() == null && (tapMenuItem(textOrId) || tapOptionsItem(textOrId))) {
            return settle();
        }
        for (int i = 0; view == null && i < 20 && scrollDown(root()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view = find(textOrId);
        }
        if (view == null && chooseSpinnerItem(topDialog() != null ? topDialog().getWindow().getDecorView() : root(), textOrId)) {
            return settle();
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing to tap on the screen: " + textOrId + "\n" + text());
        }
        View target = view;
        while (target != null && !target.isClickable() && !(target.getParent() instanceof AdapterView)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target != null && target.getParent() instanceof AdapterView && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else if (target != null && !target.isEnabled()) {
            // A disabled view takes no tap.
        } else if (target != null && target.isFocusableInTouchMode() && !target.isFocused()) {
            // As a touch does: a view that takes focus in touch mode gets the focus, not a click.
            target.requestFocus();
        } else if (target != null && shadowOf(target).getOnTouchListener() == null) {
            // A disabled view takes no tap, as on a device.
            if (target.isEnabled()) target.performClick();
        } else {
            // A view that reads the touch itself (no click listener, or a touch listener before it): a finger's short touch on it.
            touch(view);
        }
        return settle();
    }

    /** An item of the options menu (the toolbar's, overflow included), as a user picks it. */
    private boolean tapOptionsItem(String title) {
        Menu menu = optionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.contentEquals(item.getTitle())) {
                // Tapped, whether or not the code says it handled the item.
                menu.performIdentifierAction(item.getItemId(), 0);
                return true;
            }
        }
        return false;
    }

    private Menu optionsMenu() {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        return toolbar == null ? null : toolbar.getMenu();
    }

    /** The permission request that the user has not answered yet, or null. */
    private ShadowActivity.PermissionsRequest pendingPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == answeredPermissions ? null : request;
    }

    /** Answers a pending permission request with the button "Allow" or "Deny", as the system's dialog does. */
    private boolean answerPermissions(String button) {
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        boolean allow = button.equals("Allow");
        if (request == null || !allow && !button.equals("Deny")) return false;
        answeredPermissions = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // What the system's answer does first: the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Action, data and type of an intent, and those of the intent that a chooser offers, in full. */
    public static String describe(Intent intent) {
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                + (intent.getType() == null ? "" : " type=" + intent.getType())
                + (offered == null ? "" : " [" + describe(offered) + "]");
    }

    /** An item of a visible spinner's list, as a user opens the spinner and picks it. */
    private static boolean chooseSpinnerItem(View view, String text) {
        if (view instanceof Spinner && view.isShown()) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                    spinner.setSelection(i);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (chooseSpinnerItem(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** An item that the popup menu showing shows (the code may hide some). */
    private boolean tapPopupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null || !shadowOf(popup).isShowing()) return false;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.isVisible() && title.equals(item.getTitle().toString().trim())) {
                popup.getMenu().performIdentifierAction(item.getItemId(), 0);
                popup.dismiss();
                return true;
            }
        }
        return false;
    }

    /** A drawer entry that the open drawer lists, even when it is scrolled out of sight. */
    private boolean tapMenuItem(String title) {
        NavigationView navigation = findNavigation(activity.getWindow().getDecorView());
        DrawerLayout drawer = findDrawer(activity.getWindow().getDecorView());
        if (navigation == null || drawer == null || !drawer.isDrawerOpen(navigation)) return false;
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            if (item.isVisible() && title.contentEquals(item.getTitle())) {
                return navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        return false;
    }

    /** A finger's short touch in the middle of the view. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Types the text into the visible field whose id name or hint is given; a date picker takes yyyy-MM-dd and a time
     * picker HH:mm, turned to them as a user turns their wheels.
     */
    public AppScreen type(String idOrHint, String text) {
        View view = find(idOrHint);
        String[] parts = text.split("[-:]");
        if (view instanceof DatePicker && parts.length == 3) {
            ((DatePicker) view).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } else if (view instanceof TimePicker && parts.length == 2) {
            ((TimePicker) view).setHour(Integer.parseInt(parts[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(parts[1]));
        } else if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            throw new IllegalArgumentException("No field: " + idOrHint + "\n" + text());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /**
     * Long-presses the list row (or view) that shows one text or id and drags it past the middle of the row that
     * shows the other, to that row's far edge, as a finger does.
     */
    public AppScreen drag(String fromTextOrId, String ontoTextOrId) {
        View from = row(find(fromTextOrId));
        View onto = row(find(ontoTextOrId));
        if (from == null || onto == null) {
            throw new IllegalArgumentException("Nothing to drag: " + fromTextOrId + " onto " + ontoTextOrId + "\n" + text());
        }
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationInWindow(start);
        onto.getLocationInWindow(end);
        float x = start[0] + from.getWidth() / 2f;
        float startY = start[1] + from.getHeight() / 2f;
        float endY = end[1] < start[1] ? end[1] + 1 : end[1] + onto.getHeight() - 1;
        View window = from.getRootView();
        // Frames only as the clock is moved on: a list that scrolls under the finger asks for one frame after another.
        boolean framesPaused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            long downTime = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, startY, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            for (int step = 1; step <= 20; step++) {
                float y = startY + (endY - startY) * step / 20;
                window.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        } finally {
            ShadowChoreographer.setPaused(framesPaused);
        }
        return settle();
    }

    /** Long-presses the view (a list row) that shows the text or id. */
    public AppScreen press(String textOrId) {
        View view = row(find(textOrId));
        if (view == null) {
            throw new IllegalArgumentException("Nothing to press: " + textOrId + "\n" + text());
        }
        // As a finger does: the row's innermost view that takes a long press (e.g. a ripple-wrapped row) gets it.
        for (View at = find(textOrId); at != view; at = (View) at.getParent()) {
            if (at.isLongClickable()) {
                view = at;
                break;
            }
        }
        view.performLongClick();
        return settle();
    }

    /** The row of a list that holds the view, or the view itself outside a list. */
    private static View row(View view) {
        for (View row = view; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof RecyclerView || row.getParent() instanceof AdapterView) return row;
        }
        return view;
    }

    /** Opens the swipe-to-reveal row that shows the text or id, as a finished swipe does; a row whose swipe the code turned off stays closed. */
    public AppScreen swipe(String textOrId) {
        View view = find(textOrId);
        while (view != null && !(view instanceof SwipeLayout)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new IllegalArgumentException("No row to swipe: " + textOrId + "\n" + text());
        }
        if (!((SwipeLayout) view).isSwipeDisabled()) ((SwipeLayout) view).open(false, true);
        return settle();
    }

    /**
     * Draws with one finger through points of the view whose id name or text is given, each named by its cell
     * in a 3 x 3 grid over the largest square in the middle of the view (1 to 9, row by row, as on a phone's
     * keypad), e.g. "1236".
     */
    public AppScreen draw(String idOrText, String cells) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("Nothing to draw on: " + idOrText + "\n" + text());
        }
        float side = Math.min(view.getWidth(), view.getHeight());
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '1';
            float x = (view.getWidth() - side) / 2 + side * (cell % 3 * 2 + 1) / 6f;
            float y = (view.getHeight() - side) / 2 + side * (cell / 3 * 2 + 1) / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50 * i, action, x, y, 0));
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50 * i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        return settle();
    }

    /** Answers the picker that the app started for a result (e.g. the gallery) with the file, as a user picks it. */
    public AppScreen pick(File file) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new IllegalStateException("No picker is open\n" + text());
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return settle();
    }

    /** Closes the dialog on top, else a bottom sheet that shows (as the sheet takes the back key), else goes back. */
    public AppScreen back() {
        Dialog dialog = topDialog();
        BottomSheetLayout sheet = find(activity.getWindow().getDecorView(), BottomSheetLayout.class);
        if (dialog != null) {
            dialog.cancel();
        } else if (sheet != null && sheet.isSheetShowing()) {
            sheet.dismissSheet();
        } else {
            activity.onBackPressed();
        }
        return settle();
    }

    /**
     * Pulls the visible swipe-to-refresh layout down and lets go, as a finger does: its spinner shows and its
     * listener is asked to refresh (what the end of the spinner's animation does on a device).
     */
    public AppScreen pull() {
        SwipeRefreshLayout layout = find(activity.getWindow().getDecorView(), SwipeRefreshLayout.class);
        if (layout == null) {
            throw new IllegalStateException("Nothing to pull\n" + text());
        }
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        return settle();
    }

    /** The first view of the type that shows on the screen (not on a pager's page beside the one shown). */
    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && view.getGlobalVisibleRect(new android.graphics.Rect())) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the navigation drawer of the current activity. */
    public AppScreen openDrawer() {
        DrawerLayout drawer = findDrawer(activity.getWindow().getDecorView());
        if (drawer == null) {
            throw new IllegalStateException("No drawer on " + activity.getClass().getSimpleName());
        }
        // Without the slide, which Robolectric draws no frames for, so that the drawer's listeners hear, as at the end
        // of a slide, that it closed (an earlier slide may not have ended) and then that it is open.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        return settle();
    }

    /** The visible titles of the drawer's menu. */
    public List<String> drawerItems() {
        List<String> items = new ArrayList<>();
        NavigationView navigation = findNavigation(activity.getWindow().getDecorView());
        if (navigation != null) {
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                MenuItem item = navigation.getMenu().getItem(i);
                if (item.isVisible()) items.add(item.getTitle().toString());
            }
        }
        return items;
    }

    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** What the screen shows: one line per visible text, with its view id; a dialog on top is listed last. */
    public String text() {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        if (snackbar != null && !out.toString().contains("snackbar_text: " + snackbar)) {
            out.append("snackbar_text: ").append(snackbar).append(" (shown, gone)\n");
        }
        Menu menu = optionsMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        if (!items.isEmpty()) out.append("== menu: ").append(String.join(", ", items)).append('\n');
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        if (request != null) {
            out.append("== permission dialog: ").append(String.join(", ", request.requestedPermissions)).append(" [Allow] [Deny]\n");
        }
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            out.append("== popup menu\n");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                if (!item.isVisible()) continue;
                out.append("-: ").append(item.getTitle().toString().trim()).append(item.isChecked() ? " (checked)" : "").append('\n');
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append("== dialog\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    public boolean shows(String text) {
        return text().contains(text);
    }

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) return;
        if (view instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) view;
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                boolean isDrawer = child.getLayoutParams() instanceof DrawerLayout.LayoutParams
                        && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0;
                if (!isDrawer || drawer.isDrawerOpen(child)) collect(child, out);
            }
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (text.isEmpty() && textView.getHint() != null) text = "[" + textView.getHint() + "]";
            if (text.trim().isEmpty() && view instanceof CompoundButton) text = ((CompoundButton) view).isChecked() ? "[on]" : "[off]";
            if (!text.trim().isEmpty()) {
                out.append(idName(view)).append(": ").append(text.replace('\n', ' '));
                out.append(textView.getError() != null ? " (error: " + textView.getError() + ")\n" : "\n");
            }
        }
        if (!(view instanceof TextView) && view.getId() == View.NO_ID && view.isClickable() && view.getContentDescription() != null) {
            // A button that shows a picture (a colour, an icon) is named by its description.
            out.append("-: (").append(view.getContentDescription()).append(")\n");
        }
        if (view instanceof WebView) {
            // Robolectric's WebView shows no page: what the code handed to it (HTML, or a page with its data) stands for it.
            ShadowWebView web = shadowOf((WebView) view);
            String page = web.getLastLoadData() != null ? web.getLastLoadData().data
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : Uri.decode(web.getLastLoadedUrl());
            if (page != null) out.append(idName(view)).append(": ").append(page.replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) return "-";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    /** The view with the text or id; "ID@TEXT" names the view with that id in the list row that shows the text. */
    private View find(String textOrId) {
        View root = root();
        int at = textOrId.indexOf('@');
        if (at > 0 && find(root, textOrId) == null) {
            View row = row(find(root, textOrId.substring(at + 1)));
            return row == null ? null : find(row, textOrId.substring(0, at));
        }
        return find(root, textOrId);
    }

    private View root() {
        Dialog dialog = topDialog();
        return dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Scrolls the first visible list or scroll view that can go further down by half its height, as a swipe does. */
    private static boolean scrollDown(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The view with the text or id, else the one with that description (a button that shows a picture). */
    private View find(View view, String textOrId) {
        View found = find(view, textOrId, false);
        return found != null ? found : find(view, textOrId, true);
    }

    private View find(View view, String textOrId, boolean byDescription) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) return null;
        if (view instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) view;
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                boolean isDrawer = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0;
                if (isDrawer ? drawer.isDrawerOpen(child) : !drawer.isDrawerOpen(GravityCompat.START)) {
                    View found = find(child, textOrId, byDescription);
                    if (found != null) return found;
                }
            }
            return null;
        }
        if (byDescription) {
            if (textOrId.equals(String.valueOf(view.getContentDescription()))) return view;
        } else if (view.getId() != View.NO_ID && textOrId.equals(idName(view))) {
            return view;
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textOrId.contentEquals(textView.getText()) || textView.getHint() != null && textOrId.contentEquals(textView.getHint())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), textOrId, byDescription);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A page of a view pager that the pager does not show (e.g. the tab beside the one chosen). */
    private static boolean offPage(View view) {
        if (!(view.getParent() instanceof ViewPager)) return false;
        int shown = ((ViewPager) view.getParent()).getScrollX();
        return view.getWidth() > 0 && (shown < view.getLeft() || shown >= view.getRight());
    }

    private static List<ViewPager> pagers(View view, List<ViewPager> found) {
        if (view instanceof ViewPager) found.add((ViewPager) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pagers(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) return (NavigationView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationView found = findNavigation(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Saves a picture of the screen (and of a dialog on top of it) as PNG. */
    public void savePng(File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
