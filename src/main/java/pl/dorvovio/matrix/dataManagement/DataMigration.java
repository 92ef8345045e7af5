/*
 * Persists a ServiceStoreAccount and a Settings object as JSON files in the current activity's
 * cache directory, and later reads them back into the same fields. save() serializes the account
 * and migratedSettings fields with Gson, counting only @Expose-annotated fields, and writes one
 * file each. load() reads both files, fills the fields when content is present, then deletes the
 * files. Both directions need ActivityMediator to hold an activity, because it supplies the cache
 * directory.
 */
package pl.dorvovio.matrix.dataManagement;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.user.realmModel.Settings;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class DataMigration {
    /**
     * save() and load() both use these two names, so they must stay identical for a saved object
     * to be found again.
     */
    String accountFileName = "accountDatabaseMigration";
    String settingsFileNAme = "settingsDatabaseMigration";
    private ServiceStoreAccount account;
    private Settings migratedSettings;

    public Settings getMigratedSettings() {
        return migratedSettings;
    }

    public void setMigratedSettings(Settings migratedSettings) {
        this.migratedSettings = migratedSettings;
    }

    public ServiceStoreAccount getAccount() {
        return account;
    }

    public void setAccount(ServiceStoreAccount account) {
        this.account = account;
    }

    /**
     * Replaces the file's whole content with the string's bytes in the platform default charset.
     * An IOException is only logged, so callers cannot tell that the write failed.
     */
    public void save(String object, String fileName) {
        Activity activity = ActivityMediator.getInstance().getActivity();
        File yourFile = new File(activity.getCacheDir(), fileName);
        try {
            if (!yourFile.exists()) {
                yourFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(yourFile);
            fos.write(object.getBytes());
            fos.close();
        } catch (IOException e) {
            Log_OC.e("App", e.getMessage());
        }
    }

    public void save() {
        Log_OC.i("App", "Load migration to file");

        // load() builds the same @Expose-only Gson, so every field written here is also read back,
        // and unannotated fields never reach the files.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String settings = gson.toJson(migratedSettings, Settings.class);
        Log_OC.i("App", "Settings " + settings);
        String user = gson.toJson(account, ServiceStoreAccount.class);
        Log_OC.i("App", "Account " + user);
        save(settings, settingsFileNAme);
        save(user, accountFileName);


    }

    /**
     * Returns null when the file is missing or cannot be read, because ret stays null once the
     * exception is caught.
     */
    public String load(String fileName) {
        Activity activity = ActivityMediator.getInstance().getActivity();
        String ret = null;
        try {
            File file =
                    new File(
                            activity.getCacheDir(),
                            fileName);
            BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine strips line breaks, so a file holding "{\"a\":1}\n{}" comes back as
            // "{\"a\":1}{}". This is harmless for compact single-line Gson output.
            while ((line = input.readLine()) != null) {
                buffer.append(line);
            }
            Log_OC.i("App", "Loaded " + buffer.toString());
            ret = buffer.toString();

        } catch (IOException e) {
            Log_OC.e("App", e.getMessage());
        }
        return ret;
    }

    public void load() {
        Log_OC.i("App", "Load migration from file");
        String settings = load(settingsFileNAme);
        String user = load(accountFileName);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // A null or empty string means the file was absent or blank, so the field keeps whatever
        // value it already had.
        if (user != null && !user.equals("")) {
            account = gson.fromJson(user, ServiceStoreAccount.class);
        }
        if (settings != null && !settings.equals("")) {
            migratedSettings = gson.fromJson(settings, Settings.class);
        }
        // The migration files are only needed once, so remove them after reading
        Activity activity = ActivityMediator.getInstance().getActivity();
        // If fromJson above throws on malformed JSON, execution never reaches this point and the
        // files stay in place. After a successful pass, a second load() finds no files and leaves
        // both fields unchanged.
        File file =
                new File(
                        activity.getCacheDir(),
                        settingsFileNAme);
        file.delete();
        file =
                new File(
                        activity.getCacheDir(),
                        accountFileName);
        file.delete();

    }
}
