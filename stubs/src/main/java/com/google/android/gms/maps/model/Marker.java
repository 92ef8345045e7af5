/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps, which no registry serves:
 * a marker that GoogleMap.addMarker placed, at its position.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }
}
