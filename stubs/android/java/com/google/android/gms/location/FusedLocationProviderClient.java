/*
 * Stand-in for Google Play services' FusedLocationProviderClient: fixes come from the platform
 * LocationManager's GPS and network providers. Requests are kept per app process.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Delivers each fix of the providers that the priority asks for to callback on looper, each
     * provider at the request's interval and all of them no faster than its fastest interval.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final long fastestInterval = request.fastestInterval;
        LocationListener listener = new LocationListener() {
            private long lastDelivery = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (lastDelivery < 0 || now - lastDelivery >= fastestInterval) {
                    lastDelivery = now;
                    callback.onLocationResult(new LocationResult(location));
                }
            }
        };
        LocationManager manager = PlatformLocation.manager(context);
        try {
            PlatformLocation.requirePermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            removeLocationUpdates(callback);
            // Each provider sends its own fixes to the listener, so with both providers on, the
            // callback can get GPS and network fixes in turn; Play services instead fuses its
            // sources into one stream of results.
            for (String provider : PlatformLocation.providers(manager, request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                manager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            PlatformLocation.manager(context).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The newest last known fix of the GPS and network providers; null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            PlatformLocation.requirePermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager manager = PlatformLocation.manager(context);
            return Tasks.forResult(PlatformLocation.lastKnown(manager, PlatformLocation.providers(manager, true)));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
