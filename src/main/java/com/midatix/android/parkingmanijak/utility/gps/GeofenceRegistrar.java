/*
 * Registers five fixed circular geofences around border crossing points with Google Play services,
 * routing transition events to a broadcast PendingIntent that StartJobIntentServiceReceiver turns
 * into queued work. register() first removes the geofences tied to the same PendingIntent. Only if
 * fine location permission is granted does it build the list, wrap it in a request and add it, and
 * success or failure is only logged. The Activity supplies the context for the client, the
 * permission check and the lifecycle-bound listeners.
 */
package com.midatix.android.parkingmanijak.utility.gps;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistrar implements Registrar {

    private static final String TAG = "Tag";

    private Activity activity;

    /**
     * Assigned in register() and null until that method first runs.
     */
    private GeofencingClient geofencingClient;

    public GeofenceRegistrar(Activity activity) {

        this.activity = activity;
    }

    /**
     * Each fence never expires and fires on enter, exit and dwell, where dwell fires after the
     * device stays inside for the 2000 ms loitering delay. The key becomes the request id that
     * identifies which fence triggered.
     */
    private Geofence buildGeofence(String key, Double latitude,
                                   Double longitude,
                                   int radiusMeters) {

        Geofence.Builder builder = new Geofence.Builder();
        builder.setRequestId(key);
        builder.setCircularRegion(latitude, longitude, radiusMeters);
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        builder.setLoiteringDelay(2000);
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT);
        return builder.build();
    }

    /**
     * Request code 0 and an equal Intent make each call resolve to the same PendingIntent, which
     * lets removeGeofences in register() match the one later passed to addGeofences.
     * FLAG_UPDATE_CURRENT refreshes its extras, and job id 1001 travels in them to
     * JobIntentService.enqueueWork.
     */
    private PendingIntent createPendingIntent()
    {
        return PendingIntent.getBroadcast(activity, 0, StartJobIntentServiceReceiver.createIntent(activity, 1001),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest buildGeofencingRequest(
            List<Geofence> geofenceList) {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER gives a device that is already inside a fence at registration an
        // enter event right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    private List<Geofence> buildGeofenceList() {

        // Build the Geofence Object
        List<Geofence> geofenceList = new ArrayList<>();

        // The radius is 5000 meters, and intValue() yields the int 5000 that the builder takes.
        Double mainThreshold = 5000.0;

        // Border crossing points.
        geofenceList.add(
                buildGeofence(
                        "Border Horgoš",
                        46.172365, 19.974347, mainThreshold.intValue()));

        geofenceList.add(
                buildGeofence(
                        "Border Kelebija",
                        46.166912, 19.561632, mainThreshold.intValue()));

        geofenceList.add(
                buildGeofence(
                        "Border Bački Breg",
                        45.930125, 18.935140, mainThreshold.intValue()));

        geofenceList.add(
                buildGeofence(
                        "Border Đala",
                        46.157759, 20.114896, mainThreshold.intValue()));

        geofenceList.add(
                buildGeofence(
                        "Border Bajmok",
                        46.034347, 19.381119, mainThreshold.intValue()));

        return geofenceList;
    }

    @Override
    public void register() {

        // Removal runs before the permission check, so earlier fences are cleared even when no new
        // ones are added.
        geofencingClient = LocationServices.getGeofencingClient(activity);
        // remove previously registered geofences
        geofencingClient.removeGeofences(createPendingIntent());

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "ACCESS_FINE_LOCATION not found");
        } else {
            geofencingClient.addGeofences(buildGeofencingRequest(buildGeofenceList()),
                    createPendingIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "geofences registered");
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(TAG, "geofences registered failed: " + e.getLocalizedMessage());
                        }
                    });
        }
    }
}
