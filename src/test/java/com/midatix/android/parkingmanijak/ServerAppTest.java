/*
 * Runs the app against a local HTTP test server that is started fresh for every test. Its base
 * address is published through the "parkingmanijak.server" system property before any screen is
 * built. The helpers chain into a whole vignette purchase: savePlate, openVignetteTab, quote,
 * confirm and pay, then payOnThePage or awaitPolledStatus to reach the status screen. The app's
 * requests run on its own threads, so await alternates idling the main looper with checking a
 * condition. Teardown stops the server and clears the payment fragments' static instances, so that
 * one test's form cannot reach the next.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.midatix.android.parkingmanijak.ui.payments.IndividualPaymentFragment;
import com.midatix.android.parkingmanijak.ui.payments.LegalPaymentFragment;
import com.midatix.android.parkingmanijak.ui.payments.PaymentProcessorActivity;
import com.midatix.android.parkingmanijak.ui.payments.PersonalDataActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the server stand-in, started on a free port before
 * the app's screens are built. Spinners report a selection after layout, as on a device.
 */
public abstract class ServerAppTest extends AppTest {
    /**
     * Spinner positions for choose: CAR on vehicle_type_spinner, WEEK and YEAR on perioadaSpinner.
     * In the tests below, WEEK leads to card selection and YEAR goes straight to the payment page.
     */
    protected static final int CAR = 2, WEEK = 1, YEAR = 3;
    /**
     * The order in which pay fills the individual form. The values in payAsIndividual line up one
     * to one with these ids, and the region is left empty.
     */
    protected static final int[] INDIVIDUAL_FIELDS = {R.id.first_name_input, R.id.last_name_input,
            R.id.address_input, R.id.city_input, R.id.region_input, R.id.country_input, R.id.email_input,
            R.id.phone_input};

    protected StandInServer server;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws IOException {
        server = new StandInServer();
        // Port 0 lets the system pick a free port. The string start returns becomes the property
        // the app reads, so each test's requests reach only its own server.
        System.setProperty("parkingmanijak.server", server.start(0));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        // Points the property away from the stopped server, so a later test that never starts one
        // cannot reach this instance.
        System.setProperty("parkingmanijak.server", "http://127.0.0.1:9");
        // peekInstance is static and outlives the activity. Clearing it stops a form from one test
        // being reused by the next test's payment screen.
        if (IndividualPaymentFragment.peekInstance() != null) {
            IndividualPaymentFragment.peekInstance().clearInstance();
        }
        if (LegalPaymentFragment.peekInstance() != null) {
            LegalPaymentFragment.peekInstance().clearInstance();
        }
    }

    /** Idles the main looper until work on the app's HTTP threads makes the condition true. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s. The condition is checked after each idle and before the deadline
        // assert, so a condition that turns true on the last pass still passes; otherwise the
        // assert fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // A short sleep gives the app's HTTP threads time to finish before the next idle and
            // check.
            Thread.sleep(20);
        }
    }

    /**
     * Saves a plate before the app starts. The day's data update counts as done, so that it does not
     * write to the database while the tab switch closes and reopens it.
     */
    protected static void savePlate(int slot, String plate) {
        // The timestamp must be written before the vehicle is saved, because the app reads it when
        // it decides whether to run the daily update.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("update_complete_timestamp", System.currentTimeMillis()).commit();
        ParkingDatabase.getInstance(RuntimeEnvironment.getApplication()).saveVehicle(slot, plate, 2);
    }

    /** The launcher (what it starts on top, the permission request and the news, set aside), then the vignette tab. */
    protected static ParkingManijakActivity openVignetteTab() {
        ParkingManijakActivity activity = startMainActivity();
        // Each call pops one started intent, so this loop drains everything the launch started and
        // idles between reads.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            idle();
        }
        activity.findViewById(R.id.navigation_vignette).performClick();
        idle();
        return activity;
    }

    protected static void choose(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Chooses category and period, taps "next" and returns the dialog that answers. */
    protected static AlertDialog quote(Activity activity, int category, int period) throws InterruptedException {
        choose(activity, R.id.vehicle_type_spinner, category);
        choose(activity, R.id.perioadaSpinner, period);
        // await compares by identity, so a dialog left over from an earlier step does not count as
        // the answer. Only a new dialog, built after the server replies, ends the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.next_button).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Confirms the quote and returns the personal data screen it opens. */
    protected static Activity confirm(Activity activity, AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button only queues an intent. Building it with setup turns it into a live
        // PersonalDataActivity that the test can fill in.
        return Robolectric.buildActivity(PersonalDataActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    /** Fills the form's fields in order, taps "pay" and returns what that starts (null if nothing). */
    protected static Intent pay(Activity personalData, int[] fields, String... values) {
        // values must hold at least fields.length entries, or the loop throws
        // ArrayIndexOutOfBoundsException; any extra values are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) personalData.findViewById(fields[i])).setText(values[i]);
        }
        personalData.findViewById(R.id.pay_btn).performClick();
        idle();
        // If the form fails validation nothing is started, so this returns null, which the
        // validation tests assert.
        return shadowOf(personalData).getNextStartedActivity();
    }

    protected static Intent payAsIndividual(Activity personalData) {
        return pay(personalData, INDIVIDUAL_FIELDS, "Ana", "Petrović", "Bulevar 1", "Beograd", "",
                "Srbija", "ana@example.com", "0641234567");
    }

    /** A car vignette for BG123AB quoted, confirmed and paid by an individual: the payment screen's intent. */
    protected static Intent orderVignette(int period) throws InterruptedException {
        savePlate(1, "BG123AB");
        ParkingManijakActivity main = openVignetteTab();
        // Quote, confirm and pay run in the order the user takes them; each step needs the screen
        // the one before it opened.
        return payAsIndividual(confirm(main, quote(main, CAR, period)));
    }

    /**
     * Plays the WebView's part: posts the activity's form to the payment page, hands the page it
     * leads to to the activity's WebViewClient, and returns the status screen the polling opens.
     */
    protected static Intent payOnThePage(Intent page) throws Exception {
        Activity activity = Robolectric.buildActivity(PaymentProcessorActivity.class, page).setup().get();
        // Redirects are turned off so the redirect's Location header can be read, not followed.
        // That header is the page the activity's client would see after posting.
        HttpURLConnection form = (HttpURLConnection) new URL(page.getStringExtra("payment_url")).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        // The body is written first, because getHeaderField sends the request and reads the
        // response.
        form.getOutputStream().write(page.getStringExtra("payment_data").getBytes(StandardCharsets.UTF_8));
        WebView web = activity.findViewById(R.id.payment_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, form.getHeaderField("Location"));
        return awaitPolledStatus(activity);
    }

    /** Lets the payment poller's 2 s steps pass until the activity starts the status screen. */
    protected static Intent awaitPolledStatus(Activity activity) throws InterruptedException {
        // Each pass moves the main looper clock on by 2 s, so one delayed poll can run.
        // peekNextStartedActivity leaves the intent queued, and the getNextStartedActivity call
        // below then takes it.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
