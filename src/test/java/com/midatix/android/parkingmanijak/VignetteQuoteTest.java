/*
 * Drives the vignette tab of ParkingManijakActivity under Robolectric, with the plate storage,
 * spinner, wait and quote helpers it inherits from ServerAppTest. One test checks the price text
 * after the period changes and the confirmation dialog that a quote opens. One checks that the
 * country code and start date survive a pause-stop-restart-resume pass. One walks the Next button
 * through each refusal, from empty fields to a missing network and a failing server, in the order
 * the checks fire.
 */
package com.midatix.android.parkingmanijak;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VignetteQuoteTest extends ServerAppTest {

    @Test
    public void theVignetteTabShowsTheStoredPriceAndConfirmsTheServersQuote() throws Exception {
        savePlate(1, "BG123AB");
        ParkingManijakActivity main = openVignetteTab();
        TextView price = main.findViewById(R.id.price_primary_text_view);
        // The first price appears only after the tab has loaded it, so the test waits for that
        // text instead of reading it at once.
        await(() -> price.getText().toString().equals("Price: 13.00 EUR"));

        choose(main, R.id.perioadaSpinner, WEEK);
        assertEquals("Price: 16.50 EUR", price.getText().toString());
        assertEquals("Price without VAT: 12.99 EUR",
                ((TextView) main.findViewById(R.id.price_secondary_text_view)).getText().toString());

        // The dialog's amount, 17.33 EUR, differs from the 16.50 EUR shown on the tab, so its text
        // comes from the quote request and not from the displayed price.
        AlertDialog dialog = quote(main, CAR, WEEK);
        assertEquals("Confirm the vignette", shadowOf(dialog).getTitle().toString());
        LocalDate today = LocalDate.now();
        assertEquals("License plate: BG123AB\nVehicle: Car (D1)\nValid from: " + today + "\nValid until: "
                + today.plusDays(9) + " 23:59:59\nAmount: 17.33 EUR", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theChosenStartDateAndPlateCodeStayWhenTheUserComesBackFromAnotherScreen() {
        savePlate(1, "BG123AB");
        ActivityController<ParkingManijakActivity> app = Robolectric.buildActivity(ParkingManijakActivity.class).setup();
        ParkingManijakActivity main = app.get();
        main.findViewById(R.id.navigation_vignette).performClick();
        idle();
        choose(main, R.id.codInmatSpinner, 2);
        EditText date = main.findViewById(R.id.dataet);
        date.setText("24/12/2099");

        // The controller runs these lifecycle calls on the same activity instance rather than
        // recreating it, so the fields must survive the stop, restart and resume paths.
        app.pause().stop().restart().resume();
        idle();

        assertEquals("Hungary - H", ((Spinner) main.findViewById(R.id.codInmatSpinner)).getSelectedItem());
        assertEquals("24/12/2099", date.getText().toString());
    }

    @Test
    public void nextShowsWhyNoQuoteCanBeAsked() throws Exception {
        // Points the app at a local port where no server answers, so the final quote attempt
        // fails.
        System.setProperty("parkingmanijak.server", "http://127.0.0.1:9");
        savePlate(1, "AB");
        savePlate(2, "BG123AB");
        ParkingManijakActivity main = openVignetteTab();
        View next = main.findViewById(R.id.next_button);
        next.performClick();
        assertEquals("Fill in all fields.", ShadowToast.getTextOfLatestToast());

        // Opens the plate picker and takes its second entry, so the next refusal is about the
        // country code instead of empty fields.
        main.findViewById(R.id.plate_number).findViewById(R.id.layTablica).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        choose(main, R.id.codInmatSpinner, 0);
        next.performClick();
        assertEquals("Choose the country code of the plate.", ShadowToast.getTextOfLatestToast());

        choose(main, R.id.codInmatSpinner, 1);
        choose(main, R.id.vehicle_type_spinner, 0);
        next.performClick();
        assertEquals("Choose the vehicle category.", ShadowToast.getTextOfLatestToast());

        // The motorcycle has no yearly vignette: its period list has no year, a chosen year goes back to one day.
        Spinner period = main.findViewById(R.id.perioadaSpinner);
        choose(main, R.id.perioadaSpinner, YEAR);
        choose(main, R.id.vehicle_type_spinner, 1);
        assertEquals(3, period.getCount());
        assertEquals("1 day", period.getSelectedItem());

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the app report no connection; the connected Wi-Fi
        // network set below lets the request go out and fail at the server instead.
        shadowOf(network).setActiveNetworkInfo(null);
        next.performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AlertDialog dialog = quote(main, CAR, WEEK);
        assertEquals("The vignette service is unavailable. Try again later.", shadowOf(dialog).getMessage().toString());
        // After the failed quote the Next button is enabled again, so the user can retry.
        assertTrue(next.isEnabled());
    }
}
