/*
 * Gson-mapped reply carrying only the change_set_latest number, which PlacesResponse also carries.
 */
package com.midatix.android.parkingmanijak.model.response;

import com.google.gson.annotations.SerializedName;

public class ChangeSetResponse {
    @SerializedName("change_set_latest")
    private int changeSetLatest;

    public int getChangeSetLatest() {
        return changeSetLatest;
    }
}
