/*
 * Exercises automatic place detection on the main screen. The helpers grant location permissions,
 * start the activity and push GPS fixes through Robolectric's LocationManager shadow. Each test
 * then reads the toolbar title, the last toast, the saved Grad preference or the SMS button text
 * colors, where black marks the zone of the fix's area and white the others. The tests cover a
 * stale last-known fix, the start-up permission request, a hand-picked city's three-minute hold,
 * and the two settings that switch the feature off.
 */
package com.midatix.android.parkingmanijak;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutomaticPlaceTest extends AppTest {

    @Test
    public void aFixSwitchesToItsCityAndHighlightsTheZoneOfItsArea() {
        grantLocation();
        ActivityController<ParkingManijakActivity> controller = startWithController();
        ParkingManijakActivity activity = controller.get();

        // These coordinates fall in Novi Sad and in the area of its first zone, 8217.
        feedFix(45.255, 19.845);

        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
        assertEquals("Place detected automatically: Novi Sad", ShadowToast.getTextOfLatestToast());
        assertEquals("Novi Sad", preferences().getString("Grad", null));
        ListView zones = activity.findViewById(R.id.lsvZone);
        assertEquals("8217", ((TicketRecord) zones.getAdapter().getItem(0)).getNumber());
        assertEquals(Color.BLACK, smsButton(zones, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, smsButton(zones, 1).getCurrentTextColor());

        controller.pause().resume();
        // The second fix stays in Novi Sad but outside the first zone's area, so the title holds
        // while the highlight goes.
        feedFix(45.270, 19.845);

        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
        assertEquals(Color.WHITE, smsButton(zones, 0).getCurrentTextColor());
    }

    @Test
    public void aFreshFixAfterAStaleLastKnownOneSwitchesTheCity() {
        grantLocation();
        Location stale = new Location(LocationManager.GPS_PROVIDER);
        stale.setLatitude(45.255);
        stale.setLongitude(19.845);
        // A 40-minute-old last-known fix still sets the city at start, as the next assert shows,
        // yet a fresh fix elsewhere replaces it.
        stale.setTime(System.currentTimeMillis() - Duration.ofMinutes(40).toMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, stale);
        ParkingManijakActivity activity = startWithController().get();
        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());

        feedFix(46.1005, 19.6651);

        assertEquals("Subotica", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theLocationPermissionIsAskedAtStartAndTrackingStartsOnceGranted() {
        // Nothing is granted before start, so the activity asks for fine location only.
        ParkingManijakActivity activity = startMainActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The test grants the permission and delivers the result by hand, as the user's answer
        // would arrive.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        feedFix(45.255, 19.845);

        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
    }

    /** The app's own clock follows Robolectric's here, so the three minutes can pass. */
    @Test
    @Config(instrumentedPackages = "com.midatix.android.parkingmanijak")
    public void aCityChosenByHandHoldsForThreeMinutes() {
        grantLocation();
        ActivityController<ParkingManijakActivity> controller = startWithController();
        ParkingManijakActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Choosing the place menu item starts the picker for a result; the test answers it with
        // "Niš" as if the user had picked that city.
        toolbar.getMenu().performIdentifierAction(R.id.menu_place, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("placeName", "Niš"));
        idle();
        assertEquals("Automatic location is paused for 3 minutes.", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        // Within the hold the Novi Sad fix is ignored, and the title stays on the chosen city.
        feedFix(45.255, 19.845);
        assertEquals("Niš", activity.getSupportActionBar().getTitle());

        // Advancing the looper clock by three minutes ends the hold, so the same fix now switches
        // the city to Novi Sad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        controller.pause().resume();
        feedFix(45.255, 19.845);
        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void withTheSettingsOffFixesLeaveTheZonesAndThenTheCityAlone() {
        grantLocation();
        // With NaprednaLokacija off, a fix still changes the city but highlights no zone, so the
        // first SMS button stays white.
        preferences().edit().putBoolean("NaprednaLokacija", false).commit();
        ActivityController<ParkingManijakActivity> controller = startWithController();
        ParkingManijakActivity activity = controller.get();

        feedFix(45.255, 19.845);
        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
        assertEquals(Color.WHITE, smsButton(activity.findViewById(R.id.lsvZone), 0).getCurrentTextColor());

        // With AutoLokacija off as well, a fix away from Novi Sad leaves the city unchanged.
        preferences().edit().putBoolean("AutoLokacija", false).commit();
        controller.pause().resume();
        feedFix(44.8125, 20.4612);
        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
    }

    private static ActivityController<ParkingManijakActivity> startWithController() {
        // setup runs the activity through create, start and resume; idle then runs what it posted.
        ActivityController<ParkingManijakActivity> controller = Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        idle();
        return controller;
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Button smsButton(ListView zones, int position) {
        // getChildAt indexes the rows currently laid out, which match adapter positions while the
        // list is scrolled to the top.
        return zones.getChildAt(position).findViewById(R.id.btnSMS);
    }

    static void grantLocation() {
        // Called before the activity starts, so it already holds both permissions when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A fix as the device's GPS gives it, taken now. */
    static void feedFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time, unlike the 40-minute-old fix in the stale test.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands the fix to the registered listeners; idle then runs whatever they post
        // to the main thread.
        shadowOf(manager).simulateLocation(fix);
        idle();
    }
}
