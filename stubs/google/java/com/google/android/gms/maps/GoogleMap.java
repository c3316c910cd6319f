// Stand-in for the Google Maps SDK (a renderer): keeps what it is given to draw, so that the
// app's code runs and a test can read the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonListener;

    /** What the my-location button does when pressed. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        return options;
    }

    public PolygonOptions addPolygon(PolygonOptions options) {
        polygons.add(options);
        return options;
    }

    public PolylineOptions addPolyline(PolylineOptions options) {
        polylines.add(options);
        return options;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    /** The listener the my-location button calls when the user presses it, or null. */
    public OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
        return myLocationButtonListener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }
}
