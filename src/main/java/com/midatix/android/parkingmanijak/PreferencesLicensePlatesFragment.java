/*
 * Shows ten license plate slots as preferences and opens an editor activity for the slot that is
 * tapped. onCreate loads the preference layout and gives each slot a click listener that carries
 * its slot number. refreshSummaries reads each slot's vehicle from ParkingDatabase and shows the
 * formatted plate as that slot's summary, or a hint text when the slot is empty. It runs in both
 * onStart and onResume, so the summaries are rebuilt when the fragment comes back from the editor.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class PreferencesLicensePlatesFragment extends PreferenceFragmentCompat
{
    /**
     * Scratch field that both loops reuse; after either loop it holds the last slot,
     * "Registracija_10".
     */
    private Preference slotPreference;

    private void refreshSummaries()
    {
        Cursor cursorVehicleItem=null;

        String licensePlateNumber;
        int carType;

        // Slots are numbered 1 to 10, and each key is built as "Registracija_" plus that number,
        // so the layout must define all ten keys or findPreference returns null.
        for(int idx=1; idx<=10; ++idx)
        {
            slotPreference=findPreference("Registracija_"+idx);
            cursorVehicleItem= ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(idx);

            if (cursorVehicleItem.getCount()==1)
            {
                licensePlateNumber = cursorVehicleItem.getString(cursorVehicleItem.getColumnIndex("oznaka"));
                carType = cursorVehicleItem.getInt(cursorVehicleItem.getColumnIndex("tip"));
            }
            else
            {
                licensePlateNumber="";
                carType=2;
            }

            // Only non-empty plates are formatted, so an empty slot never reaches formatText.
            if(licensePlateNumber.length()>0)
                licensePlateNumber= LicensePlateFrame.formatText(licensePlateNumber, carType);

            // Slot 1 gets its own hint text when empty, and slots 2 to 10 share the second hint.
            if (idx==1)
            {
                if(licensePlateNumber.length() == 0)
                    slotPreference.setSummary(R.string.preferences_lp_1_summary);
                else
                    slotPreference.setSummary(licensePlateNumber);
            }
            else
            {
                if(licensePlateNumber.length() == 0)
                    slotPreference.setSummary(R.string.preferences_lp_2_summary);
                else
                    slotPreference.setSummary(licensePlateNumber);
            }

            // The cursor is closed inside the loop, so each of the ten queries releases its cursor
            // before the next one opens.
            cursorVehicleItem.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSummaries();
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshSummaries();
    }

    /**
     * Left empty because onCreate loads the preference hierarchy itself.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
    }

    /**
     * Passes the 1-based slot number as the "SlotNo" extra for LicensePlateEdit.
     */
    protected void openSlotEditor(int slotNo)
    {
        Intent editSlotIntent=new Intent(getContext(),LicensePlateEdit.class);
        editSlotIntent.putExtra("SlotNo",slotNo);
        startActivity(editSlotIntent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout has to be added before the loop below, because findPreference can only find
        // keys that are already in the hierarchy.
        addPreferencesFromResource(R.xml.preferences_license_plates);

        for(int idx=1; idx<=10; ++idx)
        {
            // Copied into a final local so each listener keeps its own slot number and not the
            // loop variable.
            final int slotNo=idx;

            slotPreference=findPreference("Registracija_"+idx);
            slotPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    openSlotEditor(slotNo);
                    // Returning false leaves the click unhandled, so the preference's default
                    // click handling can still run after the editor is started.
                    return false;
                }
            });
        }
    }
}
