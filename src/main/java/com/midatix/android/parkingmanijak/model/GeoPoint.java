/*
 * Latitude and longitude pair that Gson fills from the JSON keys lat and lon; it has no setters.
 */
package com.midatix.android.parkingmanijak.model;

import com.google.gson.annotations.SerializedName;

public class GeoPoint {

    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
