// Stand-in for the Google Maps SDK (a renderer): called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
