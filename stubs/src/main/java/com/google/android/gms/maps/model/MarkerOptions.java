/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services maps, which no registry
 * serves: the position of a marker to add to a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng latLng) {
        mPosition = latLng;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
