/*
 * Checks that editing user data marks it as changed for Android backup, and that the app's backup
 * agent points at the real database and default preferences files. The test first confirms nothing
 * is pending. It then counts BackupManager.dataChanged calls through Robolectric's shadow: once
 * after a long click on the plate opens the plate editor, and again after the add menu item opens
 * the SMS definition screen. Finally it builds the agent class named in the application info and
 * uses reflection to read the file list of the helper registered under "pm".
 */
package com.midatix.android.parkingmanijak;

import android.app.Application;
import android.app.backup.BackupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends UserStepsTest {

    @Test
    public void editingAPlateOrADefinitionFlagsABackupOfTheDatabaseAndPreferences() throws Exception {
        prefs().edit().putBoolean("KorisnickeDefinicijeZona", true).commit();
        ParkingManijakActivity activity = startWithPlates("BG123AB");
        Application app = RuntimeEnvironment.getApplication();
        ShadowBackupManager backup = shadowOf(new BackupManager(app));
        assertFalse(backup.isDataChanged());

        activity.findViewById(R.id.layTablica).performLongClick();
        assertEquals(LicensePlateEdit.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The shadow's count is cumulative, so each step must add exactly one call: 1 after the
        // plate editor starts, 2 after the definition editor starts.
        assertEquals(1, backup.getDataChangedCount());
        menu(activity, R.id.menu_add);
        assertEquals(SMS_Definicija.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(2, backup.getDataChangedCount());

        String agentName = app.getApplicationInfo().backupAgentName;
        ParkingManijakBackupAgent agent = Robolectric.buildBackupAgent(Class.forName(agentName).asSubclass(ParkingManijakBackupAgent.class)).create().get();
        // Private fields are read by name through reflection, so renaming either field fails here
        // rather than in the assertions below.
        Map<String, Object> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("pm"), "mFiles");
        // The helper's names are resolved against getFilesDir() and made canonical, so relative
        // segments and links compare equal to the real paths. Index 0 must be the database and
        // index 1 the preferences file.
        File database = new File(agent.getFilesDir(), files[0]).getCanonicalFile();
        File preferences = new File(agent.getFilesDir(), files[1]).getCanonicalFile();
        assertEquals(app.getDatabasePath("parkingm.db").getCanonicalFile(), database);
        // exists() shows that the earlier steps really wrote both files, so a backup of these
        // paths has something to copy.
        assertTrue(database.exists());
        assertEquals(new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml").getCanonicalFile(), preferences);
        assertTrue(preferences.exists());
    }
}
