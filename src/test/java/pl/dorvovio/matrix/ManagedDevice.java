/*
 * Sets up the Robolectric device around the app. Restrictions are built as a Bundle from JSON and
 * put into the shadow RestrictionsManager. Before start, the app's static copies from an earlier
 * test are cleared first; while the app runs, the change is broadcast. The Play services packages
 * are registered in the shadow PackageManager, with a signature read from the library itself.
 */
package pl.dorvovio.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.settings.AfWRestrictions;

/**
 * What the device's owner and its other programs set up around the app, on the Robolectric device (the host's
 * part): the managed app restrictions of an Android for Work administrator, and the Google Play services package.
 */
public final class ManagedDevice {

    private ManagedDevice() {
    }

    /** App restrictions from a JSON object: true/false as booleans, whole numbers as ints, the rest as text. */
    public static Bundle restrictions(String json) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, JsonElement> entry : new Gson().fromJson(json, JsonObject.class).entrySet()) {
            // Each value must be a JSON primitive; a nested object, array or null makes
            // getAsJsonPrimitive throw, so only flat objects are accepted.
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            if (value.isBoolean()) {
                bundle.putBoolean(entry.getKey(), value.getAsBoolean());
            } else if (value.isNumber()) {
                // Every number goes in as an int, so only whole numbers within int range keep
                // their value.
                bundle.putInt(entry.getKey(), value.getAsInt());
            } else {
                // Anything else stays a string, a quoted "5" included.
                bundle.putString(entry.getKey(), value.getAsString());
            }
        }
        return bundle;
    }

    /**
     * Sets the app restrictions, as the administrator does, before the app's process starts: the app then holds
     * none of the restrictions or MDM settings that it read in an earlier process (an earlier test).
     */
    public static void setRestrictionsBeforeStart(Bundle restrictions) {
        // Values read from earlier restrictions stay in static state across tests, so they are
        // cleared before the new bundle is set.
        ExternalSettingsManager.getSettings().clear();
        DataContext.ThemeColor = null;
        try {
            // Setting the static field bundleRestrictions to null makes the app read the
            // restrictions again; a renamed field fails the test with IllegalStateException.
            Field cached = AfWRestrictions.class.getDeclaredField("bundleRestrictions");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setRestrictions(restrictions);
    }

    private static void setRestrictions(Bundle restrictions) {
        Context context = RuntimeEnvironment.getApplication();
        // Only the shadow's stored bundle changes, and the app sees it the next time it asks; this
        // is why changeRestrictions also broadcasts.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
    }

    /** Changes the app restrictions while the app runs: the system tells the app so. */
    public static void changeRestrictions(Bundle restrictions) {
        setRestrictions(restrictions);
        // The broadcast comes after the new bundle is stored, so receivers that re-read the
        // restrictions get the new values.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    /**
     * Installs the Google Play services and Play Store packages, signed with the certificate that the served Play
     * services library checks them against (the first of its list), Play services of the version that it asks for.
     */
    public static void installPlayServices() {
        Signature[] signatures;
        try {
            // Takes the first entry of the static array zzx in com.google.android.gms.common.zzh
            // and the bytes that its getBytes method returns; those bytes become the only
            // signature of both packages.
            Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            certificates.setAccessible(true);
            Object certificate = ((Object[]) certificates.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            signatures = new Signature[]{new Signature((byte[]) bytes.invoke(certificate))};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The Play services library's certificate list moved", e);
        }
        for (String name : new String[]{GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Both packages get the library's own GOOGLE_PLAY_SERVICES_VERSION_CODE, so the
            // installed version equals the one the library asks for.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = signatures;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
