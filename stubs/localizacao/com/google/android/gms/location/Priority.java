// Stand-in: replaces com.google.android.gms.location.Priority of play-services-location.
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
