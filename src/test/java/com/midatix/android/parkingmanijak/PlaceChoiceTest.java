/*
 * Picks a city through the place menu and checks that the main screen follows. The SelectPlace
 * picker starts with the current city; a row tap finishes it with a result, which the test
 * delivers to the main activity by hand. The title, zone list and stored "Grad" preference then
 * switch to the new city. Choosing a place by hand pauses automatic location, and cancelling a
 * picker opened from a zone's context menu makes it active again.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceChoiceTest extends UserStepsTest {

    @Test
    public void choosingACityFromTheMenuSwitchesTheZonesAndTheTitle() {
        ParkingManijakActivity activity = startWithPlates("BG123AB");

        assertTrue(menu(activity, R.id.menu_place));
        Intent picker = nextStarted(activity);
        assertEquals("Beograd", picker.getStringExtra("currentPlace"));
        SelectPlace select = Robolectric.buildActivity(SelectPlace.class, picker).setup().get();
        idle();
        ListView places = select.findViewById(R.id.placesListFragment);
        assertEquals(4, places.getCount());
        // Row 2 is the third of the 4 listed places, and Novi Sad is expected there.
        tapRow(places, 2);
        assertTrue(select.isFinishing());
        // Robolectric does not deliver activity results on its own, so the picker's result code
        // and intent are passed to receiveResult.
        shadowOf(activity).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();

        assertEquals("Novi Sad", activity.getSupportActionBar().getTitle());
        ListView zones = activity.findViewById(R.id.lsvZone);
        assertEquals(3, zones.getAdapter().getCount());
        assertEquals("Novi Sad", prefs().getString("Grad", null));
        assertEquals("Automatic location is paused for 3 minutes.", ShadowToast.getTextOfLatestToast());

        contextMenu(zones, 0, 1);
        shadowOf(activity).receiveResult(nextStarted(activity, SelectPlace.class), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("Automatic location is active again."));
    }
}
