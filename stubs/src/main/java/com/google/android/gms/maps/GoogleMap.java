/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps, which no registry serves.
 * Nothing is drawn: camera moves and markers are taken and dropped.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    GoogleMap() {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }
}
