/*
 * Receives tagged entries, errors and messages forwarded by LogDispatcher.
 */
package com.midatix.android.parkingmanijak.network;

public interface LogListener {
    void onLog(String tag,String message);

    void onError(Throwable error);

    void onMessage(String message);
}
