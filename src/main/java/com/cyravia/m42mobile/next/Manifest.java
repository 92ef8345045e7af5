package com.cyravia.m42mobile.next;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name that must match the one declared in the app manifest for cloud-to-device
         * messages.
         */
        public static final String C2D_MESSAGE = "com.cyravia.m42mobile.permission.C2D_MESSAGE";
    }
}
