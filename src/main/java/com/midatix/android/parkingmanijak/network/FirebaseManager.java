/*
 * Adapts Firebase Remote Config to RemoteConfigSource, so RemoteSettingsManager can fetch values
 * and read them as longs. init loads the XML defaults and should run before values are read. The
 * event and log callbacks do nothing.
 */
package com.midatix.android.parkingmanijak.network;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.logging.ResultCallback;

import java.util.Date;

public class FirebaseManager implements EventListener,LogListener,RemoteConfigSource {
    private FirebaseRemoteConfig remoteConfig;

    public FirebaseManager() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public FirebaseManager init(Context context) {
        // The XML defaults answer getLong until a fetch has been activated.
        this.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        if (context != null) {
            // Obtains the analytics instance for this context; the returned object is not kept.
            FirebaseAnalytics.getInstance(context);
        }
        return this;
    }

    /**
     * Makes the RemoteConfig request to fetch the values.
     */
    @Override
    public void fetchRemoteConfig(final ResultCallback<Boolean> callback) {

        if (this.remoteConfig != null) {
            // The failure listener only logs; the complete listener runs after both success and
            // failure and reports the outcome as a boolean.
            this.remoteConfig.fetchAndActivate().addOnFailureListener(e -> Log.d("FirebaseManager", "Failure: " + e.getLocalizedMessage()))
                    .addOnCompleteListener(task -> callback.onResult(task.isSuccessful()));
        }
    }

    @Override
    public boolean isFetchRecent() {
        if (this.remoteConfig != null) {
            FirebaseRemoteConfigInfo info = this.remoteConfig.getInfo();
            long lastFetchTime = info.getFetchTimeMillis();
            long time = new Date().getTime();
            Log.d("FirebaseManager","Last fetch timestamp: "+lastFetchTime);
            Log.d("FirebaseManager","Current timestamp: "+time);
            if (lastFetchTime == -1) {
                // no history
                return false;
            }
            // Both times are in milliseconds, so a fetch counts as recent only if it succeeded no
            // more than 5 ms ago.
            if (time - lastFetchTime <= 5 && info.getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(String eventName, String details) {
        // not interested
    }

    @Override
    public void onEventWithBundle(String eventName, Bundle details) {
        // not implemented
    }

    @Override
    public long getLong(String key) {
        if (this.remoteConfig != null) {
            // Reads the active value for the key, which is the XML default until a fetch is
            // activated.
            return this.remoteConfig.getLong(key);
        }
        return 0;
    }

    @Override
    public void onMessage(String message) {
        // do nothing
    }

    @Override
    public void onLog(String tag, String message) {
        // do nothing
    }

    @Override
    public void onError(Throwable e) {
        // do nothing
    }
}
