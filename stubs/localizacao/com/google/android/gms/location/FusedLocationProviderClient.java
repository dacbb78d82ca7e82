// Stand-in: replaces com.google.android.gms.location.FusedLocationProviderClient of
// play-services-location. Works through Android's LocationManager: high accuracy is the GPS
// provider, anything else the network provider. Tasks are the real play-services-tasks ones.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    /** Like the fused service, a callback is known process-wide, whichever client registered it. */
    private static final Map<LocationCallback, LocationListener> ouvintes = new WeakHashMap<>();
    private final Context ctx;
    private final LocationManager lm;

    FusedLocationProviderClient(Context context) {
        ctx = context.getApplicationContext();
        lm = ctx.getSystemService(LocationManager.class);
    }

    private static String provedor(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /** A fresh location, or null when there is no fix; a cancelled token cancels the request. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        TaskCompletionSource<Location> tcs = new TaskCompletionSource<>(cancellationToken);
        CancellationSignal sinal = new CancellationSignal();
        cancellationToken.onCanceledRequested(sinal::cancel);
        try {
            lm.getCurrentLocation(provedor(priority), sinal, ctx.getMainExecutor(), tcs::trySetResult);
        } catch (RuntimeException e) {
            tcs.trySetException(e);
        }
        return tcs.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener l = loc -> callback.onLocationResult(LocationResult.create(Collections.singletonList(loc)));
        try {
            lm.requestLocationUpdates(provedor(request.prioridade), request.intervaloMinimo, 0f, l, looper);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        synchronized (ouvintes) { ouvintes.put(callback, l); }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener l;
        synchronized (ouvintes) { l = ouvintes.remove(callback); }
        if (l != null) lm.removeUpdates(l);
        return Tasks.forResult(null);
    }
}
