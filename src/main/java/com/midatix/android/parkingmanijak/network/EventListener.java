/*
 * Receives events from EventDispatcher, either with a Bundle or with a string.
 */
package com.midatix.android.parkingmanijak.network;

import android.os.Bundle;

public interface EventListener {
    void onEventWithBundle(String eventName, Bundle details);

    void onEvent(String eventName, String value);
}
