/*
 * Stand-in for com.google.android.gms.iid.InstanceID of Google Play services, which no registry serves. No Google
 * server is asked: the instance id and each token (per sender and scope) are made locally at random, in the form
 * "<instance id>:APA91b<random>", and kept in the app's shared preferences, so the same token comes back until
 * the app data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_ID = "|S|id";

    private static InstanceID sInstance;
    private static final SecureRandom sRandom = new SecureRandom();

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private String getId() {
        String id = mPreferences.getString(KEY_ID, null);
        if (id == null) {
            id = randomText(8).substring(0, 11);
            mPreferences.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /**
     * The extras are ignored and no IOException is ever thrown here, unlike Play services, whose
     * getToken throws one when no token can be fetched.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "|T|" + authorizedEntity + "|" + scope;
        String token = mPreferences.getString(key, null);
        if (token == null) {
            token = getId() + ":APA91b" + randomText(105);
            mPreferences.edit().putString(key, token).commit();
        }
        return token;
    }

    private static String randomText(int bytes) {
        byte[] data = new byte[bytes];
        sRandom.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
