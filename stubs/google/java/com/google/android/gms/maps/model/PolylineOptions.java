// Stand-in for the Google Maps SDK (a renderer): called members only.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Width and colour start at 0; library defaults: 10, black.
     */
    private float width;
    private int color;

    public PolylineOptions add(LatLng... added) {
        points.addAll(Arrays.asList(added));
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
