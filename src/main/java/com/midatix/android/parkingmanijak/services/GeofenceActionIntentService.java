/*
 * Turns geofence broadcasts into a user reminder. onHandleWork decodes the event and drops errors;
 * for enter or dwell transitions it logs the triggering geofence ids and posts one notification.
 * The notification's tap intent reopens the main activity, and the notification channel is created
 * on each post where the platform needs one. JobIntentService runs onHandleWork off the main
 * thread, one intent at a time.
 */
package com.midatix.android.parkingmanijak.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.midatix.android.parkingmanijak.ParkingManijakActivity;
import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;

import java.util.List;

/**
 * Handles the geofence broadcasts that StartJobIntentServiceReceiver enqueues. Entering (or
 * dwelling in) a border crossing geofence shows a notification that opens the main activity with
 * the "border_trigger" extra, which switches it to the HU vignette tab. Exits are ignored.
 */
public class GeofenceActionIntentService extends JobIntentService {

    private static final String TAG = "GeofenceAction";
    private static final String CHANNEL_ID = "border_reminder";
    /**
     * A fixed id means each new border notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // The null check covers intents that yield no event; the log then prints "none" in place
        // of an error code.
        if (event == null || event.hasError()) {
            Log.d(TAG, "geofence event error: " + (event == null ? "none" : event.getErrorCode()));
            return;
        }

        int transition = event.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            // The event name is the enum constant's text in lower case, and the detail is the
            // joined request ids.
            EventDispatcher.getInstance().logEvent(
                    EventDispatcher.GeofenceEvent.HU_GEOFENCE_TRIGGERED.toString().toLowerCase(),
                    getGeofenceIds(event.getTriggeringGeofences()));
            showBorderNotification();
        }
    }

    private String getGeofenceIds(List<Geofence> geofences) {
        // Joins request ids with a comma and a space, so ids "a" and "b" give "a, b"; a null or
        // empty list gives an empty string.
        StringBuilder ids = new StringBuilder();
        if (geofences != null) {
            for (Geofence geofence : geofences) {
                if (ids.length() > 0) {
                    ids.append(", ");
                }
                ids.append(geofence.getRequestId());
            }
        }
        return ids.toString();
    }

    private void showBorderNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Notification channels exist only from Android O. Creating a channel with an id that
        // already exists adds no duplicate, so repeating it on every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.border_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent openIntent = new Intent(this, ParkingManijakActivity.class);
        openIntent.putExtra("border_trigger", true);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
        // SINGLE_TOP brings an existing main activity to the front instead of stacking a new one.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.border_notification_title))
                .setContentText(getString(R.string.border_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());

        // Logged only after notify, so a missing notification manager skips this event as well.
        EventDispatcher.getInstance().logEvent(
                EventDispatcher.NotificationEvent.HU_BORDER_NOTIFICATION_SHOW.toString().toLowerCase(), "show");
    }
}
