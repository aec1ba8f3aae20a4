/*
 * Registers one file helper with the platform backup framework. FileBackupHelper resolves names
 * against the app's files directory, so the leading ../ reaches the sibling databases and
 * shared_prefs directories.
 */
package com.midatix.android.parkingmanijak;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

/**
 * Backs up the Parking Manijak database and preferences
 */

public class ParkingManijakBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        FileBackupHelper helper
                = new FileBackupHelper(this, "../databases/parkingm.db",
                "../shared_prefs/com.midatix.android.parkingmanijak_preferences.xml");
        // The key prefixes this helper's entries in the backup data set; changing it would keep
        // earlier backups from being restored here.
        addHelper("pm", helper);
    }

}
