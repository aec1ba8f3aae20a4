package com.midatix.android.parkingmanijak.logging;

/**
 * Single-method callback, so it can be a lambda. TResult is the type passed to onResult.
 */
public interface ResultCallback<TResult> {
    /**
     * Receives a result value.
     *
     * @param result The result.
     */
    void onResult(TResult result);
}
