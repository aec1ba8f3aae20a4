/*
 * A singleton that gets the device location from the Google Play services fused location client,
 * which init must create before any request. requestLastLocation hands the cached location to
 * handleLocation, which gives it to the listener and calls requestLocation when it is over ten
 * minutes old. requestLocation stores its receiver in the static pendingCallback, checks
 * permissions and subscribes this object for updates. onLocationResult unsubscribes on the first
 * non-null fix and forwards it to that receiver.
 */
package com.midatix.android.parkingmanijak.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.midatix.android.parkingmanijak.network.LogDispatcher;
import com.midatix.android.parkingmanijak.network.location.LocationReceiver;
import com.midatix.android.parkingmanijak.network.location.LocationRequestCallback;
import com.midatix.android.parkingmanijak.network.location.LocationUpdateListener;

import java.util.Date;

public class FusedLocationProvider extends LocationCallback implements LocationRequestCallback, LocationListener {
    private final static String TAG = FusedLocationProvider.class.getSimpleName();

    /**
     * Set lazily by getInstance and never cleared, so one provider serves the whole process.
     */
    private static FusedLocationProvider instance;
    /**
     * Null until init runs; the request, result and last-location methods dereference it.
     */
    private FusedLocationProviderClient fusedClient;

    /**
     * The check inside the lock stops two threads that both saw null from each creating an
     * instance; the lock object is the LocationManager class.
     */
    public static FusedLocationProvider getInstance() {
        if ( instance == null ) {
            synchronized ( LocationManager.class ) {
                if ( instance == null ) {
                    instance = new FusedLocationProvider();
                }

            }
        }

        return instance;
    }


    /**
     * The listener always gets the location first, even a stale one. A refresh is then started
     * for the receiver that is pending, so the fresh fix reaches it.
     */
    private void handleLocation(final LocationUpdateListener listener, final Activity activity, Location location) {
        if ( location != null ) {
            listener.onLocationUpdate(location);

            final long millisecondsPerMinute = 60000;
            // A 600000 ms threshold: a fix 700000 ms old triggers a refresh, but one exactly
            // 600000 ms old does not, since the test is strictly greater.
            final long millisecondsToLookBack = millisecondsPerMinute * 10;

            Date date = new Date();
            long currentTime = date.getTime();
            long lastKnownLocationTime = location.getTime();
            long millisecondsOld = currentTime - lastKnownLocationTime;

            // If the last known location is older than 10 minutes, request a fresh one
            if ( millisecondsOld > millisecondsToLookBack ) {
                LogDispatcher.getInstance().logDebug(TAG, "Requesting new location, last know older then 10 min (" + millisecondsOld + "ms) - current time: " + currentTime);
                // The activity serves as the Context for the permission check; the receiver is
                // whatever requestLocation last stored, possibly null.
                requestLocation(pendingCallback, activity);
            }
        } else {
            listener.onLocationUpdate(null);
        }
    }

    /**
     * Static and overwritten on each requestLocation call, so only the latest receiver gets
     * results; it is not cleared after delivery.
     */
    private static LocationReceiver pendingCallback;

    @Override
    public void requestLocation(LocationReceiver receiver, Context context) {
        Log.d(TAG, "Requesting current location");
        // The receiver is stored before the permission check. If the method returns early, it is
        // called with null, as a failed last-location request reports.
        pendingCallback = receiver;

        LocationRequest locationRequest = LocationRequest.create();
        // Asks for updates every 10 s at high accuracy, accepting them as often as every 5 s.
        locationRequest.setInterval(10000);

        locationRequest.setFastestInterval(5000);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Check location permission
        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            // Returns when neither check result equals PERMISSION_GRANTED. No update is requested.
            if (receiver != null) {
                receiver.onLocationReceived(null);
            }
            return;
        }

        // Registers this object as the LocationCallback, with callbacks delivered on the main
        // thread.
        fusedClient.requestLocationUpdates(locationRequest, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A batch without a location leaves the subscription running until a later result has one.
        Location location = locationResult.getLastLocation();

        if ( location != null ) {
            Log.d(TAG, "location result: " + location.getLatitude() + ", " + location.getLongitude());

            // Stop receiving further updates because we have at least one
            fusedClient.removeLocationUpdates(this);

            LocationReceiver callback = pendingCallback;
            if ( callback !=  null ) {
                callback.onLocationReceived(location);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLastLocation(final Activity activity, final LocationUpdateListener listener) {
        // The success listener is tied to the activity, so it is dropped when the activity stops.
        // A successful task can still carry a null location when none is cached, and
        // handleLocation forwards that null to the listener.
        fusedClient.getLastLocation().addOnSuccessListener(activity, location -> {
            handleLocation(listener, activity, location);
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "failure: " + e.getLocalizedMessage());
                listener.onLocationUpdate(null);
            }
        });
    }

    public LocationRequestCallback init(Context context) {
        // Must run before any request. Calling it again replaces the client, and returning this
        // lets callers chain it after getInstance.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        return this;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed received");
        // Forwards each non-null location to the stored receiver without removing any
        // subscription, unlike onLocationResult.
        if (location != null) {
            pendingCallback.onLocationReceived(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
