/*
 * Gson-mapped zone holding a name, description, SMS number and icon name, all kept as strings.
 */
package com.midatix.android.parkingmanijak.model;

import com.google.gson.annotations.SerializedName;

public class ParkingZone {
    @SerializedName("name")
    private String name;
    /**
     * description is filled from desc_old, not from a key named desc.
     */
    @SerializedName("desc_old")
    private String description;
    @SerializedName("sms_number")
    private String smsNumber;
    @SerializedName("icon_name")
    private String iconName;

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }

    public String getName() {
        return name;
    }

    public String getSmsNumber() {
        return smsNumber;
    }
}
