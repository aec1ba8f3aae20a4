/*
 * Shows the outcome of a payment: a green or red status banner, a note that a confirmation email
 * was sent to the payer, and on success a button that opens the invoice link. Callers use launch,
 * which strips "&key=value" pairs from the result text and passes status, data and email as
 * extras. onResume reads those extras back and fills in the views bound in onCreate.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStatusActivity extends AppCompatActivity {
    /**
     * Set only from the JSON of a successful result; while it is null the download button does
     * nothing.
     */
    private String invoiceUrl = null;
    private TextView statusView;
    private TextView contentView;
    private Button invoiceButton;

    private void bindViews() {
        statusView = findViewById(R.id.textTranzactie);
        contentView = findViewById(R.id.textContent);

        invoiceButton = findViewById(R.id.download_invoice_button);
        invoiceButton.setVisibility(View.GONE);
        invoiceButton.setOnClickListener(this::onDownloadInvoice);

        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
    }

    private void onDownloadInvoice(View sender) {
        if (invoiceUrl != null) {
            try {
                // Opens the link in whatever app handles ACTION_VIEW; if no app can, a toast
                // reports the error instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(invoiceUrl));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("Payments", e.getMessage());
                Toast.makeText(
                        this,
                        getString(R.string.error_downloading_the_invoice),
                        Toast.LENGTH_LONG)
                     .show();
            }
        }
    }

    private void onBackClicked(View sender) {
        finish();
    }

    public static void launch(Activity activity,
                              boolean status,
                              String email,
                              String jsonResult) {
        // strip "&key=value" parameters from the data
        jsonResult = jsonResult.replaceAll("(&[a-z]*=[a-z0-9]*)", "");

        Intent intent = new Intent(activity, TransactionStatusActivity.class);
        intent.putExtra("transaction_status", status);
        intent.putExtra("transaction_data", jsonResult);
        intent.putExtra("payment_email", email);
        activity.startActivity(intent);
    }

    private void showResult(boolean status, String data, String email) {
        String message = data;
        Resources resources = getResources();
        if (status) {
            // On success the data is parsed as JSON: the banner shows transaction_message, or
            // empty text if it is absent, and invoice_url is kept. If parsing fails, the raw data
            // stays as the message and no invoice link is set.
            statusView.setBackgroundColor(resources.getColor(R.color.green));
            try {
                JSONObject dataObj = new JSONObject(data);

                message = dataObj.optString("transaction_message", "");
                invoiceUrl = dataObj.optString("invoice_url", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the data is shown as it is, such as the reason text passed by
            // PaymentProcessorActivity.
            statusView.setBackgroundColor(resources.getColor(R.color.red));
        }

        statusView.setText(message);
        // The button appears on every success, even when no invoice URL was found.
        invoiceButton.setVisibility(status ? View.VISIBLE : View.GONE);

        String notification = String.format(getString(R.string.confirmare_plata_mail), email);
        notification += "\n\n";

        // Addresses containing "yahoo" get their own delay warning.
        if (email.contains("yahoo")) {
            notification += getString(R.string.warning_message_confirmation_email_may_be_late_yahoo);
        } else {
            notification += getString(R.string.warning_message_confirmation_email_may_be_late);
        }
        // the after-warning message is added only if the payment was successful
        if (status) {
            notification += getString(R.string.after_warning_message);
        }
        contentView.setText(notification);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.payment_title);
            }
        }
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Runs on every resume, so returning to this screen redraws the same result from the
        // extras.
        if (intent.hasExtra("transaction_status") && intent.hasExtra("transaction_data")) {
            boolean status = intent.getBooleanExtra("transaction_status", false);
            String transactionData = intent.getStringExtra("transaction_data");
            String email = intent.getStringExtra("payment_email");
            showResult(status, transactionData, email);
        }
    }
}
