/*
 * Reads a raw resource fully into a string. The stream is copied in 8192-byte chunks into memory
 * and decoded once at the end; a read failure is logged and turned into an empty result.
 */
package com.midatix.android.parkingmanijak.logging;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApiUrls {

    /**
     * Returns the whole raw resource as UTF-8 text, or "" if it can't be read.
     */
    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding the whole buffer at once keeps a multi-byte UTF-8 character intact even
            // when it spans two chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.error("com.midatix.android.parkingmanijak.logging.ApiUrls", "Couldn't read raw resource " + resId, e);
            return "";
        }
    }
}
