/*
 * Drives the preferences screen built by PreferencesActivity. It checks that every expected
 * preference key exists and how the plate slots are summarised and enabled, depending on whether
 * slot 1 holds a plate. It taps each page entry and checks the intent it starts. A changed
 * language must be saved and used by the next start for both the UI strings and the zone data.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UserStepsTest {

    @Test
    public void theSettingsScreenShowsThePlatesAndOpensItsPages() {
        ParkingManijakActivity activity = startWithPlates("BG123AB");

        assertTrue(menu(activity, R.id.menu_settings));
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, nextStarted(activity)).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preferencesFragment);
        // Every key must resolve to a preference; the key itself is the assertion message, so a
        // failure names the missing one.
        for (String key : new String[]{"Registracija", "Registracija2", "Registracija3", "Registracija_drugo", "RegSpecFont",
                "SlanjeSpecZnakova", "NacinSlanjaN2019", "KorisnickeDefinicijeZona", "AutoLokacija", "NaprednaLokacija",
                "PodesavanjeLokacijeSistemska", "Language", "OProgramu", "History", "Contact", "Market", "Privacy"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        // The summary shows the saved plate "BG123AB" in display form, split by a space and a
        // middle dot.
        assertEquals("BG 123·AB", screen.findPreference("Registracija").getSummary().toString());
        assertEquals("Empty. Tap to add a license plate.", screen.findPreference("Registracija2").getSummary().toString());
        // Slot 2 is empty but enabled because slot 1 holds a plate; the next test shows the
        // opposite case.
        assertTrue(screen.findPreference("Registracija2").isEnabled());

        screen.findPreference("Registracija2").performClick();
        // Tapping an empty slot starts an editor with the slot number in the "SlotNo" extra; 0 is
        // the default, so 2 proves the extra was set.
        assertEquals(2, nextStarted(settings).getIntExtra("SlotNo", 0));
        screen.findPreference("Registracija_drugo").performClick();
        assertEquals(LicensePlatesActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        screen.findPreference("OProgramu").performClick();
        Info info = Robolectric.buildActivity(Info.class, nextStarted(settings)).setup().get();
        // The version text must contain both the version name and the version code 110219, the
        // same code the tests store as the last news seen.
        assertTrue(((TextView) info.findViewById(R.id.txtAppVersion)).getText().toString().contains("5.2.6, VC: 110219"));
        screen.findPreference("History").performClick();
        News news = Robolectric.buildActivity(News.class, nextStarted(settings)).setup().get();
        assertEquals("Version history", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
        assertTrue(((TextView) news.findViewById(R.id.news_text_2)).getText().toString().contains("v5.2.3 - 12.11.2020."));
        screen.findPreference("Contact").performClick();
        // The contact entry starts a wrapper intent that carries the mail intent in EXTRA_INTENT,
        // as a chooser does, so the recipient is read from the inner intent.
        Intent mail = nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app-help.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findPreference("Market").performClick();
        assertEquals("market://details?id=com.midatix.android.parkingmanijak", nextStarted(settings).getDataString());
        screen.findPreference("PodesavanjeLokacijeSistemska").performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(settings).getAction());
        screen.findPreference("Privacy").performClick();
        assertEquals("http://www.app-help.example/privatnost", nextStarted(settings).getDataString());
    }

    @Test
    public void withSlotOneEmptyTheOtherSlotsAreOff() {
        // Built with no plates saved, so slot 1 is empty.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preferencesFragment);

        assertEquals("Not set. Tap to enter your license plate.", screen.findPreference("Registracija").getSummary().toString());
        assertFalse(screen.findPreference("Registracija2").isEnabled());
        // With slot 1 empty, both the second slot and the other-plates page are turned off.
        assertFalse(screen.findPreference("Registracija_drugo").isEnabled());
    }

    @Test
    public void aChangedLanguageIsSavedAndUsedWithItsDataSetOnTheNextStart() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preferencesFragment);
        ListPreference language = screen.findPreference("Language");

        // The restart that follows 350 ms later (System.exit) stays queued: this test never idles that long.
        assertTrue(language.callChangeListener("sr"));
        // callChangeListener only runs the listener, and setValue is what stores the value, so the
        // preference is checked afterwards.
        language.setValue("sr");
        assertEquals("sr", prefs().getString("Language", null));

        // Releases the database singleton so that the next start opens it again, with the data set
        // of the new language.
        ParkingDatabase.release();
        ParkingManijakActivity activity = startWithPlates();
        assertEquals("Pomoć", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_help).getTitle().toString());
        ListView zones = activity.findViewById(R.id.lsvZone);
        // Row 3 of the zone list must carry the label from the Serbian data set, not the English
        // one.
        assertEquals("Bez vremenskog ograničenja", ((TicketRecord) zones.getAdapter().getItem(3)).getLabel());
    }
}
