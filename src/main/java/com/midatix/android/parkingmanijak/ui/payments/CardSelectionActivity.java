/*
 * Drives a card payment screen. onCreate binds the views and loads the saved cards through the
 * shared PaymentManager's payment service, whose callbacks are posted back to the main thread.
 * Selecting a card enables pay and delete; deleting reloads the list, and paying submits the card
 * token, polls the returned payment id, then hands the result to TransactionStatusActivity and
 * finishes. The busy flag and selectedCard together decide which buttons are enabled, and every
 * state change goes through setBusy.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.payment.PaymentClient;
import com.midatix.android.parkingmanijak.payment.PaymentPoller;
import com.midatix.android.parkingmanijak.payment.api.Country;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.payment2.PaymentCard;
import com.midatix.android.parkingmanijak.payment2.PaymentManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved cards of this device. The user pays with the selected card, deletes it, or goes
 * on to the payment page with a new card. Started with the extras payment_url, payment_data and
 * payment_email, which a new card payment passes on to PaymentProcessorActivity.
 */
public class CardSelectionActivity extends AppCompatActivity {
    /**
     * Backing list shared with each adapter; it is cleared and refilled in place on every load.
     */
    private final List<PaymentCard> cards = new ArrayList<>();
    private PaymentCard selectedCard;
    /**
     * True while a load, delete or payment is in flight; setBusy is its only writer.
     */
    private boolean busy = false;

    private RecyclerView cardList;
    private ProgressBar progressBar;
    private Button payButton;
    private Button deleteButton;
    private Button newCardButton;

    /**
     * The HTTP callbacks arrive off the main thread, so each result is posted to it.
     */
    private final PaymentClient.CardsCallback cardsCallback = new PaymentClient.CardsCallback() {
        @Override
        public void onCardsLoaded(boolean success, List<PaymentCard> loaded) {
            runOnUiThread(() -> showCards(success, loaded));
        }

        @Override
        public void onDeleteResult(boolean success, String message) {
            runOnUiThread(() -> onCardDeleted(success, message));
        }
    };

    private void loadCards() {
        setBusy(true);
        PaymentManager.getInstance().getPaymentService().fetchUserCards(cardsCallback);
    }

    /**
     * A new adapter is set on every load, so no card stays selected.
     */
    private void showCards(boolean success, List<PaymentCard> loaded) {
        // A failed load with a null list leaves the list empty rather than keeping the old cards.
        cards.clear();
        if (loaded != null) {
            cards.addAll(loaded);
        }
        selectedCard = null;
        cardList.setAdapter(new CardListAdapter(cards, this::onCardSelected));
        setBusy(false);
        if (!success) {
            Toast.makeText(this, R.string.card_list_error, Toast.LENGTH_LONG).show();
        }
    }

    private void onCardSelected(PaymentCard card) {
        selectedCard = card;
        // Rebinds the rows so the list reflects the new selection.
        cardList.getAdapter().notifyDataSetChanged();
        // Passes the unchanged flag only to re-evaluate the pay and delete buttons now that a card
        // is selected.
        setBusy(busy);
    }

    private void onDeleteClicked(View sender) {
        // Without a selection the click does nothing.
        if (selectedCard != null) {
            setBusy(true);
            PaymentManager.getInstance().getPaymentService().deleteCard(selectedCard.getCardId(), cardsCallback);
        }
    }

    private void onCardDeleted(boolean success, String message) {
        // On success the reload keeps the screen busy until the new list arrives, and it clears
        // the selection of the deleted card.
        if (success) {
            loadCards();
        } else {
            setBusy(false);
            // An empty server message falls back to the generic delete error.
            Toast.makeText(this, message.isEmpty() ? getString(R.string.card_delete_error) : message,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void onPayClicked(View sender) {
        if (selectedCard == null) {
            return;
        }
        setBusy(true);
        PaymentManager manager = PaymentManager.getInstance();
        // Submits the shared payment request, the Hungarian vignette client and the selected
        // card's token. The redirect URL in the result is not used here.
        manager.getPaymentService().submitPayment(
                manager.getPaymentRequest(),
                (VignetteApiClient) manager.getVignetteClient(Country.HUNGARY),
                selectedCard.getToken(),
                (success, errorMessage, paymentId, redirectUrl) ->
                        runOnUiThread(() -> onPaymentResult(success, errorMessage, paymentId)));
    }

    /**
     * A paid request is followed up as on the payment page: the payment id is polled until the
     * transaction status is known, and the status screen shows the result.
     */
    private void onPaymentResult(boolean success, String errorMessage, String paymentId) {
        // A rejected submission skips polling and goes straight to the status screen with the
        // error text.
        if (!success) {
            showStatus(false, errorMessage);
            return;
        }
        PaymentPoller poller = PaymentManager.getInstance().getPaymentRequest();
        poller.setTransactionId(paymentId);
        // The poll is scheduled with 60 * 1000, i.e. 60000. Success dispatches the purchase event
        // and shows the result JSON as text; failure shows the reason.
        poller.scheduleNextPoll(60 * 1000, new PaymentPoller.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                EventDispatcher.getInstance().dispatchEvent(
                        EventDispatcher.NotificationEvent.HU_VIGNETTE_PURCHASED.toString().toLowerCase(),
                        null);
                runOnUiThread(() -> showStatus(true, result.toString()));
            }

            @Override
            public void onFailure(PaymentPoller.PollState state, String reason) {
                runOnUiThread(() -> showStatus(false, reason));
            }
        });
    }

    private void showStatus(boolean status, String data) {
        setBusy(false);
        // A null or empty message becomes the generic payment-failed text, so the status screen
        // does not get a blank result.
        if (data == null || data.isEmpty()) {
            data = getString(R.string.card_payment_failed);
        }
        // The e-mail comes from this screen's own launch extras. Finishing afterwards keeps Back
        // from returning to the card list.
        TransactionStatusActivity.launch(this, status, getIntent().getStringExtra("payment_email"), data);
        finish();
    }

    private void onNewCardClicked(View sender) {
        Intent intent = getIntent();
        // Forwards the three launch extras unchanged, so the payment page gets the same URL, data
        // and e-mail as this screen received.
        Intent payIntent = new Intent(this, PaymentProcessorActivity.class);
        payIntent.putExtra("payment_url", intent.getStringExtra("payment_url"));
        payIntent.putExtra("payment_data", intent.getStringExtra("payment_data"));
        payIntent.putExtra("payment_email", intent.getStringExtra("payment_email"));
        startActivity(payIntent);
        finish();
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        // Pay and delete need both an idle screen and a selected card; a new card needs only an
        // idle screen.
        payButton.setEnabled(!busy && selectedCard != null);
        deleteButton.setEnabled(!busy && selectedCard != null);
        newCardButton.setEnabled(!busy);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate so the activity is laid out in portrait from
        // the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it there is no up button or title.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.card_selection_title);
            }
        }

        cardList = findViewById(R.id.card_list);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is set at once, so the list has one before the first load returns.
        cardList.setAdapter(new CardListAdapter(cards, this::onCardSelected));
        progressBar = findViewById(R.id.card_progress);
        payButton = findViewById(R.id.pay_card_button);
        payButton.setOnClickListener(this::onPayClicked);
        deleteButton = findViewById(R.id.delete_card_button);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        newCardButton = findViewById(R.id.new_card_button);
        newCardButton.setOnClickListener(this::onNewCardClicked);

        // Must come after the view lookups, because setBusy touches the progress bar and all three
        // buttons.
        loadCards();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back: this screen just finishes.
        finish();
        return true;
    }
}
