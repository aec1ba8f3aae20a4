/*
 * Exercises the SMS zone definitions through the main screen's zone list and the SMS_Definicija
 * screen, with helpers inherited from UserStepsTest for preferences, menus, dialogs and started
 * intents. Robolectric only records the intent the main activity starts, so each definition screen
 * is built by hand from that intent. Going back to the main list goes through backToMain before
 * its adapter is read. Four built-in definitions for Beograd fill positions 0 to 3, so a new one
 * lands at position 4, and the list drops back to four entries once it is deleted.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZoneDefinitionsTest extends UserStepsTest {

    @Test
    public void ownDefinitionsAreAddedEditedAndDeleted() {
        prefs().edit().putBoolean("KorisnickeDefinicijeZona", true).commit();
        ParkingManijakActivity activity = startWithPlates("BG123AB");
        ListView zones = activity.findViewById(R.id.lsvZone);

        assertTrue(menu(activity, R.id.menu_add));
        SMS_Definicija add = definitionScreen(activity);
        ((EditText) add.findViewById(R.id.edtNaziv)).setText("Garage");
        ((EditText) add.findViewById(R.id.edtBroj)).setText("9999");
        add.findViewById(R.id.btnIzaberiGrad).performClick();
        // The first city in the picker is Beograd, as the edit screen shows later.
        shadowOf(latestDialog()).clickOnItem(0);
        add.findViewById(R.id.btnSnimanje).performClick();
        assertEquals("New zone definition Garage saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals("9999", zone(activity, 4).getNumber());

        // Item 3 of the context menu for row 4 opens the edit screen for that definition; on a
        // built-in row the same item only shows a toast.
        contextMenu(zones, 4, 3);
        SMS_Definicija edit = definitionScreen(activity);
        assertEquals("Beograd", ((EditText) edit.findViewById(R.id.edtGrad)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtNaziv)).setText("Garage 2");
        edit.findViewById(R.id.btnSnimanje).performClick();
        assertEquals("Zone definition Garage 2 saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Garage 2", zone(activity, 4).getLabel());

        contextMenu(zones, 4, 3);
        definitionScreen(activity).findViewById(R.id.btnBrisanje).performClick();
        assertEquals("Zone definition Garage 2 deleted.", ShadowToast.getTextOfLatestToast());
        backToMain();
        assertEquals(4, zones.getAdapter().getCount());
    }

    @Test
    public void aDefinitionWithAnEmptyRequiredFieldIsNotSaved() {
        // ActionType 0 opens the screen for a new definition; 1, together with an ID extra, opens
        // an existing one.
        SMS_Definicija add = Robolectric.buildActivity(SMS_Definicija.class, new Intent().putExtra("ActionType", 0)).setup().get();
        ((EditText) add.findViewById(R.id.edtNaziv)).setText("Garage");
        ((EditText) add.findViewById(R.id.edtGrad)).setText("Beograd");

        add.findViewById(R.id.btnSnimanje).performClick();

        assertEquals("Number, name and place are required.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Beograd still has only its four built-in definitions, so nothing was written.
        assertEquals(4, ParkingDatabase.getInstance(add).getSmsDefinitionsForCity("Beograd", true).getCount());
    }

    @Test
    public void theEditScreenShowsTheDefinitionsIconAtTheSizeOfTheOthers() {
        long id = ParkingDatabase.getInstance(RuntimeEnvironment.getApplication())
                .insertSmsDefinition("Garage", "", "9999", "zona_gen_zelena", "Beograd");
        SMS_Definicija edit = Robolectric.buildActivity(SMS_Definicija.class,
                new Intent().putExtra("ActionType", 1).putExtra("ID", id)).setup().get();
        Gallery icons = edit.findViewById(R.id.galIkona);

        assertEquals("zona_gen_zelena", icons.getSelectedItem());
        // The expected size is 100 dp in pixels, for example 150 px at a density of 1.5.
        int size = Math.round(100 * edit.getResources().getDisplayMetrics().density);
        assertEquals(size, icons.getSelectedView().getLayoutParams().width);
        assertEquals(size, icons.getSelectedView().getLayoutParams().height);
    }

    @Test
    public void aBuiltInDefinitionIsReadOnly() {
        prefs().edit().putBoolean("KorisnickeDefinicijeZona", true).commit();
        ParkingManijakActivity activity = startWithPlates("BG123AB");

        contextMenu(activity.findViewById(R.id.lsvZone), 0, 3);

        assertEquals("Built-in zone definitions can't be edited.", ShadowToast.getTextOfLatestToast());
        // No intent was started, so the refusal happens before any edit screen could open.
        assertNull(nextStarted(activity));
    }

    /** Opens the definition screen the main screen started; the main screen resumes when it closes. */
    private static SMS_Definicija definitionScreen(ParkingManijakActivity activity) {
        return Robolectric.buildActivity(SMS_Definicija.class, nextStarted(activity)).setup().get();
    }

    private static TicketRecord zone(ParkingManijakActivity activity, int position) {
        // The list is read only after returning to the main screen, so the edits made on the
        // definition screen have reached the adapter.
        backToMain();
        return (TicketRecord) ((ListView) activity.findViewById(R.id.lsvZone)).getAdapter().getItem(position);
    }
}
