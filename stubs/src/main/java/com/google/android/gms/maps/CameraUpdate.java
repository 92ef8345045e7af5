/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps, which no registry serves:
 * a camera move, made by CameraUpdateFactory for GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
