/*
 * Checks, through a RemoteConfigSource, whether the remote minimum version is above this app's
 * version. checkVersion reads the values directly if they are recent and fetches them first
 * otherwise. If no source has been set, nothing happens and the callback is never called.
 */
package com.midatix.android.parkingmanijak.network;

import android.util.Log;

public class RemoteSettingsManager {
    private RemoteConfigSource source;

    private static RemoteSettingsManager instance;

    public RemoteSettingsManager() {
    }

    public static RemoteSettingsManager getInstance() {
        if (instance == null)
            instance = new RemoteSettingsManager();
        return instance;
    }

    public void setSource(RemoteConfigSource source) {
        this.source = source;
    }

    private void checkMinVersion(VersionCallback callback) {
        long minver = this.source.getLong("android_version_check");
        int appver = 110219;
        // Fires only when the remote value is strictly greater; for example, 110300 calls back
        // with (110300, 110219), while 110219 or less calls nothing.
        if (minver > appver) {
            callback.onVersionResult(minver,appver);
        }
    }

    private void onFetchComplete(VersionCallback callback,Boolean success) {
        // The success flag is not read, so the check uses whatever values are active after the
        // fetch ends.
        this.checkMinVersion(callback);
        Log.d("RemoteSettingsManager","Minim version: "+this.source.getLong("android_version_check"));
    }

    public void checkVersion(VersionCallback callback) {
        if (this.source == null)
            return;
        if (this.source.isFetchRecent()) {
            Log.d("RemoteSettingsManager","Fetch not needed");
            this.checkMinVersion(callback);
        } else {
            Log.d("RemoteSettingsManager","Perform fetch");

            this.source.fetchRemoteConfig(success -> onFetchComplete(callback,success));
        }
    }

    public interface VersionCallback {
        void onVersionResult(long minver,int appver);
    }
}
