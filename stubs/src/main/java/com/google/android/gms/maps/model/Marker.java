/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps, which no registry serves:
 * what GoogleMap.addMarker returns.
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
