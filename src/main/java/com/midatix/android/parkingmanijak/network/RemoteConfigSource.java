/*
 * Abstracts a remote configuration store that can report fetch freshness, fetch asynchronously and
 * return long values.
 */
package com.midatix.android.parkingmanijak.network;

import com.midatix.android.parkingmanijak.logging.ResultCallback;

public interface RemoteConfigSource {

    boolean isFetchRecent();

    void fetchRemoteConfig(ResultCallback<Boolean> callback);

    long getLong(String key);
}
