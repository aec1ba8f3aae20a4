/*
 * Settings fragment built from R.xml.preferences_general in onCreate. Each preference found by key
 * gets a click or change listener, and keys not in the XML are skipped; click handlers open the
 * plate editor or list, info, version history, an email chooser, the store page, system location
 * settings or the privacy page. Summaries for the three plate slots and the about entry are
 * refreshed in onCreate and again in onResume, so edits made in launched activities show on
 * return. Changing the language ends the process shortly after the change is accepted.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.midatix.android.parkingmanijak.network.EventDispatcher;

public class PreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Used only to post the delayed process exit after a language change.
     */
    private final Handler handler = new Handler();

    /**
     * Returning false from a click listener reports the click as not handled by the listener.
     */
    private boolean onPlate1Click(Preference pref) {
        openPlateEditor(1);
        return false;
    }

    private boolean onPlate2Click(Preference pref) {
        openPlateEditor(2);
        return false;
    }

    /**
     * Returning true accepts the new value so the preference stores it; the exit runs 350 ms
     * later, after this listener has returned.
     */
    private boolean onLanguageChange(Preference pref, Object newValue) {
        handler.postDelayed(() -> System.exit(1), 350);
        return true;
    }

    private boolean onPlate3Click(Preference pref) {
        openPlateEditor(3);
        return false;
    }

    private boolean onPlateOtherClick(Preference pref) {
        openLicensePlates();
        return false;
    }

    private boolean onAboutClick(Preference pref) {
        Intent intent = new Intent(getContext(), Info.class);
        startActivity(intent);

        return false;
    }

    private boolean onHistoryClick(Preference pref) {
        // Passing 0 as the last seen version makes the text cover every version up to the current
        // one, unlike the main activity, which passes the stored version.
        String newsHtml = VersionNews.getNewsHtml(getContext(), 0, VersionNews.getVersionCode(getContext()));
        Intent i = new Intent(getContext(), News.class);
        i.putExtra("text_title", VersionNews.getTitle(getContext(), false));
        i.putExtra("text_1", VersionNews.getIntro(getContext(), false));
        i.putExtra("text_2", newsHtml);

        startActivity(i);

        return false;
    }

    private boolean onContactClick(Preference pref) {
        PackageManager manager = getActivity().getPackageManager();
        String appVersion = "";
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // Stays empty when the package lookup fails, leaving only the prefix in the subject.
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-help.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Parking Manijak aplikacija - v" + appVersion);

        // The chooser lists the apps that can handle the send intent.
        startActivity(Intent.createChooser(emailIntent, "Send Email..."));

        return false;
    }

    private boolean onMarketClick(Preference pref) {
        // Exceptions, such as no app handling the link, are swallowed, so the tap then does
        // nothing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.midatix.android.parkingmanijak")));
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    private boolean onLocationSettingsClick(Preference pref) {
        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    private boolean onPrivacyClick(Preference pref) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-help.example/privatnost")));
        } catch (Exception e) { }

        return false;
   }

    private Preference plate1Pref;
    private Preference plate2Pref;
    private Preference plate3Pref;
    private Preference plateOtherPref;
    private Preference aboutPref;
    private Preference historyPref;
    private Preference contactPref;
    private Preference marketPref;
    private Preference locationSettingsPref;
    private Preference privacyPref;
    private Preference languagePref;

    /**
     * Reads vehicle slots 1 to 3; a slot counts as filled only when getVehicle returns exactly one
     * row, whose oznaka and tip columns give the text and type passed to
     * LicensePlateFrame.formatText. Slots 2, 3 and the other-plates entry are enabled only once
     * slot 1 holds a registration.
     */
    private void updatePreferenceSummaries() {
        // Dynamic license plate summaries
        if (plate1Pref != null && plate2Pref != null && plate3Pref != null && plateOtherPref != null) {
            ParkingDatabase pdb = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext());

            Cursor cur = pdb.getVehicle(1);
            String registration = "";
            int registrationType = 0;
            if (cur.getCount() == 1) {
                registration = cur.getString(cur.getColumnIndex("oznaka"));
                registrationType = cur.getInt(cur.getColumnIndex("tip"));
            }

            Cursor cur2 = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(2);
            String registration2 = "";
            int registrationType2 = 0;
            if (cur2.getCount() == 1) {
                registration2 = cur2.getString(cur2.getColumnIndex("oznaka"));
                registrationType2 = cur2.getInt(cur2.getColumnIndex("tip"));
            }

            Cursor cur3 = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getVehicle(3);
            String registration3 = "";
            int registrationType3 = 0;
            if (cur3.getCount() == 1) {
                registration3 = cur3.getString(cur3.getColumnIndex("oznaka"));
                registrationType3 = cur3.getInt(cur3.getColumnIndex("tip"));
            }

            cur.close();
            cur2.close();
            cur3.close();

            // For example, with slot 1 empty and slot 2 stored, slot 2 is disabled but still shows
            // its formatted plate as summary.
            plate2Pref.setEnabled(registration.length() != 0);
            plate3Pref.setEnabled(registration.length() != 0);
            plateOtherPref.setEnabled(registration.length() != 0);

            if (registration.length() == 0) {
                plate1Pref.setSummary(R.string.preferences_lp_1_summary);
            } else {
                plate1Pref.setSummary(LicensePlateFrame.formatText(registration, registrationType));
            }

            if (registration2.length() == 0) {
                plate2Pref.setSummary(R.string.preferences_lp_2_summary);
            } else {
                plate2Pref.setSummary(LicensePlateFrame.formatText(registration2, registrationType2));
            }

            if (registration3.length() == 0) {
                plate3Pref.setSummary(R.string.preferences_lp_3_summary);
            } else {
                plate3Pref.setSummary(LicensePlateFrame.formatText(registration3, registrationType3));
            }
        }

        if (aboutPref != null) {
            PackageManager manager = getActivity().getPackageManager();
            String appVersion = "";
            try {
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
            // The version name is empty when the lookup fails, giving a summary with nothing after
            // the dash.
            aboutPref.setSummary("Parking Manijak - " + appVersion);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        updatePreferenceSummaries();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Dispatches the event each time the fragment starts, including on return from the screens
        // it opens.
        EventDispatcher.getInstance().dispatchEvent("preferences_activity",null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findPreference lookups below depend on R.xml.preferences_general having been passed
        // to addPreferencesFromResource first.
        addPreferencesFromResource(R.xml.preferences_general);

        // findPreference returns null for a key missing from the XML, and such a preference gets
        // no listener.
        plate1Pref = findPreference("Registracija");
        if (plate1Pref != null)
            plate1Pref.setOnPreferenceClickListener((pref) -> this.onPlate1Click(pref));

        plate2Pref = findPreference("Registracija2");
        if (plate2Pref != null)
            plate2Pref.setOnPreferenceClickListener((pref) -> this.onPlate2Click(pref));

        plate3Pref = findPreference("Registracija3");
        if (plate3Pref != null)
            plate3Pref.setOnPreferenceClickListener((pref) -> this.onPlate3Click(pref));

        plateOtherPref = findPreference("Registracija_drugo");
        if (plateOtherPref != null)
            plateOtherPref.setOnPreferenceClickListener((pref) -> this.onPlateOtherClick(pref));

        aboutPref = findPreference("OProgramu");
        if (aboutPref != null){
            aboutPref.setOnPreferenceClickListener((pref) -> this.onAboutClick(pref));
        }

        historyPref = findPreference("History");
        if (historyPref != null){
            historyPref.setOnPreferenceClickListener((pref) -> this.onHistoryClick(pref));
        }

        contactPref = findPreference("Contact");
        if (contactPref != null){
            contactPref.setOnPreferenceClickListener((pref) -> this.onContactClick(pref));
        }

        marketPref = findPreference("Market");
        if (marketPref != null){
            marketPref.setOnPreferenceClickListener((pref) -> this.onMarketClick(pref));
        }

        locationSettingsPref = findPreference("PodesavanjeLokacijeSistemska");
        if (locationSettingsPref != null){
            locationSettingsPref.setOnPreferenceClickListener((pref) -> this.onLocationSettingsClick(pref));
        }

        privacyPref = findPreference("Privacy");
        if (privacyPref != null){
            privacyPref.setOnPreferenceClickListener((pref) -> this.onPrivacyClick(pref));
        }

        languagePref = findPreference("Language");
        if (languagePref != null){
            languagePref.setOnPreferenceChangeListener((pref, newValue) -> this.onLanguageChange(pref, newValue));
        }

        // onResume calls this again, so a summary changed in an editor is current when the screen
        // returns.
        updatePreferenceSummaries();

    }

    protected void openLicensePlates() {
        Intent i = new Intent(getContext(), LicensePlatesActivity.class);
        startActivity(i);
    }

    /**
     * The slot number, 1 to 3 from the plate click handlers, goes to LicensePlateEdit as the
     * SlotNo extra.
     */
    protected void openPlateEditor(int slot){
        Intent i = new Intent(getContext(), LicensePlateEdit.class);
        i.putExtra("SlotNo",slot);
        startActivity(i);
    }

}
