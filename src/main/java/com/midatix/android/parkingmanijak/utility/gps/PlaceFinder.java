/*
 * Resolves a device location against places stored in ParkingDatabase. findNearestPlace walks the
 * location rows in cursor order and returns the name of the first row whose distance, rounded to
 * whole kilometres, is within that row's own distkm limit. findPolygonPlace scans the polygons
 * returned for centerNaziv, skips any whose bounding box excludes the point, and runs a
 * ray-casting test on the rest, returning the two sms strings of the first polygon that contains
 * it. Each method opens and closes its own cursors, and the class keeps no state.
 */
package com.midatix.android.parkingmanijak.utility.gps;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.midatix.android.parkingmanijak.ParkingDatabase;
import com.midatix.android.parkingmanijak.ParkingManijakApp;
import com.midatix.android.parkingmanijak.logging.DebugLog;

public class PlaceFinder {

    private static final String TAG = "LocationSupervisor";

    public PlaceFinder(Context context)
    {
    }

    /*
        Point-in-poly check
     */
    private boolean isPointInPolygon(int nVert, double vertX[], double vertY[], double testX, double testY) {
        int i, j;
        boolean c = false;
        // Ray casting: j trails i by one vertex, starting at the last, so every edge, including
        // the closing one, is visited once. An edge flips c when it straddles testY and crosses to
        // the right of testX, so an odd count means inside. For the square (0,0),(1,0),(1,1),(0,1)
        // and the point (0.5,0.5), only the edge x=1 flips, giving true. The straddle test
        // guarantees that vertY[j] differs from vertY[i], so the division never divides by zero.
        for (i = 0, j = nVert - 1; i < nVert; j = i++) {
            if (((vertY[i] > testY) != (vertY[j] > testY)) &&
                    (testX < (vertX[j] - vertX[i]) * (testY - vertY[i]) / (vertY[j] - vertY[i]) + vertX[i])) {
                c = !c;
            }
        }
        return c;
    }

    public String findNearestPlace(Location location) {
        Cursor c_l;
        Location l;
        // d[0] receives the distance in metres from distanceBetween.
        float[] d = new float[4];

        c_l = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getLocations();
        // The cursor must hold at least one row, since the loop reads the current row before any
        // move is checked.
        c_l.moveToFirst();

        int i_lat = c_l.getColumnIndex("lat");
        int i_lon = c_l.getColumnIndex("lon");
        int i_naziv = c_l.getColumnIndex("naziv");
        int i_distkm = c_l.getColumnIndex("distkm");

        String selected_location_name;

        while (true) {
            // extract location
            l = new Location("");
            l.setLatitude(c_l.getDouble(i_lat));
            l.setLongitude(c_l.getDouble(i_lon));

            selected_location_name = c_l.getString(i_naziv);
            int dist_km = c_l.getInt(i_distkm);

            // get distance
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    l.getLatitude(), l.getLongitude(), d);

            DebugLog.debug(TAG, "Distance - " + selected_location_name +
                    ": " + Integer.toString(Math.round(d[0] / 1000)) + " km.");

            // The distance is rounded before the comparison. With distkm 10, 10,499 m rounds to 10
            // and selects the place, while 10,500 m rounds to 11 and does not.
            if (Math.round(d[0] / 1000) <= dist_km) {
                DebugLog.debug(TAG, "Selected place: " + selected_location_name);
                break;
            }

            if (!c_l.moveToNext()) {
                // Once the last row has no match, the name is cleared, so the method returns null
                // rather than the name from that row.
                selected_location_name = null;
                break;
            }
        }

        c_l.close();

        return selected_location_name;
    }

    public String[] findPolygonPlace(Location location, String centerNaziv) {
        Cursor c_p;
        c_p = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getPolygons(centerNaziv);
        // A city without polygons has none that contains the location.
        if (!c_p.moveToFirst()) {
            c_p.close();
            return null;
        }

        double curr_longitude = location.getLongitude();
        double curr_latitude = location.getLatitude();

        // ret keeps two empty strings until a hit, and at_least_one_hit decides whether ret or
        // null is returned.
        String[] ret = { "", "" };

        boolean at_least_one_hit = false;

        while (true) {

            long polyId = c_p.getLong(c_p.getColumnIndex("_id"));
            String sms1 = c_p.getString(c_p.getColumnIndex("sms_1"));
            String sms2 = c_p.getString(c_p.getColumnIndex("sms_2"));

            DebugLog.debug(TAG, "Processing poly_id: " + polyId);

            /*
             * Check if current location is in bounding box..
             */
            Cursor c_bb = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getPolygonBounds(polyId);
            // The bounds are read as one row of extrema, so a point outside the box is rejected
            // without loading the polygon's points.
            c_bb.moveToFirst();

            double max_lon = c_bb.getDouble(c_bb.getColumnIndex("MAX_LON"));
            double min_lon = c_bb.getDouble(c_bb.getColumnIndex("MIN_LON"));
            double max_lat = c_bb.getDouble(c_bb.getColumnIndex("MAX_LAT"));
            double min_lat = c_bb.getDouble(c_bb.getColumnIndex("MIN_LAT"));

            c_bb.close();

            if (curr_longitude < min_lon || curr_longitude > max_lon ||
                    curr_latitude < min_lat || curr_latitude > max_lat) {
                // continue skips loading the points, and break ends the scan when no polygon
                // remains.
                if (!c_p.moveToNext())
                    break;
                else
                    continue;
            } else {
                DebugLog.debug(TAG, "Found polygon bounding box hit for poly_id: " + polyId);
            }

            Cursor c_pp = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getPolygonPoints(polyId);
            c_pp.moveToFirst();

            // Longitude serves as X and latitude as Y, matching the order of the arguments to
            // isPointInPolygon.
            int polyCorners = c_pp.getCount();
            double polyX[] = new double[polyCorners];
            double polyY[] = new double[polyCorners];

            int point_no = 0;
            // The do-while reads the first row before moving, so a polygon needs at least one
            // point row, and getCount sizes the arrays to hold every row.
            do {
                polyX[point_no] = c_pp.getDouble(c_pp.getColumnIndex("lon"));
                polyY[point_no] = c_pp.getDouble(c_pp.getColumnIndex("lat"));

                point_no++;
            } while (c_pp.moveToNext());

            c_pp.close();

            // polyX (lon) and polyY (lat) contain our points

            if (isPointInPolygon(polyCorners, polyX, polyY, curr_longitude, curr_latitude)) {
                // The first containing polygon wins, and later polygons are not tested even if
                // they overlap it.
                at_least_one_hit = true;
                DebugLog.debug(TAG, "!!!!! POLY HIT: " + polyId + " !!!!!");
                ret[0] = sms1;
                ret[1] = sms2;
                break;
            }
            if (!c_p.moveToNext())
                break;
        }

        c_p.close();

        if (!at_least_one_hit)
            return null;
        else
            return ret;
    }
}
