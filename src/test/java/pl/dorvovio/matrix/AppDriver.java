/*
 * Drives the launcher under Robolectric from system properties. It starts the replacement servers,
 * and with -Dsilverback also Silversync, Silverback and the companion app, then launches
 * AppScreen. It runs the -Dsteps commands in order, handing each to AppScreen, WebForm,
 * ManagedDevice or a server, and after the start and after each step it writes a PNG and prints
 * the screen and the intents the app sent out. startSilverback must fill the static placeholders
 * before fill or changeSilverbackSettings run. A finally block stops every server, even when a
 * step throws.
 */
package pl.dorvovio.matrix;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velledor.epic.companion.ss.SBMCMAgentService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import stubs.servers.box.BoxServer;
import stubs.servers.dropbox.DropboxServer;
import stubs.servers.facebook.FacebookGraphServer;
import stubs.servers.geocoding.GeocodingServer;
import stubs.servers.googledrive.GoogleDriveServer;
import stubs.servers.microsoftonline.MicrosoftOnlineServer;
import stubs.servers.myworkspace.MyWorkspaceServer;
import stubs.servers.onedrive.OneDriveServer;
import stubs.servers.servicestore.MobileDemoServer;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.sharepoint.SharePointServer;
import stubs.servers.silverback.SilverbackServer;
import stubs.servers.silversync.SilversyncServer;
import stubs.servers.twitter.TwitterServer;
import stubs.servers.webdav.WebDavServer;

/**
 * The start command (README): starts the replacement servers (README), then the launcher under Robolectric,
 * and prints the screen and saves a PNG of it after the start and after each step. Steps (-Dsteps, separated by
 * ';'): "tap:TEXT-OR-ID", "type:ID-OR-HINT=TEXT" (a date or time picker: yyyy-MM-dd or HH:mm), "drag:TEXT-OR-ID=ONTO-TEXT-OR-ID" (long press and move),
 * "press:TEXT-OR-ID" (long press),
 * "back", "drawer", "wait" (until the app is quiet), "pull" (to refresh), "link:URI" (a link tapped in another app),
 * "swipe:TEXT-OR-ID" (opens a swipe-to-reveal row whose swipe the app allows), "form:NAME=VALUE&NAME=VALUE" (fills and sends the form of the
 * web page on the screen, see WebForm), "page" (loads the web page on the screen, following its redirects),
 * "restrictions:JSON" (the administrator changes the app restrictions), "pick:FILE" (answers the file picker that
 * the app opened), "away" (leave the app and come back), "restart" (start it again from the launcher),
 * "maintenance:on" / "maintenance:off" (the Service Store replacement goes into maintenance mode or leaves it),
 * "crash" (the activity in front crashes),
 * "draw:ID=CELLS" (AppScreen.draw), "silverback:JSON" (the MDM's administrator puts the JSON's keys over the app's
 * Silverback settings; "silverback:" withdraws them). Intents for other apps and the services that the app started
 * are printed too. -Dqualifiers gives the device's resource qualifiers (e.g.
 * sw800dp-w1280dp-h800dp-land for a tablet); -Drestrictions=JSON the app restrictions at the start; -Dsilverback[=JSON]
 * installs the MDM companion app and starts the Silverback replacement, whose settings for this device are
 * SILVERBACK_SETTINGS with the JSON's keys put over them, and the Silversync replacement; -DplayServices=true gives the device Google Play services.
 * Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    /** The device's UDID, as the companion app and the Silverback replacement know it. */
    public static final String DEVICE_UDID = "3c2d6f0a-5e1b-4c7d-9a8e-0f1e2d3c4b5a";
    /**
     * Together with DEVICE_UDID, the key under which the Silverback replacement stores this app's
     * settings.
     */
    private static final String APP_ID = "com.cyravia.m42mobile";
    /**
     * What the Silverback replacement holds for the app on this device: tint, logo, the Service Store account, and
     * for the Documents two Silversync sources on the Silversync replacement, an ownCloud source, one that the
     * administrator has not validated yet, and a SharePoint site with a client certificate (CertId 5), which the MDM
     * names under Sites (with the certificate) and under Content's Sources.
     */
    public static final String SILVERBACK_SETTINGS = "{\"TintColor\": \"0,120,80\", \"LogoUrl\": \"SILVERBACK/logo.png\","
            + " \"Username\": \"demo\", \"Password\": \"demo\", \"Server\": \"http://localhost\", \"Domain\": \"M42\","
            + " \"Port\": \"PORT\", \"Content\": {\"SilversyncStsUrl\": \"SILVERSYNC/sts\", \"SilversyncRefreshToken\": \"rt-demo\","
            + " \"SilversyncSources\": [" + silversyncSource(1, "Team share") + ", " + silversyncSource(2, "Archive") + "],"
            + " \"Sources\": [" + otherSource(3, "Project cloud", "Owncloud", "https://cloud.example/owncloud", "cloud-pw", true) + ", "
            + otherSource(6, "Old cloud", "Owncloud", "https://cloud.example/owncloud", "cloud-pw", false) + ", "
            + otherSource(4, "Intranet", "SharePoint", "https://intranet.example/sites/it", "demo", true) + "]},"
            + " \"Sites\": [{\"Id\": 4, \"Label\": \"Intranet\", \"Url\": \"https://intranet.example/sites/it\", \"Type\": \"SharePoint 2013\","
            + " \"AuthenticationType\": \"Client Certificate\", \"Username\": \"demo\", \"CertId\": 5}]}";

    /** A source in Content's Sources (a site that Sites name too has the password that they share). */
    private static String otherSource(int id, String name, String type, String url, String password, boolean validated) {
        // Values are pasted in without escaping, so names, URLs and passwords must not contain a
        // double quote or a backslash; validated goes in as a bare JSON boolean.
        return "{\"Id\": " + id + ", \"Name\": \"" + name + "\", \"Type\": \"" + type + "\", \"AccessModel\": \"2013\","
                + " \"AuthenticationMode\": \"Client Certificate\", \"ServerURL\": \"" + url + "\", \"Username\": \"demo\","
                + " \"Password\": \"" + password + "\", \"Validated\": " + validated + "}";
    }

    /** A Silversync source on the Silversync replacement (SILVERSYNC), as the MDM's Content lists it. */
    public static String silversyncSource(int id, String name) {
        // "SILVERSYNC" is a placeholder that fill replaces with the Silversync replacement's URL;
        // client_id and client_secret must match the client added in startSilversync.
        return "{\"Id\": " + id + ", \"Name\": \"" + name + "\", \"ServerURL\": \"SILVERSYNC\", \"client_id\": \"m42mobile\","
                + " \"client_secret\": \"sync-secret\", \"scope\": \"files\"}";
    }

    /** Starts the Silversync replacement with the client and refresh token of SILVERBACK_SETTINGS and a few files. */
    public static SilversyncServer startSilversync() throws Exception {
        SilversyncServer silversync = new SilversyncServer().start();
        // The client, secret and refresh token match the client_id, client_secret and
        // SilversyncRefreshToken written into SILVERBACK_SETTINGS, so the app's token exchange
        // succeeds.
        silversync.addClient("m42mobile", "sync-secret", "rt-demo");
        // The Java literal's doubled backslashes give single ones, so the stored path is
        // C:\Team\Reports\q1.txt, with drive-letter roots C and D.
        silversync.putFile("C:\\Team\\Reports\\q1.txt", "Quarter 1: 12 tickets closed.".getBytes("UTF-8"));
        silversync.putFile("C:\\Team\\Reports\\q2.txt", "Quarter 2: 17 tickets closed.".getBytes("UTF-8"));
        silversync.putFile("C:\\Team\\readme.txt", "The team's shared files.".getBytes("UTF-8"));
        silversync.putFile("D:\\Projects\\plan.txt", "Roll-out plan.".getBytes("UTF-8"));
        return silversync;
    }

    @Test
    public void run() throws Exception {
        // Every other fixed port derives from -Dport (default 8080): SharePoint gets 18080, secure
        // SharePoint 18081 and WebDAV 9080.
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
        MobileDemoServer demoServer = new MobileDemoServer().start();
        demoServer.setLog(System.out);
        // Only the users scarter and lford get the new password, so this property changes just
        // those two logons.
        if (System.getProperty("demoPassword") != null) {
            // Another password than the app's demo accounts hold: the demo logon is refused.
            demoServer.getUser("scarter").setPassword(System.getProperty("demoPassword"));
            demoServer.getUser("lford").setPassword(System.getProperty("demoPassword"));
        }
        BoxServer box = new BoxServer().start();
        box.setLog(System.out);
        DropboxServer dropbox = new DropboxServer().start();
        dropbox.setLog(System.out);
        MicrosoftOnlineServer microsoftOnline = new MicrosoftOnlineServer().start();
        microsoftOnline.setLog(System.out);
        // OneDrive is built on the Microsoft Online replacement; the finally block stops oneDrive
        // before microsoftOnline.
        OneDriveServer oneDrive = new OneDriveServer(microsoftOnline).start();
        oneDrive.setLog(System.out);
        GoogleDriveServer googleDrive = new GoogleDriveServer().start();
        googleDrive.setLog(System.out);
        SharePointServer sharePoint = new SharePointServer().start(false, Integer.getInteger("port", 8080) + 10000);
        sharePoint.setLog(System.out);
        // Over https, for sites with a client certificate (the replacements' certificate, which the MDM hands out).
        SharePointServer secureSharePoint = new SharePointServer().start(true, Integer.getInteger("port", 8080) + 10001);
        secureSharePoint.setLog(System.out);
        secureSharePoint.addUser("demo", "demo", "Demo User");
        System.out.println("SharePoint replacement at " + sharePoint.getUrl() + " and " + secureSharePoint.getUrl() + " (user "
                + SharePointServer.DEMO_USER + ", password " + SharePointServer.DEMO_PASSWORD + "; on the second also demo, demo)");
        // -DwebdavPort wins over the port+1000 default.
        WebDavServer webDav = new WebDavServer(Integer.getInteger("webdavPort", Integer.getInteger("port", 8080) + 1000)).start();
        webDav.setLog(System.out);
        System.out.println("WebDAV replacement at " + webDav.getDavUrl() + ", ownCloud at " + webDav.getOwnCloudUrl()
                + " (user " + WebDavServer.USER + ", password " + WebDavServer.PASSWORD + ")");
        File screens = new File(System.getProperty("screens", "target/screens"));
        // A bare -Dsilverback (empty value) is enough to start both replacements. Silverback
        // starts only when Silversync did, so the two share one switch; both run before launch, so
        // the companion app is bound when the app starts.
        SilversyncServer silversync = System.getProperty("silverback") == null ? null : startSilversync();
        SilverbackServer silverback = silversync == null ? null : startSilverback(server.getPort(), silversync);
        // Done before launch so the app sees Play services from its first start.
        if (Boolean.getBoolean("playServices")) {
            ManagedDevice.installPlayServices();
        }
        try {
            // Qualifiers must be set before launch, or the first activity is inflated with the
            // default device configuration.
            if (System.getProperty("qualifiers") != null) {
                RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
            }
            // Without -Drestrictions the app starts with an empty restrictions object.
            AppScreen screen = AppScreen.launch(ManagedDevice.restrictions(System.getProperty("restrictions", "{}")));
            // The start report is step 0, so the first command is step 1; empty commands are
            // skipped and use no number.
            int step = 0;
            report(screen, screens, step++, "start");
            // Steps are split on ';', so no step's text can contain one; for example "tap:Log in;
            // back" gives "tap:Log in" and "back" after trimming.
            for (String command : System.getProperty("steps", "").split(";")) {
                command = command.trim();
                if (command.isEmpty()) continue;
                if (command.equals("back")) {
                    screen.back();
                } else if (command.equals("wait")) {
                    screen.settle();
                } else if (command.startsWith("restrictions:")) {
                    // 13 is the length of "restrictions:"; settle lets the app react to the change
                    // before the report.
                    ManagedDevice.changeRestrictions(ManagedDevice.restrictions(command.substring(13)));
                    screen.settle();
                } else if (command.startsWith("pick:")) {
                    screen.pick(new File(command.substring(5)));
                } else if (command.startsWith("silverback:") && silverback != null) {
                    changeSilverbackSettings(silverback, command.substring(11));
                } else if (command.equals("crash")) {
                    screen.crash(new IllegalStateException("The activity in front crashed (step crash)"));
                } else if (command.startsWith("maintenance:")) {
                    // Only the exact value "on" enables maintenance; any other value turns it off.
                    server.getModel().setInMaintenance(command.substring(12).equals("on"));
                } else if (command.startsWith("link:")) {
                    screen.openLink(command.substring(5));
                } else if (command.equals("drawer")) {
                    screen.openDrawer();
                } else if (command.equals("pull")) {
                    screen.pull();
                } else if (command.equals("away")) {
                    screen.leaveAndReturn();
                } else if (command.equals("restart")) {
                    screen.restart();
                } else if (command.startsWith("draw:") && command.contains("=")) {
                    int equals = command.indexOf('=');
                    screen.draw(command.substring(5, equals), command.substring(equals + 1));
                } else if (command.startsWith("tap:")) {
                    screen.tap(command.substring(4));
                } else if (command.startsWith("drag:") && command.contains("=")) {
                    int equals = command.indexOf('=');
                    screen.drag(command.substring(5, equals), command.substring(equals + 1));
                } else if (command.startsWith("press:")) {
                    screen.press(command.substring(6));
                } else if (command.startsWith("swipe:")) {
                    screen.swipe(command.substring(6));
                } else if (command.startsWith("form:")) {
                    // Only one case calls out to WebForm, so form and page steps act on the web
                    // page the screen shows now.
                    WebForm.submit(screen, command.substring(5));
                } else if (command.equals("page")) {
                    WebForm.open(screen);
                } else if (command.startsWith("type:") && command.contains("=")) {
                    int equals = command.indexOf('=');
                    screen.type(command.substring(5, equals), command.substring(equals + 1));
                } else {
                    // An unknown step ends the run without a report for it; the finally block
                    // still stops the servers.
                    throw new IllegalArgumentException("Unknown step: " + command);
                }
                report(screen, screens, step++, command);
            }
        } finally {
            // Stopped in every case so a failed run leaves no listening ports; silverback and
            // silversync are null-checked because they run only with -Dsilverback.
            demoServer.stop();
            sharePoint.stop();
            secureSharePoint.stop();
            googleDrive.stop();
            oneDrive.stop();
            microsoftOnline.stop();
            geocoding.stop();
            myWorkspace.stop();
            dropbox.stop();
            box.stop();
            webDav.stop();
            twitter.stop();
            facebook.stop();
            server.stop();
            if (silverback != null) silverback.stop();
            if (silversync != null) silversync.stop();
        }
    }

    /** Starts the Silverback replacement with this device's settings and installs the companion app that names it. */
    private static SilverbackServer startSilverback(int serviceStorePort, SilversyncServer silversync) throws Exception {
        // The URL is known only after start, which is why the placeholders are filled from
        // getUrl() below.
        SilverbackServer silverback = new SilverbackServer(0).start();
        silverback.setLog(System.out);
        // Served at /logo.png, which SILVERBACK_SETTINGS' LogoUrl "SILVERBACK/logo.png" points to
        // once filled.
        silverback.putFile("/logo.png", ServiceStoreModel.solidPng(96, 0x00784f));
        // Stored under id 5 to match CertId 5 of the Intranet site; the key store path comes from
        // -Dstubs.servers.keyStore, which must be set.
        silverback.putCertificate(5, Files.readAllBytes(Paths.get(System.getProperty("stubs.servers.keyStore"))), "changeit");
        silversync.setLog(System.out);
        // Pairs of placeholder and value, replaced in this order; for example
        // "SILVERBACK/logo.png" becomes the Silverback URL followed by "/logo.png". Later
        // silverback: steps rely on these still being set.
        placeholders = new String[]{"SILVERBACK", silverback.getUrl(), "SILVERSYNC", silversync.getUrl(), "PORT", String.valueOf(serviceStorePort)};
        silverback.setAppSettings(DEVICE_UDID, APP_ID, fill(SILVERBACK_SETTINGS));
        // An empty -Dsilverback keeps SILVERBACK_SETTINGS as they are; a JSON value is merged over
        // them as a silverback: step would be.
        if (!System.getProperty("silverback").trim().isEmpty()) {
            changeSilverbackSettings(silverback, System.getProperty("silverback"));
        }
        // Installed after the settings are stored, so the app's first lookup of its MDM finds this
        // device's settings on that server.
        SBMCMAgentService.install(silverback.getUrl(), DEVICE_UDID);
        System.out.println("Silverback replacement at " + silverback.getUrl() + ", Silversync replacement at " + silversync.getUrl());
        return silverback;
    }

    /** The settings' placeholders SILVERBACK, SILVERSYNC and PORT, each followed by what stands for it in this run. */
    private static String[] placeholders;

    private static String fill(String settings) {
        // Steps by two over the placeholder and value pairs; an odd-length array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < placeholders.length; i += 2) {
            settings = settings.replace(placeholders[i], placeholders[i + 1]);
        }
        return settings;
    }

    /** The administrator puts the JSON's keys over the settings held for the app on this device; "" withdraws them. */
    private static void changeSilverbackSettings(SilverbackServer silverback, String given) {
        // Placeholders are filled first, so a step can write "SILVERSYNC/..." and get the run's
        // real URL.
        given = fill(given);
        String held = silverback.getAppSettings(DEVICE_UDID, APP_ID);
        // When no settings are held, the merge starts from an empty object.
        JsonObject settings = new Gson().fromJson(held == null ? "{}" : held, JsonObject.class);
        // The merge is shallow: a top-level key replaces its whole value, so {"Content": {...}}
        // drops every Content key not given. Non-empty input that is not an object stores the held
        // settings back unchanged.
        if (given.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : new Gson().fromJson(given, JsonObject.class).entrySet()) {
                settings.add(entry.getKey(), entry.getValue());
            }
        }
        // An empty or blank input clears the stored settings; otherwise the merged object is
        // stored.
        silverback.setAppSettings(DEVICE_UDID, APP_ID, given.trim().isEmpty() ? null : settings.toString());
        System.out.println("Silverback settings for device " + DEVICE_UDID + ": " + silverback.getAppSettings(DEVICE_UDID, APP_ID));
    }

    private static void report(AppScreen screen, File dir, int step, String command) throws Exception {
        // Two-digit numbering keeps files in step order: step 3 is step-03.png, while step 100
        // becomes step-100.png.
        File png = new File(dir, String.format("step-%02d.png", step));
        screen.savePng(png);
        System.out.println("\n### " + step + ": " + command + "  (" + png.getPath() + ")");
        System.out.print(screen.text());
        // Printed after each step, together with the screen text, so every service start is shown
        // under the step that caused it.
        for (Intent service : screen.takeStartedServices()) {
            System.out.println("-> service: " + service.getComponent().getShortClassName() + " " + service.getExtras());
        }
        for (Intent intent : screen.takeIntentsForOtherApps()) {
            // A chooser intent carries the real request in EXTRA_INTENT, so its extras are printed
            // in place of the wrapper's.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("-> another app: " + AppScreen.describe(intent));
            Bundle extras = (inner != null ? inner : intent).getExtras();
            // An intent without extras prints no keys; newlines in values become spaces so that
            // each key stays on one line.
            for (String key : extras != null ? extras.keySet() : java.util.Collections.<String>emptySet()) {
                System.out.println("   " + key + ": " + String.valueOf(extras.get(key)).replace('\n', ' '));
            }
        }
    }
}
