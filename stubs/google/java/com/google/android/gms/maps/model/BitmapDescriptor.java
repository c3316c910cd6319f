// Stand-in for the Google Maps SDK (a renderer): a marker's icon, from an app drawable or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable it was made from, or 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
