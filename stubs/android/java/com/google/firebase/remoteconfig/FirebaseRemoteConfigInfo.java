/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (not served): the state of the
 * last fetch, as FirebaseRemoteConfig.getInfo() reports it.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
    private final long fetchTimeMillis;
    private final int lastFetchStatus;

    FirebaseRemoteConfigInfo(long fetchTimeMillis, int lastFetchStatus) {
        this.fetchTimeMillis = fetchTimeMillis;
        this.lastFetchStatus = lastFetchStatus;
    }

    /** Time of the last successful fetch, -1 before any. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    /** -1 success, 0 no fetch yet, 1 failure. */
    public int getLastFetchStatus() {
        // Never 2, Firebase's throttled status, since fetches here are never throttled.
        return lastFetchStatus;
    }
}
