/*
 * Gson-mapped area with a name, an activate_1 value kept as raw text, and a list of GeoPoint
 * entries; keys missing from the JSON leave these fields null.
 */
package com.midatix.android.parkingmanijak.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParkingArea {

    @SerializedName("name")
    private String name;
    @SerializedName("activate_1")
    private String activate1;
    @SerializedName("points")
    private List<GeoPoint> points;

    public String getActivate1() {
        return activate1;
    }

    public String getName() {
        return name;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }
}
