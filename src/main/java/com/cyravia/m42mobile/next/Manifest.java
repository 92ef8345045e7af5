package com.cyravia.m42mobile.next;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name that must match the one declared in the app manifest for cloud-to-device
         * messages.
         */
        public static final String C2D_MESSAGE = "com.cyravia.m42mobile.permission.C2D_MESSAGE";
        /**
         * Signature permission that a receiver registered before Android 13 asks of the sender, so that
         * only this app can deliver the actions it listens for.
         */
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED = "com.cyravia.m42mobile.permission.DYNAMIC_RECEIVER_NOT_EXPORTED";
    }
}
