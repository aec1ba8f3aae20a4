/*
 * Runs vignette purchases against the local server. A yearly order goes straight to the payment
 * page, and a weekly order goes to card selection, where saved cards can be listed, deleted and
 * paid with. The server's paid flag decides success or decline, and the status screen reports the
 * result and offers the invoice only on success. The personal data form must reject incomplete
 * input on both tabs, and it must survive a recreate.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.midatix.android.parkingmanijak.ui.payments.CardSelectionActivity;
import com.midatix.android.parkingmanijak.ui.payments.PaymentProcessorActivity;
import com.midatix.android.parkingmanijak.ui.payments.PersonalDataActivity;
import com.midatix.android.parkingmanijak.ui.payments.TransactionStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VignettePaymentTest extends ServerAppTest {
    /**
     * The order in which pay fills the company form; each test's values line up with these ids,
     * and empty strings leave optional fields blank.
     */
    private static final int[] COMPANY_FIELDS = {R.id.company_name_input, R.id.cui_input, R.id.reg_com_input,
            R.id.bank_name_input, R.id.iban_input, R.id.address_input, R.id.city_input, R.id.region_input,
            R.id.country_input, R.id.email_input, R.id.phone_input};

    @Test
    public void aYearlyVignettePaidOnThePaymentPageShowsSuccessAndTheInvoice() throws Exception {
        // Without this flag the server declines, as the next test shows.
        server.setPaymentsPaid(true);
        Intent page = orderVignette(YEAR);
        // A yearly order skips card selection and opens the payment page directly.
        assertEquals(PaymentProcessorActivity.class.getName(), page.getComponent().getClassName());

        Activity status = Robolectric.buildActivity(TransactionStatusActivity.class, payOnThePage(page)).setup().get();
        assertEquals("Payment accepted", ((TextView) status.findViewById(R.id.textTranzactie)).getText().toString());
        View invoice = status.findViewById(R.id.download_invoice_button);
        assertEquals(View.VISIBLE, invoice.getVisibility());
        invoice.performClick();
        Intent view = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The invoice intent's data is a URL on the test server; reading it proves the invoice
        // text names the plate, the price and the paid state.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("HU vignette for BG123AB, 147.0 EUR, paid."));
        }
    }

    @Test
    public void aDeclinedCardOnThePaymentPageShowsTheFailure() throws Exception {
        // The paid flag keeps its default, so the same flow ends in a declined card.
        Activity status = Robolectric.buildActivity(TransactionStatusActivity.class,
                payOnThePage(orderVignette(YEAR))).setup().get();
        assertEquals("Card declined", ((TextView) status.findViewById(R.id.textTranzactie)).getText().toString());
        assertEquals(View.GONE, status.findViewById(R.id.download_invoice_button).getVisibility());
    }

    @Test
    public void aStatusThePortalCannotGiveShowsTheFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(PaymentProcessorActivity.class, orderVignette(YEAR)).setup().get();
        WebView web = activity.findViewById(R.id.payment_view);
        // Order id 999 was never created by any test, so polling gets no usable status, and the
        // activity falls back to the generic failure.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl() + "/plata/page/vigneta-ungaria4.html?orderId=999");

        Activity status = Robolectric.buildActivity(TransactionStatusActivity.class, awaitPolledStatus(activity)).setup().get();
        assertEquals("The payment failed", ((TextView) status.findViewById(R.id.textTranzactie)).getText().toString());
    }

    @Test
    public void cardSelectionListsDeletesAndPaysWithTheSelectedSavedCard() throws Exception {
        Intent cards = orderVignette(WEEK);
        assertEquals(CardSelectionActivity.class.getName(), cards.getComponent().getClassName());
        // The app stores this id in its preferences, and the server keys saved cards by it; the
        // empty default would key cards under "".
        String guid = prefs.getString("offline_guid", "");
        server.addCard(guid, "**** 1111", "12/29");
        server.addCard(guid, "**** 2222", "11/28");

        Activity other = Robolectric.buildActivity(CardSelectionActivity.class, cards).setup().get();
        View newCard = other.findViewById(R.id.new_card_button);
        // The new-card button stays disabled until the card list has loaded from the server.
        await(newCard::isEnabled);
        newCard.performClick();
        Intent page = shadowOf(other).getNextStartedActivity();
        assertEquals(PaymentProcessorActivity.class.getName(), page.getComponent().getClassName());
        // A new card reuses the order's payment data unchanged.
        assertEquals(cards.getStringExtra("payment_data"), page.getStringExtra("payment_data"));

        server.setPaymentsPaid(true);
        // A second activity built from the same intent, this time with the paid flag set, so
        // paying with a saved card succeeds.
        Activity activity = Robolectric.buildActivity(CardSelectionActivity.class, cards).setup().get();
        RecyclerView list = activity.findViewById(R.id.card_list);
        await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.delete_card_button).performClick();
        // Both counts are awaited: the adapter drops the deleted card first, and the RecyclerView
        // lays out its rows after that.
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // Deleting the first row leaves the "**** 2222" card as the only one.
        assertEquals("**** 2222", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_card_mask)).getText());

        list.getChildAt(0).performClick();
        activity.findViewById(R.id.pay_card_button).performClick();
        Activity status = Robolectric.buildActivity(TransactionStatusActivity.class, awaitPolledStatus(activity))
                .setup().get();
        assertEquals("Payment accepted", ((TextView) status.findViewById(R.id.textTranzactie)).getText().toString());
    }

    @Test
    public void personalDataShowsTheErrorsOfAnIncompleteFormOnEitherTab() throws Exception {
        savePlate(1, "BG123AB");
        ParkingManijakActivity main = openVignetteTab();
        Activity data = confirm(main, quote(main, CAR, WEEK));

        // The form is blocked, so nothing is started. An empty last name and a truncated e-mail
        // get errors, while the empty region is allowed.
        assertNull(pay(data, INDIVIDUAL_FIELDS, "Ana", "", "Bulevar 1", "Beograd", "", "Srbija", "ana@", "064"));
        assertNull(error(data, R.id.first_name_input));
        assertEquals("Required field", error(data, R.id.last_name_input));
        assertNull(error(data, R.id.region_input));
        assertEquals("Invalid e-mail address", error(data, R.id.email_input));

        ((TabLayout) data.findViewById(R.id.tab_person_type)).getTabAt(1).select();
        idle();
        // A blank value in the cui_input field blocks the company form.
        assertNull(pay(data, COMPANY_FIELDS, "Firma d.o.o.", "", "", "", "", "Bulevar 2", "Novi Sad", "", "Srbija",
                "office@firma.rs", "021555333"));
        assertEquals("Required field", error(data, R.id.cui_input));

        Intent cards = pay(data, COMPANY_FIELDS, "Firma d.o.o.", "101234567", "", "", "", "Bulevar 2", "Novi Sad",
                "", "Srbija", "office@firma.rs", "021555333");
        assertEquals(CardSelectionActivity.class.getName(), cards.getComponent().getClassName());
        // The company fields come first in the payment data, URL-encoded (space becomes "+"), and
        // tip=1 marks a company payer.
        assertTrue(cards.getStringExtra("payment_data").startsWith("&cui=101234567&nume_firma=Firma+d.o.o."));
        assertTrue(cards.getStringExtra("payment_data").contains("&tip=1&"));
    }

    @Test
    public void personalDataRecreatedOnTheIndividualTabStillPays() throws Exception {
        savePlate(1, "BG123AB");
        ParkingManijakActivity main = openVignetteTab();
        quote(main, CAR, WEEK).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityController<PersonalDataActivity> data =
                Robolectric.buildActivity(PersonalDataActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // After the recreate, the individual tab must still be wired to the form's fields and
        // submit logic.
        data.recreate();
        idle();

        assertEquals(CardSelectionActivity.class.getName(), payAsIndividual(data.get()).getComponent().getClassName());
    }

    private static CharSequence error(Activity activity, int field) {
        // getError is null for a field that passed validation.
        return ((EditText) activity.findViewById(field)).getError();
    }
}
