/*
 * Exercises the app's data update against the test server of ServerAppTest. Starting the main
 * activity triggers a check, and the tests wait until the stored change-set version reaches 6.
 * They then check what the update changed: the zone list, the definitions and areas in the
 * database, and that user-added SMS definitions survive. The last test checks that the server is
 * asked at most once a day, using the events sent to EventDispatcher and the stored completion
 * timestamp. leaveAndReturn ends the session and starts a new one, which is when a new check may
 * run.
 */
package com.midatix.android.parkingmanijak;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;
import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.network.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest extends ServerAppTest {

    @Test
    public void openingTheAppReplacesTheCityChangedInTheServersNewerChangeSet() throws Exception {
        // Novi Sad is selected before launch, so the zone list shown after the update belongs to a
        // city the change set alters.
        prefs.edit().putString("Grad", "Novi Sad").commit();
        ActivityController<ParkingManijakActivity> app = Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        await(() -> prefs.getInt("data_change_set_version", 0) == 6);

        // The update finishes in the background; pausing and resuming lets the activity show the
        // zone list from the updated data.
        app.pause().resume();
        idle();
        ListAdapter zones = ((ListView) app.get().findViewById(R.id.lsvZone)).getAdapter();
        assertEquals(4, zones.getCount());
        // Index 3 is the fourth row, the zone the change set adds.
        TicketRecord added = (TicketRecord) zones.getItem(3);
        assertEquals("Zona 3 8220", added.getLabel() + " " + added.getNumber());
        // Other cities are checked straight in the database: Beograd keeps 4 definitions and Novi
        // Sad now has 1 polygon area.
        try (Cursor belgrade = ParkingDatabase.getInstance(app.get()).getSmsDefinitionsByCity("Beograd")) {
            assertEquals(4, belgrade.getCount());
        }
        try (Cursor areas = ParkingDatabase.getInstance(app.get()).getPolygons("Novi Sad")) {
            assertEquals(1, areas.getCount());
        }
    }

    @Test
    public void theUpdateKeepsTheOwnDefinitionsOfAChangedCity() throws Exception {
        ParkingDatabase database = ParkingDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A user-made Novi Sad definition is inserted before launch; after the update Novi Sad has
        // 5 rows, and the user's row, with broj 9990, is still the last.
        database.insertSmsDefinition("Garaža Kalča", "", "9990", "zona_gen_zelena", "Novi Sad");
        Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        await(() -> prefs.getInt("data_change_set_version", 0) == 6);

        try (Cursor noviSad = database.getSmsDefinitionsByCity("Novi Sad")) {
            assertEquals(5, noviSad.getCount());
            noviSad.moveToLast();
            assertEquals("9990", noviSad.getString(noviSad.getColumnIndex("broj")));
        }
    }

    @Test
    public void theServerIsAskedOnceADayAndAnEqualVersionOnlyRecordsTheCheck() throws Exception {
        ActivityController<ParkingManijakActivity> app = Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        await(() -> prefs.getInt("data_change_set_version", 0) == 6);
        // A copy-on-write list lets events arrive from the update's background thread while the
        // test thread reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        EventDispatcher.getInstance().setListener(new EventListener() {
            @Override
            public void onEventWithBundle(String eventName, Bundle details) {
                events.add(eventName);
            }

            @Override
            public void onEvent(String eventName, String value) {
            }
        });

        // The first return comes within a day of a completed check, so no check event may be sent.
        leaveAndReturn(app);
        assertEquals(List.of(), events);

        // 25 hours back puts the last check over a day ago: 25 × 3600 × 1000 = 90,000,000 ms,
        // computed as a long.
        long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        prefs.edit().putLong("update_complete_timestamp", dayAgo).commit();
        leaveAndReturn(app);
        // The timestamp moving past dayAgo shows the check finished. The version stays 6 because
        // the server offers the same version, so only the check time is recorded.
        await(() -> prefs.getLong("update_complete_timestamp", 0) > dayAgo);
        assertEquals(List.of("data_update_check"), events);
        assertEquals(6, prefs.getInt("data_change_set_version", 0));
    }

    /** The session ends 600 ms after the app leaves the screen, which closes the database; returning opens it. */
    private static void leaveAndReturn(ActivityController<ParkingManijakActivity> app) {
        app.pause().stop();
        // 700 ms passes the 600 ms session end, so the database is closed before the activity
        // restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        app.restart().resume();
        idle();
    }
}
