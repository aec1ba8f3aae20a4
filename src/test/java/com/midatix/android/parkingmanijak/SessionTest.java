/*
 * Checks the session lifecycle with a remote minimum version above the app's. The first start
 * shows a dialog, and coming back from another screen does not show it again. Stopping the last
 * screen closes the database after a delay, and a later restart asks for the config again and
 * shows a fresh dialog.
 */
package com.midatix.android.parkingmanijak;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends UserStepsTest {

    @After
    public void clearRemoteConfig() {
        System.clearProperty("parkingmanijak.remoteconfig");
    }

    @Test
    public void theDatabaseClosesAfterTheLastScreenStopsAndTheNextStartAsksForTheConfigAgain() throws Exception {
        File values = File.createTempFile("remote-config", ".json");
        values.deleteOnExit();
        // 110300 is above the 110219 that startWithPlates marks as seen, so the start shows the
        // update dialog.
        Files.write(values.toPath(), "{\"android_version_check\": 110300}".getBytes("UTF-8"));
        System.setProperty("parkingmanijak.remoteconfig", values.getPath());
        startWithPlates("BG123AB");
        AlertDialog firstAsk = latestDialog();
        backToMain();
        // Identity, not equality: the same dialog object means no new check ran on the way back.
        assertSame(firstAsk, latestDialog());

        ParkingDatabase database = ParkingDatabase.getInstance(RuntimeEnvironment.getApplication());
        main.pause().stop();
        // 599 ms and then 1 ms pin the close to exactly 600 ms after the stop: the database is
        // still ready at 599 ms and closed at 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertTrue(database.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(database.isReady());

        main.restart().start().resume();
        idle();
        // A different dialog object proves that the restart fetched the config again, not just
        // showed the old dialog.
        assertNotSame(firstAsk, latestDialog());
    }
}
