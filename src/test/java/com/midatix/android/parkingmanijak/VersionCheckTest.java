/*
 * Checks the update prompt driven by the remote "android_version_check" value against the app's
 * version code 110219, which startWithPlates marks as seen. A higher remote value shows a dialog
 * whose positive button opens the market page, and opening the settings dismisses it. An equal
 * value, or no values file at all, shows nothing.
 */
package com.midatix.android.parkingmanijak;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends UserStepsTest {

    /** Points the Remote Config stand-in at a file holding this remote minimum version. */
    private static void remoteMinimumVersion(long version) throws Exception {
        File values = File.createTempFile("remote-config", ".json");
        values.deleteOnExit();
        // The file holds a single JSON object with the minimum version; the system property tells
        // the app's remote config where to read it.
        Files.write(values.toPath(), ("{\"android_version_check\": " + version + "}").getBytes("UTF-8"));
        System.setProperty("parkingmanijak.remoteconfig", values.getPath());
    }

    @After
    public void clearRemoteConfig() {
        System.clearProperty("parkingmanijak.remoteconfig");
    }

    @Test
    public void aNewerRemoteVersionShowsTheUpdateDialog() throws Exception {
        // 110220 is one above 110219, the lowest value that shows the dialog.
        remoteMinimumVersion(110220);
        ParkingManijakActivity activity = startWithPlates("BG123AB");

        AlertDialog update = latestDialog();
        assertEquals("A newer version of Parking Manijak is available. Please update the application to keep using all its features.",
                shadowOf(update).getMessage());
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.midatix.android.parkingmanijak", nextStarted(activity).getDataString());
    }

    @Test
    public void openingSettingsClosesTheUpdateDialog() throws Exception {
        remoteMinimumVersion(110220);
        ParkingManijakActivity activity = startWithPlates("BG123AB");
        assertTrue(latestDialog().isShowing());

        menu(activity, R.id.menu_settings);

        // latestDialog is still the same update dialog, now dismissed by the settings menu item.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void theSameRemoteVersionOrAFailedFetchShowsNothing() throws Exception {
        // An equal version does not prompt: only a version above the app's does.
        remoteMinimumVersion(110219);
        startWithPlates("BG123AB");
        assertNull(latestDialog());

        // With the property cleared there is no file to read, so the fetch fails. The database is
        // released so that the second start opens it again.
        clearRemoteConfig();
        ParkingDatabase.release();
        startWithPlates("BG123AB");
        assertNull(latestDialog());
    }
}
