/*
 * Resolves the currently selected vehicle plate and its type, and gathers all saved plates so the
 * user can pick another. The preference "IzabranaRegistracija" holds a slot number that is looked
 * up through ParkingDatabase. getSelectedPlate and getSelectedPlateType repeat the same steps: an
 * unset value becomes slot 1 and is saved, and a slot that does not resolve to one row is reset to
 * 1 and slot 1 is read instead. pickOtherPlate requires slot 1 to exist and at least two vehicles
 * before passing the list to its callback.
 */
package com.midatix.android.parkingmanijak.logging;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Toast;

import com.midatix.android.parkingmanijak.LicensePlateEdit;
import com.midatix.android.parkingmanijak.LicensePlateFrame;
import com.midatix.android.parkingmanijak.ParkingDatabase;
import com.midatix.android.parkingmanijak.ParkingManijakApp;
import com.midatix.android.parkingmanijak.R;

public class PlateSelector {

    /**
     * Holds the caller's preferences. Writes go through apply, so they are saved asynchronously.
     */
    private SharedPreferences sharedPreferences;

    public PlateSelector(SharedPreferences sharedPreferences)
    {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Tells the Android backup service that app data changed so it schedules a backup.
     */
    public static void notifyBackupChanged(final Activity activity) {
        // Data has changed
        BackupManager backupManager = new BackupManager(activity);
        backupManager.dataChanged();
    }

    public String getSelectedPlate() {
        // -1 marks that no plate has ever been selected.
        int selectedIdx = sharedPreferences.getInt("IzabranaRegistracija", -1);
        if (selectedIdx == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            selectedIdx = 1;
            editor.putInt("IzabranaRegistracija", selectedIdx);
            editor.apply();
        }

        Cursor csr = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(selectedIdx);
        String selectedPlate = "";
        // Anything other than exactly one row, either none or several, takes the reset path.
        if (csr.getCount() == 1) {
            selectedPlate = csr.getString(csr.getColumnIndex("oznaka"));
        } else {
            /* Preferences references wrong plate - reset selected plate, to be sure */
            SharedPreferences.Editor editor = sharedPreferences.edit();
            selectedIdx = 1;
            editor.putInt("IzabranaRegistracija", selectedIdx);
            editor.apply();
            // If slot 1 also has no single row, the method returns the empty string.
            Cursor fallbackCsr = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
            if (fallbackCsr.getCount() == 1)
                selectedPlate = fallbackCsr.getString(fallbackCsr.getColumnIndex("oznaka"));
            fallbackCsr.close();
        }
        csr.close();
        return selectedPlate;
    }

    public int getSelectedPlateType() {
        int selectedIdx = sharedPreferences.getInt("IzabranaRegistracija", -1);
        if (selectedIdx == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            selectedIdx = 1;
            editor.putInt("IzabranaRegistracija", selectedIdx);
            editor.apply();
        }

        Cursor csr = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(selectedIdx);

        // 2 is the type returned when neither the stored slot nor slot 1 resolves to one vehicle.
        int selectedType = 2;
        if (csr.getCount() == 1) {
            selectedType = csr.getInt(csr.getColumnIndex("tip"));
        } else {
            /* Preferences references wrong plate - reset selected plate, to be sure */
            SharedPreferences.Editor editor = sharedPreferences.edit();
            selectedIdx = 1;
            editor.putInt("IzabranaRegistracija", selectedIdx);
            editor.apply();
            Cursor fallbackCsr = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
            if (fallbackCsr.getCount() == 1)
                selectedType = fallbackCsr.getInt(fallbackCsr.getColumnIndex("tip"));
            fallbackCsr.close();
        }
        csr.close();
        return selectedType;
    }

    public interface PlateListCallback {
        void onPlatesLoaded(CharSequence[] plates, Integer[] slots);
    }

    public void pickOtherPlate(final Activity activity, PlateListCallback callback) {
        /* Make sure the first plate is configured */
        Cursor csr = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(1);
        int cnt = csr.getCount();
        csr.close();
        // When slot 1 is missing, the method shows a toast, opens the editor at the stored slot
        // (or 1 if none is set), notifies backup and returns without calling the callback.
        if (cnt != 1) {
            Toast.makeText(activity, activity.getString(R.string.error_tip_license_plate_missing), Toast.LENGTH_LONG).show();

            int currentSlot = sharedPreferences.getInt("IzabranaRegistracija", -1);
            if (currentSlot == -1)
                currentSlot = 1;

            Intent editIntent = new Intent(activity, LicensePlateEdit.class);
            editIntent.putExtra("SlotNo", currentSlot);
            activity.startActivity(editIntent);
            notifyBackupChanged(activity);
            return;
        }

        /* Fetch the list of all plates */
        csr = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicles();
        int numPlates = csr.getCount();
        // With fewer than two vehicles there is nothing to switch to, so the callback is not
        // called.
        if (numPlates < 2) {
            csr.close();
            Toast.makeText(activity, activity.getString(R.string.error_tip_no_other_license_plates), Toast.LENGTH_LONG).show();
            return;
        }

        // The two arrays are parallel: licensePlates[i] is the display label for the vehicle
        // stored in slots[i].
        final CharSequence[] licensePlates = new CharSequence[numPlates];
        final Integer[] slots = new Integer[numPlates];
        int i = 0, vehicleType;
        String plateNumber;
        // The do-while may read the first row without a check because numPlates is at least 2
        // here.
        csr.moveToFirst();
        do {
            plateNumber = csr.getString(csr.getColumnIndex("oznaka"));
            vehicleType = csr.getInt(csr.getColumnIndex("tip"));
            licensePlates[i] = LicensePlateFrame.formatText(plateNumber, vehicleType);
            slots[i] = csr.getInt(csr.getColumnIndex("slot"));
            ++i;
        } while (csr.moveToNext());
        csr.close();

        // The callback runs directly on the calling thread, after the cursor has been closed.
        callback.onPlatesLoaded(licensePlates, slots);
    }
}
