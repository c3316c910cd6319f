// Stand-in for the Google Maps SDK (a renderer): a camera move, kept for GoogleMap to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /** Where the camera looks after this update: the position, or the centre of the bounds. */
    public CameraPosition getCameraPosition() {
        return position != null ? position : new CameraPosition(bounds.getCenter(), 0);
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
