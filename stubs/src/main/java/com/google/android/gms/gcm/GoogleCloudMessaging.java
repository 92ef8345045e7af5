/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services GCM, which no registry
 * serves: the scope under which InstanceID.getToken makes GCM registration tokens.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
