/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play services maps, which no registry
 * serves: where a map looks (target) and how close (zoom), built with CameraPosition.Builder.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;

        public Builder target(LatLng location) {
            mTarget = location;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        /**
         * Builds with a null target if none was set; Play services rejects a null camera target.
         */
        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
