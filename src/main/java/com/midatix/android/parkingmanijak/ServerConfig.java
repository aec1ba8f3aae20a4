/*
 * Shares static screen dimensions and reads the server base URL from a system property, with a
 * default.
 */
package com.midatix.android.parkingmanijak;

public class ServerConfig {
    public static int screenHeight;

    public static int screenWidth;

    public static String getBaseUrl() {
        return System.getProperty("parkingmanijak.server", "https://portal.parking.example");
    }
}
