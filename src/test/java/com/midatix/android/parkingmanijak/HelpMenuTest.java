/*
 * Checks that, with a plate saved, the help menu item is handled (menu returns true) and starts a
 * VIEW intent for the FAQ page.
 */
package com.midatix.android.parkingmanijak;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest extends UserStepsTest {

    @Test
    public void theHelpMenuOpensTheFaqPage() {
        // With slot one filled, the first-use tip and editor shown for an empty slot one do not
        // get in the way.
        ParkingManijakActivity activity = startWithPlates("BG123AB");

        assertTrue(menu(activity, R.id.menu_help));

        Intent faq = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://www.app-help.example/najcesca-pitanja", faq.getDataString());
    }
}
