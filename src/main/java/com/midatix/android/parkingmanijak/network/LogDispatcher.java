/*
 * Holds one process-wide LogListener and forwards messages, tagged entries and exceptions to it.
 * Each method except logDebug does nothing while no listener is set.
 */
package com.midatix.android.parkingmanijak.network;

import android.util.Log;

public class LogDispatcher {
    private LogListener listener;
    private static LogDispatcher instance;

    public static LogDispatcher getInstance() {
        if (instance == null) {
            instance = new LogDispatcher();
        }
        return instance;
    }

    public LogDispatcher() {
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void sendMessage(String message) {
        LogListener l = this.listener;
        if (l != null) {
            l.onMessage(message);
        }
    }

    public void logDebug(String tag,String message) {
        // Writes to Logcat even when no listener is set; only the message, not the tag, is passed
        // on.
        Log.d(tag,message);
        sendMessage(message);
    }

    public void logException(Throwable error) {
        LogListener l = this.listener;
        if (l != null) {
            l.onError(error);
        }
    }

    public void logEntry(String tag,String message) {
        LogListener l = this.listener;
        if (l != null) {
            l.onLog(tag,message);
        }
    }

}
