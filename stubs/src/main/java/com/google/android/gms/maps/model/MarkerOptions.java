/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services maps, which no registry
 * serves: a marker to add to a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * Ignores the position, unlike Play services.
     */
    public MarkerOptions position(LatLng latLng) {
        return this;
    }
}
