/*
 * Creates one FirebaseManager, initializes it with the context, and registers it as the event and
 * log listener and as the remote settings source.
 */
package com.midatix.android.parkingmanijak;

import android.content.Context;

import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.network.FirebaseManager;
import com.midatix.android.parkingmanijak.network.LogDispatcher;
import com.midatix.android.parkingmanijak.network.RemoteSettingsManager;

public class AppInitializer {
    public void init(Context c) {
        FirebaseManager manager = new FirebaseManager();
        manager.init(c);

        // init runs first, so the dispatchers receive an already initialized manager.
        EventDispatcher.getInstance().setListener(manager);
        RemoteSettingsManager.getInstance().setSource(manager);
        LogDispatcher.getInstance().setListener(manager);
    }
}
