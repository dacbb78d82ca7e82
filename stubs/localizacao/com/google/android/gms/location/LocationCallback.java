// Stand-in: replaces com.google.android.gms.location.LocationCallback of play-services-location.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
