// Stand-in for the fused location provider (a device): its entry points.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /**
     * Ignores the context, which the library's client is built on.
     */
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }
}
