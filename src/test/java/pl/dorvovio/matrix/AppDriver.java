package pl.dorvovio.matrix;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.servers.facebook.FacebookGraphServer;
import stubs.servers.geocoding.GeocodingServer;
import stubs.servers.myworkspace.MyWorkspaceServer;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.twitter.TwitterServer;

/**
 * The start command (README): starts the replacement servers (README), then the launcher under Robolectric,
 * and prints the screen and saves a PNG of it after the start and after each step. Steps (-Dsteps, separated by
 * ';'): "tap:TEXT-OR-ID", "type:ID-OR-HINT=TEXT", "drag:TEXT-OR-ID=ONTO-TEXT-OR-ID" (long press and move),
 * "back", "drawer", "wait" (until the app is quiet), "pull" (to refresh), "link:URI" (a link tapped in another app),
 * "swipe:TEXT-OR-ID" (opens a swipe-to-reveal row), "form:NAME=VALUE&NAME=VALUE" (fills and sends the form of the
 * web page on the screen, see WebForm), "page" (loads the web page on the screen, following its redirects).
 * Intents for other apps are printed too. -Dqualifiers gives the device's resource qualifiers (e.g.
 * sw800dp-w1280dp-h800dp-land for a tablet). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    @Test
    public void run() throws Exception {
        ServiceStoreServer server = new ServiceStoreServer(Integer.getInteger("port", 8080)).start();
        server.setLog(System.out);
        System.out.println("Service Store replacement at " + server.getUrl()
                + " (domain M42, user demo, password demo)");
        FacebookGraphServer facebook = new FacebookGraphServer().start();
        facebook.setLog(System.out);
        TwitterServer twitter = new TwitterServer().start();
        twitter.setLog(System.out);
        GeocodingServer geocoding = new GeocodingServer().start();
        geocoding.setLog(System.out);
        MyWorkspaceServer myWorkspace = new MyWorkspaceServer().start();
        myWorkspace.setLog(System.out);
        File screens = new File(System.getProperty("screens", "target/screens"));
        try {
            if (System.getProperty("qualifiers") != null) {
                RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
            }
            AppScreen screen = AppScreen.launch();
            int step = 0;
            report(screen, screens, step++, "start");
            for (String command : System.getProperty("steps", "").split(";")) {
                command = command.trim();
                if (command.isEmpty()) continue;
                if (command.equals("back")) {
                    screen.back();
                } else if (command.equals("wait")) {
                    screen.settle();
                } else if (command.startsWith("link:")) {
                    screen.openLink(command.substring(5));
                } else if (command.equals("drawer")) {
                    screen.openDrawer();
                } else if (command.equals("pull")) {
                    screen.pull();
                } else if (command.startsWith("tap:")) {
                    screen.tap(command.substring(4));
                } else if (command.startsWith("drag:") && command.contains("=")) {
                    int equals = command.indexOf('=');
                    screen.drag(command.substring(5, equals), command.substring(equals + 1));
                } else if (command.startsWith("swipe:")) {
                    screen.swipe(command.substring(6));
                } else if (command.startsWith("form:")) {
                    WebForm.submit(screen, command.substring(5));
                } else if (command.equals("page")) {
                    WebForm.open(screen);
                } else if (command.startsWith("type:") && command.contains("=")) {
                    int equals = command.indexOf('=');
                    screen.type(command.substring(5, equals), command.substring(equals + 1));
                } else {
                    throw new IllegalArgumentException("Unknown step: " + command);
                }
                report(screen, screens, step++, command);
            }
        } finally {
            geocoding.stop();
            myWorkspace.stop();
            twitter.stop();
            facebook.stop();
            server.stop();
        }
    }

    private static void report(AppScreen screen, File dir, int step, String command) throws Exception {
        File png = new File(dir, String.format("step-%02d.png", step));
        screen.savePng(png);
        System.out.println("\n### " + step + ": " + command + "  (" + png.getPath() + ")");
        System.out.print(screen.text());
        for (Intent intent : screen.takeIntentsForOtherApps()) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("-> another app: " + AppScreen.describe(intent));
            Bundle extras = (inner != null ? inner : intent).getExtras();
            for (String key : extras != null ? extras.keySet() : java.util.Collections.<String>emptySet()) {
                System.out.println("   " + key + ": " + String.valueOf(extras.get(key)).replace('\n', ' '));
            }
        }
    }
}
