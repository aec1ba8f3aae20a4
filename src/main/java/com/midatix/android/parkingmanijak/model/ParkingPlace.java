/*
 * Gson-mapped place from PlacesResponse with its id, name, coordinates, radius in kilometres and
 * nested ParkingZone and ParkingArea lists. Absent keys leave the numbers at 0 and the lists null,
 * so callers must check a list before iterating it.
 */
package com.midatix.android.parkingmanijak.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParkingPlace {
    /**
     * The JSON place_id is read as a long.
     */
    @SerializedName("place_id")
    private long placeId;

    @SerializedName("name")
    private String name;

    @SerializedName("parking_zones")
    private List<ParkingZone> parkingZones;

    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    @SerializedName("areas")
    private List<ParkingArea> areas;

    @SerializedName("radius_km")
    private double radiusKm;

    public List<ParkingArea> getAreas() {
        return areas;
    }

    public long getPlaceId() {
        return placeId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public List<ParkingZone> getParkingZones() {
        return parkingZones;
    }

    public double getRadiusKm() {
        return radiusKm;
    }
}
