/*
 * Starts the main activity under Robolectric and checks its default state: the default city title,
 * its four parking zones with the expected first number, and a two-item bottom navigation with
 * parking selected.
 */
package com.midatix.android.parkingmanijak;

import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void startShowsTheDefaultCityZonesAndTheBottomNavigation() {
        ParkingManijakActivity activity = startMainActivity();

        assertEquals("Beograd", activity.getSupportActionBar().getTitle());
        ListView zones = activity.findViewById(R.id.lsvZone);
        assertEquals(4, zones.getAdapter().getCount());
        // Adapter items are TicketRecord objects, so the first zone's number can be read directly.
        assertEquals("9111", ((TicketRecord) zones.getAdapter().getItem(0)).getNumber());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(2, nav.getMenu().size());
        assertEquals(R.id.navigation_parking, nav.getSelectedItemId());
    }
}
