/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps, which no registry serves:
 * a camera move, made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }

    CameraPosition getPosition() {
        return mPosition;
    }
}
