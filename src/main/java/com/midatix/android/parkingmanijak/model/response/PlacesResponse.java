/*
 * Gson-mapped reply holding the ParkingPlace list together with the same change_set_latest number
 * that ChangeSetResponse carries alone.
 */
package com.midatix.android.parkingmanijak.model.response;

import com.google.gson.annotations.SerializedName;
import com.midatix.android.parkingmanijak.model.ParkingPlace;

import java.util.List;

public class PlacesResponse {
    @SerializedName("change_set_latest")
    private int changeSetLatest;
    /**
     * places stays null when the key is absent.
     */
    @SerializedName("places")
    private List<ParkingPlace> places;

    public int getChangeSetLatest() {
        return changeSetLatest;
    }

    public List<ParkingPlace> getPlaces() {
        return places;
    }
}
