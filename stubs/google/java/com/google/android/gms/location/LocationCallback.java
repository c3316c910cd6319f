// Stand-in for the fused location provider (a device): hears the fixes FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
