/*
 * Shared helpers for EncryptFile and DecryptFile: a key built from the device's Android ID, the
 * path of an item's file, and one-call entry points that encrypt or decrypt every local file of a
 * site.
 */
package com.cyravia.mcm.utils.security_file;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.cyravia.mcm.utils.Tools;

public class EncryptionTools {
    /**
     * Added to the plain path to name the encrypted copy.
     */
    public static final String ENCRYPTION_SUFFIX = "_encrypted";
    private static final int KEY_LENGTH = 16;

    /**
     * Makes the Android ID exactly 16 characters: a 10-character ID gets six '0' appended, a
     * 20-character ID keeps its first 16, and a 16-character ID is returned as is.
     */
    public static String getKeyByDeviceId(Context context) {

        int keyLength = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID).length();


        /**
         * key lenght less than 16 bytes
         */
        if (keyLength < KEY_LENGTH) {
            String complet = "";
            for (int i = KEY_LENGTH - keyLength; i > 0; i--) {
                complet += "0";
            }
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID) + complet;
        }
        /**
         * key lenght above 16 bytes
         */
        else if (keyLength > KEY_LENGTH) {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).substring(0, KEY_LENGTH);
        } else {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Root folder plus item id with no separator added: the local root for downloaded files, the
     * cache root otherwise.
     */
    public static String getPathToFile(Context context, String itemId, boolean isDownloaded) {
        StringBuilder path = new StringBuilder();
        if (isDownloaded) {
            path.append(Tools.getLocalRootFolder());
        } else {
            path.append(Tools.getCacheRootFolder(context));
        }
        path.append(itemId);
        return path.toString();
    }

    /**
     * Shows progress, deletes each plain file after it is encrypted, and starts at once.
     */
    public static void encryptAllLocalFilesForSite(Fragment fragment, int siteId) {
        EncryptFile encryptFile = new EncryptFile(fragment, siteId, true);
        encryptFile.setRemoveFileAfterEncrypt(true);
        encryptFile.doEncrypt();
    }

    /**
     * Shows progress, opens nothing, deletes each encrypted copy after decryption, and starts at
     * once.
     */
    public static void decryptAllLocalFilesForSite(Fragment fragment, int siteId) {
        DecryptFile decryptFile = new DecryptFile(fragment, siteId, true, false);
        decryptFile.setRemoveFileAfterDecrypt(true);
        decryptFile.doDecrypt();
    }
}
