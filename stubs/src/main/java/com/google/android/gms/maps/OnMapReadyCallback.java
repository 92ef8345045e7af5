/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services maps, which no registry
 * serves: told once the GoogleMap of a SupportMapFragment can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
