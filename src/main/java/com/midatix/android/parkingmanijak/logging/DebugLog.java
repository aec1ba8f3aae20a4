/*
 * Wraps android.util.Log so that messages are written only while the shared static flag
 * loggingEnabled is true. Otherwise each method skips logging and returns -1.
 */
package com.midatix.android.parkingmanijak.logging;

import android.util.Log;

public class DebugLog {

    /**
     * Shared by every caller in the process. It starts false, so nothing is logged until some code
     * sets it.
     */
    public static Boolean loggingEnabled = false;

    public static int debug(String tag, String msg) {
        if (loggingEnabled)
            return Log.d(tag, msg);
        // -1 tells the caller the message was dropped because logging is off.
        return -1;
    }

    public static int error(String tag, String msg, Exception e) {
        if (loggingEnabled)
            return Log.e(tag, msg, e);
        return -1;
    }

    public static int info(String tag, String msg) {
        if (loggingEnabled)
            return Log.i(tag, msg);
        return -1;
    }

    public static int warning(String tag, String msg) {
        if (loggingEnabled)
            return Log.w(tag, msg);
        return -1;
    }
}
