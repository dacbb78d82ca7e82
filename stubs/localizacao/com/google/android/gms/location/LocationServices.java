// Stand-in: replaces com.google.android.gms.location.LocationServices of play-services-location
// (needs Google Play services): hands the fused client on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
