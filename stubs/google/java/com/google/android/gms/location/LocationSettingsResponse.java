// Stand-in for the fused location provider (a device): the answer of a settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
