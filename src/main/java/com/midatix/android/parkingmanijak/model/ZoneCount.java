/*
 * Immutable pairing of a label with an Android resource id for its icon, built through the
 * constructor rather than by Gson.
 */
package com.midatix.android.parkingmanijak.model;

public class ZoneCount {

    private String label;
    private int iconResId;

    public ZoneCount(String label, int iconResId) {
        this.label = label;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getLabel() {
        return label;
    }
}
