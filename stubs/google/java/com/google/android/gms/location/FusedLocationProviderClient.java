// Stand-in for the fused location provider (a device): each request hands the callback, on its
// looper, the newest last known location of android.location.LocationManager (which Robolectric
// lets a test set). Without the location permission nothing is delivered and the task fails. A
// callback holds one request at most: requesting again with it replaces the earlier one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FusedLocationProviderClient {
    private final Context context;
    private final Set<LocationCallback> callbacks = new HashSet<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ultima = null;
        try {
            for (String proveedor : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(proveedor);
                if (location != null && (ultima == null || location.getTime() > ultima.getTime()))
                    ultima = location;
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        callbacks.add(callback);
        if (ultima != null) {
            Location fix = ultima;
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
                if (callbacks.contains(callback))
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }
}
