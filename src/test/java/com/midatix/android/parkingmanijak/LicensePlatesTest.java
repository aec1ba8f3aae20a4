/*
 * Walks through the license plate screens as a user would: the main screen's plate frame, the
 * plate editor LicensePlateEdit, the ten-slot LicensePlatesActivity and the plate choice dialog.
 * The slot number passes between screens as the "SlotNo" extra, and results are read back from
 * ParkingDatabase and preferences. Plates appear as raw text on the frame but formatted, with a
 * space and a middle dot, in lists, summaries and toasts.
 */
package com.midatix.android.parkingmanijak;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicensePlatesTest extends UserStepsTest {

    @Test
    public void withSlotOneEmptyTheEditorOpensWithATipAndTheSavedPlateShowsOnTheMainScreen() {
        ParkingManijakActivity activity = startWithPlates();
        // When slot one is empty, the main screen opens with the first-use tip dialog.
        assertEquals(activity.getString(R.string.init_tip), shadowOf(latestDialog()).getMessage());

        LicensePlateFrame plate = activity.findViewById(R.id.licensePlate);
        // Tapping the empty plate shows a toast and starts the editor for slot 1.
        plate.findViewById(R.id.layTablica).performClick();
        assertEquals("Enter your license plate first.", ShadowToast.getTextOfLatestToast());
        Intent edit = nextStarted(activity);
        assertEquals(1, edit.getIntExtra("SlotNo", 0));

        ActivityController<LicensePlateEdit> editor = Robolectric.buildActivity(LicensePlateEdit.class, edit).setup();
        EditText text = editor.get().findViewById(R.id.edtOznaka);
        // The editor upper-cases typed text, and the Š key inserts its letter at the cursor, so
        // "bg123", then Š, then "a" gives BG123ŠA.
        text.append("bg123");
        editor.get().findViewById(R.id.btnKeyŠ).performClick();
        text.append("a");
        assertEquals("BG123ŠA", text.getText().toString());
        // The editor is taken through to destroy, as a finished screen would be; after backToMain
        // the frame shows the saved plate as raw text.
        editor.pause().stop().destroy();

        backToMain();
        assertEquals("BG123ŠA", plate.getText());
        plate.findViewById(R.id.layTablica).performClick();
        // With only one saved plate there is nothing to choose, so a tap gives only a toast.
        assertEquals("No other license plates are saved. Add them in License plates.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingThePlateOffersTheSavedPlatesAndTheChoiceBecomesSelected() {
        ParkingManijakActivity activity = startWithPlates("BG123AB", "NS4567CD");
        LicensePlateFrame plate = activity.findViewById(R.id.licensePlate);

        plate.findViewById(R.id.layTablica).performClick();
        AlertDialog choice = latestDialog();
        // Item 1 is the second saved plate, shown formatted. Choosing it stores 2 as
        // IzabranaRegistracija, so stored slot numbers start at 1.
        assertEquals("NS 4567·CD", choice.getListView().getAdapter().getItem(1).toString());
        shadowOf(choice).clickOnItem(1);
        idle();

        assertEquals("Active license plate: NS 4567·CD", ShadowToast.getTextOfLatestToast());
        assertEquals("NS4567CD", plate.getText());
        assertEquals(2, prefs().getInt("IzabranaRegistracija", 0));
    }

    @Test
    public void theTenSlotScreenListsTheSavedPlatesAndOpensTheEditorForASlot() {
        ParkingManijakActivity activity = startWithPlates("BG123AB");

        assertTrue(menu(activity, R.id.menu_setuplp));
        LicensePlatesActivity slots = Robolectric.buildActivity(LicensePlatesActivity.class, nextStarted(activity)).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) slots.getSupportFragmentManager().findFragmentById(R.id.preferencesLicensePlatesFragment);
        // Preference keys are Registracija_ followed by the slot number. A filled slot's summary
        // is the formatted plate; an empty slot's summary is a prompt.
        assertEquals("BG 123·AB", list.findPreference("Registracija_1").getSummary().toString());
        Preference slot4 = list.findPreference("Registracija_4");
        assertEquals("Empty. Tap to add a license plate.", slot4.getSummary().toString());

        slot4.performClick();
        assertEquals(4, nextStarted(slots).getIntExtra("SlotNo", 0));
    }

    @Test
    public void theEditorShowsHelpAndDeletesThePlateOfItsSlot() {
        startWithPlates("BG123AB", "NS4567CD");
        // The intent carries only the slot number, and the editor loads that slot's plate from the
        // database.
        Intent edit = new Intent().putExtra("SlotNo", 2);
        ActivityController<LicensePlateEdit> editor = Robolectric.buildActivity(LicensePlateEdit.class, edit).setup();
        assertEquals("NS4567CD", ((EditText) editor.get().findViewById(R.id.edtOznaka)).getText().toString());

        editor.get().findViewById(R.id.btnHelp).performClick();
        assertEquals(editor.get().getString(R.string.license_plate_edit_help_text), shadowOf(latestDialog()).getMessage());

        // Delete finishes the editor; the row count is read after pause, by which time slot 2 must
        // have no vehicle left.
        assertTrue(menu(editor.get(), R.id.menu_delete));
        assertTrue(editor.get().isFinishing());
        editor.pause();
        assertEquals(0, ParkingDatabase.getInstance(editor.get()).getVehicle(2).getCount());
    }
}
