/*
 * Shows the payment provider's page in a WebView by POSTing the URL and form data passed in the
 * intent, then follows the page flow until a result page carries an order id. That id goes to the
 * shared payment request from PaymentManager, which polls for the transaction status. Its
 * callbacks open TransactionStatusActivity with the outcome and finish this screen, and a success
 * also records a one-time purchase log for the plate. The progress bar tracks page loads, and the
 * WebView stays hidden on pages under the manager's base URL. Load and certificate errors hide the
 * page and show a dialog instead.
 */
package com.midatix.android.parkingmanijak.ui.payments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.midatix.android.parkingmanijak.R;
import com.midatix.android.parkingmanijak.payment2.PaymentManager;
import com.midatix.android.parkingmanijak.payment.api.Country;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.payment.PaymentPoller;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Activity that displays the payment web page.
 * It handles any errors that might occur during the loading of the web page
 * and also starts the polling of the payment status.
 */
public class PaymentProcessorActivity extends AppCompatActivity {
    /**
     * Created in onCreate and set up by configureWebView before the first load, so its client
     * receives every callback.
     */
    private WebView webView;
    /**
     * Assigned when the result page is reached; the poll callbacks read the customer's email from
     * it.
     */
    private PaymentPoller poller;
    private ProgressBar progressBar;

    /**
     * Log a purchase event for the current vignette request, once per plate.
     */
    private void logVignettePurchase() {
        // The invoice data comes from the customer stored on PaymentManager's payment request,
        // which PersonalDataActivity sets before the payment starts.
        PaymentPoller paymentPoller = PaymentManager.getInstance().getPaymentRequest();

        final VignetteApiClient client =
                (VignetteApiClient) PaymentManager.getInstance().getVignetteClient(Country.HUNGARY);
        // The plate, country code, category and type are all read from the Hungarian vignette
        // client's last request.
        String plate = client.getLastRequest().plate;
        String message = "event_not_logged";

        // The preference key is the plate plus "_event_log", so plate ABC123 gives
        // "ABC123_event_log". Once that flag is stored, later purchases for the same plate send no
        // log.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // check if this plate is already logged
        if (!sp.contains(plate + "_event_log")) {
            JsonObject payload = new JsonObject();
            payload.addProperty("log", "vignette");
            payload.addProperty("plate_nr", plate);
            payload.addProperty("country_code", client.getLastRequest().countryCode);
            payload.addProperty("vignette_category", client.getLastRequest().category);
            payload.addProperty("vignette_type", client.getLastRequest().ticketType);

            // If the customer can't be form-encoded, the invoice property is left out but the log
            // is still sent.
            try {
                payload.addProperty("invoice", paymentPoller.getCustomer().toFormBody());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // log the purchase
            PaymentManager.getInstance().createMetricsLogger().sendLog(payload.toString());

            // commit writes synchronously, so the flag is stored before handleSuccess calls
            // finish().
            sp.edit().putBoolean(plate + "_event_log", true).commit();
            message = "event_logged";
        }
        // Debug trace of whether this call sent a log.
        Log.d("pm1", message);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // Starts hidden; onPageFinished decides for each page whether to show it.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
                System.out.println("finished loading = " + url);
                // Pages outside the base URL are shown, and the two checks below can hide them
                // again, so their order matters. For example, an outside page whose URL contains
                // "vigneta-ungaria3.html" is first made visible and then hidden.
                if (!url.startsWith(PaymentManager.getInstance().getBaseUrl())) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (url.contains("vigneta-ungaria3.html")) {
                    webView.setVisibility(View.INVISIBLE);
                }
                if (url.contains("vigneta-ungaria4.html")) {
                    webView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    // Takes everything after "orderId=" as the order id, so
                    // "...vigneta-ungaria4.html?orderId=A17" gives "A17"; any later parameters
                    // would be kept in the id too.
                    String orderId = url.substring(url.indexOf("orderId=") + 8);
                    getIntent().getStringExtra("payment_email");
                    // The shared payment request becomes the poller, and the customer set on it
                    // earlier supplies the email passed to the status screen.
                    poller = PaymentManager.getInstance().getPaymentRequest();
                    poller.setTransactionId(orderId);
                    // poll the server for the transaction status
                    poller.scheduleNextPoll(60 * 1000, new PaymentPoller.ResultCallback() {
                        // Runs on the UI thread. It shows the status screen with the JSON result,
                        // logs the purchase once per plate, then closes this screen.
                        private void handleSuccess(JSONObject result) {
                            progressBar.setVisibility(View.INVISIBLE);

                            TransactionStatusActivity.launch(PaymentProcessorActivity.this,
                                    true,
                                    poller.getCustomer().getCustomer().getEmail(),
                                    result.toString());

                            // log the purchase
                            logVignettePurchase();
                            finish();
                        }

                        // Shows the status screen in its failed state with the error text and
                        // closes this screen; no purchase log is written.
                        private void handleFailure(String error) {
                            progressBar.setVisibility(View.INVISIBLE);

                            TransactionStatusActivity.launch(PaymentProcessorActivity.this,
                                    false,
                                    poller.getCustomer().getCustomer().getEmail(),
                                    error);
                            finish();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.d("Payments", "Success: " + response.toString());
                            // Broadcasts the purchase event under the lowercase name of
                            // HU_VIGNETTE_PURCHASED before the UI is updated.
                            EventDispatcher.getInstance().dispatchEvent(
                                    EventDispatcher.NotificationEvent.HU_VIGNETTE_PURCHASED.toString().toLowerCase(),
                                    null);
                            // The callback may arrive off the main thread, while handleSuccess
                            // touches views and starts an activity, so it is posted to the UI
                            // thread.
                            runOnUiThread(() -> handleSuccess(response));
                        }

                        @Override
                        public void onFailure(PaymentPoller.PollState state, String reason) {
                            Log.d("Payments", "Failed: " + state + ", " + reason);
                            // A poll without a usable status gives no reason; the status screen
                            // then shows the general failure, as after a saved card payment.
                            String shown = reason != null ? reason : getString(R.string.card_payment_failed);
                            runOnUiThread(() -> handleFailure(shown));
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page load shows the progress bar, and onPageFinished or an error hides it
                // again.
                progressBar.setVisibility(View.VISIBLE);
                System.out.println("started loading = " + url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the page and the progress bar, then offers a choice that can't be
                // dismissed: retry reposts the same intent data through loadPaymentPage, and
                // return closes the screen.
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                System.out.println("errorCode = " + errorCode);
                System.out.println("description = " + description);
                System.out.println("failingUrl = " + failingUrl);

                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentProcessorActivity.this);
                builder.setTitle(R.string.error)
                        .setCancelable(false)
                        .setMessage(R.string.no_data_available)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                loadPaymentPage();
                            }
                        })
                        .setNegativeButton(R.string.return_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                builder.show();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load instead of continuing past the certificate
                // error.
                handler.cancel();
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                String message = "SSL Certificate error.";
                // Picks a message for the four listed error kinds; any other primary error keeps
                // the generic text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                Log.e("Payments", "message = " + message);
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentProcessorActivity.this);
                builder.setMessage("Received SSL error - " + message);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.return_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                builder.show();
            }
        });
    }

    private void loadPaymentPage() {
        Intent intent = getIntent();
        // Both extras are required, and PersonalDataActivity sets them. Without them nothing is
        // loaded and the WebView stays invisible.
        if (intent.hasExtra("payment_url") && intent.hasExtra("payment_data")) {
            String url = intent.getStringExtra("payment_url");
            String postData = intent.getStringExtra("payment_data");
            // The form data is sent as the POST body, encoded with the platform default charset by
            // getBytes.
            webView.postUrl(url, postData.getBytes());
        } else {
            Log.d("Payments", "no extra to start");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this activity resolve against the context returned by
        // LocaleHelper.applySavedLanguage.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate and before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_processor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.payment_title);
            }
        }

        progressBar = findViewById(R.id.progressbar);
        // Stays hidden until the first onPageStarted.
        progressBar.setVisibility(View.INVISIBLE);

        webView = findViewById(R.id.payment_view);
        // The client must be set before loadPaymentPage so that the callbacks of the first load
        // arrive.
        configureWebView(webView);

        loadPaymentPage();
    }
}
