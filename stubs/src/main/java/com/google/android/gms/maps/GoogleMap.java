/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps, which no registry serves.
 * Nothing is drawn: the map keeps the camera position and the markers that it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    GoogleMap() {
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.getPosition();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }
}
