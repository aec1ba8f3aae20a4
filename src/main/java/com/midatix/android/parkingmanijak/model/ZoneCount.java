package com.midatix.android.parkingmanijak.model;

/**
 * Fields are set only in the constructor; there are no setters.
 */
public class ZoneCount {

    private String label;
    private int count;

    public ZoneCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
