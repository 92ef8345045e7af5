/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps, which no registry
 * serves: camera moves for GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Ignores the position, which Play services keeps.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate();
    }
}
