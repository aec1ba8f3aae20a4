/*
 * Checks SMS sending from the main screen's zone list. A tap or a context menu item asks for
 * confirmation with the zone number and the plate, and the positive button starts ACTION_SENDTO
 * with the plate in "sms_body". Two preferences change the result: the send method, which decides
 * whether EXTRA_TEXT is added, and the special-letters setting, which decides whether letters such
 * as Š are folded.
 */
package com.midatix.android.parkingmanijak;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsPaymentTest extends UserStepsTest {

    @Test
    public void tappingAZoneAndSendingOpensTheSmsAppWithThePlate() {
        ParkingManijakActivity activity = startWithPlates("BG123ŠA");

        tapRow(activity.findViewById(R.id.lsvZone), 1);
        AlertDialog confirm = latestDialog();
        // With default settings, the special letter stays as it was saved, both in the message and
        // in the body.
        assertEquals("Send an SMS to 9112 with license plate BG123ŠA?", shadowOf(confirm).getMessage());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:9112", sms.getDataString());
        assertEquals("BG123ŠA", sms.getStringExtra("sms_body"));
        // The default method sends the plate only in "sms_body".
        assertFalse(sms.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendMethodS2AddsTheTextExtraAndSpecialLettersAreFoldedWhenTheSettingIsOff() {
        // "S2" also adds the plate as EXTRA_TEXT. Turning SlanjeSpecZnakova off folds Š to S, so
        // "BG123ŠA" is sent as "BG123SA".
        prefs().edit().putString("NacinSlanjaN2019", "S2").putBoolean("SlanjeSpecZnakova", false).commit();
        ParkingManijakActivity activity = startWithPlates("BG123ŠA");

        tapRow(activity.findViewById(R.id.lsvZone), 0);
        AlertDialog confirm = latestDialog();
        assertEquals("Send an SMS to 9111 with license plate BG123SA?", shadowOf(confirm).getMessage());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        Intent sms = nextStarted(activity);
        assertEquals("sms:9111", sms.getDataString());
        assertEquals("BG123SA", sms.getStringExtra("sms_body"));
        assertEquals("BG123SA", sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelSendsNothingAndTheContextMenuSendsWithS1ForAnUnknownMethod() {
        // "N1" is not a method the app knows, so the send below must behave as the default: no
        // EXTRA_TEXT.
        prefs().edit().putString("NacinSlanjaN2019", "N1").commit();
        ParkingManijakActivity activity = startWithPlates("BG123AB");
        ListView zones = activity.findViewById(R.id.lsvZone);

        tapRow(zones, 3);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the dialog without starting anything.
        assertNull(nextStarted(activity));

        // Item 0 of row 3's context menu leads to the same confirmation as a tap, and row 3 sends
        // to 9119.
        contextMenu(zones, 3, 0);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent sms = nextStarted(activity);
        assertEquals("sms:9119", sms.getDataString());
        assertFalse(sms.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoPlateSavedATipIsShownAndNothingIsSent() {
        ParkingManijakActivity activity = startWithPlates();
        AlertDialog tip = latestDialog();
        // A start with no plates opens the initial tip dialog.
        assertEquals(activity.getString(R.string.init_tip), shadowOf(tip).getMessage());
        press(tip, DialogInterface.BUTTON_POSITIVE);

        tapRow(activity.findViewById(R.id.lsvZone), 0);
        assertEquals("There is no license plate to send. Enter your license plate first.", ShadowToast.getTextOfLatestToast());
        // With no plate, the tap shows only a toast: the latest dialog is still the dismissed tip,
        // and no SMS intent is queued.
        assertEquals(tip, latestDialog());
        assertNull(nextStarted(activity));
    }
}
