/*
 * Stand-in for Google Play services' GeofencingClient: watches the fixes of the platform
 * LocationManager's GPS and network providers and sends the registered PendingIntent, filled in
 * with the transition and the triggering request ids (see GeofencingEvent), when a fix crosses a
 * geofence. Geofences are kept per app process, found by a PendingIntent equal to theirs.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GeofencingClient {
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final List<Watch> watches = new ArrayList<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager manager = PlatformLocation.manager(context);
        try {
            PlatformLocation.requirePermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            Watch watch;
            synchronized (watches) {
                watch = find(pendingIntent);
                if (watch != null && watch.context != context) {
                    drop(pendingIntent);
                    watch = null;
                }
                if (watch == null) {
                    watch = new Watch(context, manager, pendingIntent);
                    watches.add(watch);
                }
            }
            watch.add(request, PlatformLocation.lastKnown(manager, watch.providers));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        drop(pendingIntent);
        return Tasks.forResult(null);
    }

    private static void drop(PendingIntent pendingIntent) {
        Watch watch;
        synchronized (watches) {
            watch = find(pendingIntent);
            watches.remove(watch);
        }
        if (watch != null) {
            watch.manager.removeUpdates(watch);
            watch.handler.removeCallbacksAndMessages(null);
        }
    }

    private static Watch find(PendingIntent pendingIntent) {
        for (Watch watch : watches) {
            if (watch.pendingIntent.equals(pendingIntent)) {
                return watch;
            }
        }
        return null;
    }

    private static final class Tracked {
        final Geofence fence;
        final int initialTrigger;
        Boolean inside;
        int visits;

        Tracked(Geofence fence, int initialTrigger) {
            this.fence = fence;
            this.initialTrigger = initialTrigger;
        }
    }

    /** The geofences of one PendingIntent and the location listener that checks them. */
    private static final class Watch implements LocationListener {
        final Context context;
        final LocationManager manager;
        final PendingIntent pendingIntent;
        final List<String> providers;
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<Tracked> fences = new ArrayList<>();

        Watch(Context context, LocationManager manager, PendingIntent pendingIntent) {
            this.context = context;
            this.manager = manager;
            this.pendingIntent = pendingIntent;
            this.providers = PlatformLocation.providers(manager, true);
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }

        /** Adds or replaces (by request id) the geofences; a known fix sets where they start. */
        synchronized void add(GeofencingRequest request, Location lastKnown) {
            List<Tracked> added = new ArrayList<>();
            for (Geofence fence : request.geofences) {
                // Only geofences under the same PendingIntent are replaced here; a geofence with
                // the same request id under another PendingIntent stays. Play services instead
                // replaces it across the app and sends its events to the new PendingIntent.
                for (int i = fences.size() - 1; i >= 0; i--) {
                    if (fences.get(i).fence.requestId.equals(fence.requestId)) {
                        fences.remove(i);
                    }
                }
                Tracked tracked = new Tracked(fence, request.initialTrigger);
                fences.add(tracked);
                added.add(tracked);
            }
            if (lastKnown != null) {
                update(lastKnown, added);
            }
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            update(location, new ArrayList<>(fences));
        }

        private void update(Location fix, List<Tracked> candidates) {
            Map<Integer, ArrayList<String>> fired = new TreeMap<>();
            float[] distance = new float[1];
            for (Tracked tracked : candidates) {
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                        tracked.fence.latitude, tracked.fence.longitude, distance);
                boolean inside = distance[0] <= tracked.fence.radiusMeters;
                Boolean before = tracked.inside;
                tracked.inside = inside;
                int transition = 0;
                boolean dwellStarts;
                if (before == null) {
                    if (inside && (tracked.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (tracked.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                    dwellStarts = inside && (tracked.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_DWELL) != 0;
                } else {
                    if (inside != before) {
                        transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                    dwellStarts = inside && !before;
                }
                if ((tracked.fence.transitionTypes & transition) != 0) {
                    if (!fired.containsKey(transition)) {
                        fired.put(transition, new ArrayList<String>());
                    }
                    fired.get(transition).add(tracked.fence.requestId);
                }
                if (dwellStarts && (tracked.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    scheduleDwell(tracked);
                }
            }
            for (Map.Entry<Integer, ArrayList<String>> entry : fired.entrySet()) {
                send(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, entry.getKey().intValue())
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entry.getValue()));
            }
        }

        private void scheduleDwell(final Tracked tracked) {
            final int visit = ++tracked.visits;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (Watch.this) {
                        if (tracked.visits == visit && Boolean.TRUE.equals(tracked.inside) && fences.contains(tracked)) {
                            send(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_DWELL)
                                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                                            new ArrayList<>(Collections.singletonList(tracked.fence.requestId))));
                        }
                    }
                }
            }, tracked.fence.loiteringDelay);
        }

        private void send(Intent fillIn) {
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                drop(pendingIntent);
            }
        }

        /** With every provider off the geofences can't be watched: they are dropped, with an error event. */
        @Override
        public void onProviderDisabled(String provider) {
            for (String watched : providers) {
                if (manager.isProviderEnabled(watched)) {
                    return;
                }
            }
            send(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GEOFENCE_NOT_AVAILABLE));
            drop(pendingIntent);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
