/*
 * Holds a one-entry attribute array naming the gallery item background attribute.
 */
package com.midatix.android.parkingmanijak;

public final class ThemeAttrs {
    public static final int[] attrs = new int[] {
            android.R.attr.galleryItemBackground
    };
}
