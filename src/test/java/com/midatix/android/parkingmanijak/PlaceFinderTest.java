/*
 * Tests PlaceFinder's two lookups on the bundled database. One finds the city whose radius holds a
 * fix. The other finds the polygon area of a given city that contains a fix and returns that
 * area's two SMS numbers, or null when no area holds it. addArea writes an area straight into the
 * poly and poly_tacke tables, so a city with no areas can gain one during a test.
 */
package com.midatix.android.parkingmanijak;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.midatix.android.parkingmanijak.utility.gps.PlaceFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlaceFinderTest extends AppTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own finder built on the
     * application context.
     */
    private final PlaceFinder finder = new PlaceFinder(ParkingManijakApp.getAppContext());

    /** Novi Sad's radius is 10 km; the fixes are 10.3 and 10.7 km north of its centre. */
    @Test
    public void theCityIsTheOneWhoseRadiusHoldsTheRoundedDistance() {
        assertEquals("Novi Sad", finder.findNearestPlace(at(45.3600, 19.8335)));
        // 10.7 km rounds to 11, past the 10 km radius, so no city is found; 10.3 km rounds to 10
        // and counts as inside.
        assertNull(finder.findNearestPlace(at(45.3630, 19.8335)));
        assertEquals("Beograd", finder.findNearestPlace(at(44.8125, 20.4612)));
    }

    @Test
    public void aFixInsideAnAreaGivesItsZoneNumbersAndOutsideEveryAreaNone() {
        assertArrayEquals(new String[]{"9112", "9112"}, finder.findPolygonPlace(at(44.800, 20.480), "Beograd"));
        // A fix outside every Beograd area gives null rather than an empty array.
        assertNull(finder.findPolygonPlace(at(44.800, 20.460), "Beograd"));

        // Before the insert, no Niš area holds this fix.
        assertNull(finder.findPolygonPlace(at(43.315, 21.885), "Niš"));
        // The points form a triangle with corners (43.31, 21.88), (43.31, 21.92) and (43.34,
        // 21.88). The fix 43.315, 21.885 lies near the right-angle corner, while 43.335, 21.915
        // lies beyond the long side.
        addArea("Niš", "9181", "9182", 43.31, 21.88, 43.31, 21.92, 43.34, 21.88);
        assertArrayEquals(new String[]{"9181", "9182"}, finder.findPolygonPlace(at(43.315, 21.885), "Niš"));
        assertNull(finder.findPolygonPlace(at(43.335, 21.915), "Niš"));
    }

    /** An area as a data update stores it: its numbers, then its points (lat, lon pairs). */
    private static void addArea(String city, String sms1, String sms2, double... points) {
        // Opens a separate read-write connection to the app's database file and closes it at the
        // end; insert returns the new row id that links each point row to the area.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ParkingManijakApp.getAppContext().getDatabasePath("parkingm.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues area = new ContentValues();
        area.put("naziv", "Test");
        area.put("grad", city);
        area.put("sms_1", sms1);
        area.put("sms_2", sms2);
        long id = db.insert("poly", null, area);
        // Points are read two at a time as latitude then longitude, so the array must have an even
        // length.
        for (int i = 0; i < points.length; i += 2) {
            ContentValues point = new ContentValues();
            point.put("poly_id", id);
            point.put("lat", points[i]);
            point.put("lon", points[i + 1]);
            db.insert("poly_tacke", null, point);
        }
        db.close();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
