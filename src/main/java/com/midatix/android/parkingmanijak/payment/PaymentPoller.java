/*
 * Polls get_tranzactie.php for one transaction's status every two seconds on the main looper.
 * Polling ends when the server reports success, when it reports a failure status, when a reply has
 * no usable status, or when a java.util.Timer marks the attempt as timed out. The caller sets the
 * transaction id and then calls scheduleNextPoll; each poll checks isStopped before sending a
 * request, and handlePollResult decides whether to report or to schedule the next round. state and
 * message are shared between polls, response callbacks and the timer thread, and the timer task
 * and handlePollResult both lock this poller while changing them. The poller also carries the
 * currency, language and customer that PaymentClient.submitPayment reads.
 */
package com.midatix.android.parkingmanijak.payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midatix.android.parkingmanijak.network.HttpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPoller {
    /**
     * onFailure receives FAILED or TIMEOUT with the last transaction_message, or FAILED with null
     * when the reply carried no usable status.
     */
    public interface ResultCallback {
        void onSuccess(JSONObject result);
        void onFailure(PollState pollState, String reason);
    }

    /**
     * status is -1 whenever there is no usable transaction_status: HTTP error, network failure,
     * missing field or invalid JSON.
     */
    private interface PollCallback {
        void onResult(boolean success, int status, JSONObject result);
    }

    public enum PollState {
        IN_PROGRESS,
        DONE,
        FAILED,
        TIMEOUT
    }

    public enum ProductType {
        HU_VIGNETTE
    }

    private final ProductType product;
    private final String currency;
    private final String language;
    private final String offlineGuid;
    private final String baseUrl;
    private final HttpClient httpClient;
    private String transactionId;
    private CustomerParams customer;
    private Timer pollTimer;

    /**
     * Last transaction_message seen. It is the reason passed to onFailure when a stopped poll
     * exits, and it stays unchanged if a reply lacks the field.
     */
    private String message = "";

    private PollState  state = PollState.IN_PROGRESS;

    public PaymentPoller(ProductType product, String language, String currency, String offlineGuid, String baseUrl, HttpClient httpClient) {
        this.offlineGuid = offlineGuid;
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
        this.language = language;
        this.currency = currency;
        this.product = product;
    }

    public String getCurrency() {
        return currency;
    }

    public CustomerParams getCustomer() {
        return customer;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Runs poll on the main looper 2000 ms later; timeout is in milliseconds and is used to start
     * the timer only when none exists yet.
     */
    public void scheduleNextPoll(int timeout, ResultCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> poll(timeout, callback), 2000); // 2 second delay
    }

    private void pollTransaction(PollCallback callback) {
        HttpUrl.Builder builder = httpClient.buildUrl(baseUrl + "/get_tranzactie.php");
        builder.addQueryParameter("IDTranzactie", transactionId);
        builder.addQueryParameter("GuidOffline", offlineGuid);
        builder.addQueryParameter("lg", language);
        Log.d("TPARK-manager", baseUrl + "/get_tranzactie.php");

        HttpUrl url = builder.build();
        Log.d("TPARK-manager", url.url().toString());

        // Return result
        httpClient.sendGet(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null && !response.isSuccessful()) {
                    body.close();
                    callback.onResult(false, -1, null);
                    return;
                }
                String responseStr = body.string();

                Log.d("TPARK-manager", responseStr);
                try {
                    JSONObject object = new JSONObject(responseStr);
                    // For example {"transaction_status":0} gives onResult(false, 0, object), which
                    // keeps the state IN_PROGRESS and schedules another poll; 1 is the only
                    // success value.
                    if (object.has("transaction_status")) {
                        int status = object.getInt("transaction_status");
                        if (status == 1) {
                            callback.onResult(true, -1, object);
                        } else {
                            callback.onResult(false, status, object);
                        }
                    } else {
                        callback.onResult(false, -1, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TPARK-manager", "Error: " + e.getLocalizedMessage());
                    callback.onResult(false, -1, null);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onResult(false, -1, null);
            }
        });
    }

    /**
     * The timer is created once, on the first poll, and fires after timeout milliseconds. It only
     * turns IN_PROGRESS into TIMEOUT, so a DONE or FAILED state is kept; the check and the change
     * hold this poller's lock, as handlePollResult does. Polling stops at the next scheduled poll,
     * not immediately. The timer is cancelled once the outcome is reported.
     */
    private void poll(int timeout, ResultCallback callback) {
            if (pollTimer == null) {
                pollTimer = new Timer();
                pollTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (PaymentPoller.this) {
                                    if (state == PollState.IN_PROGRESS) {
                                        state = PollState.TIMEOUT;
                                        Log.d("TPARK-manager", "trigger timeout");
                                        pollTimer.cancel();
                                        pollTimer = null;
                                    }
                                }
                            }
                        },
                        timeout
                );
            }

            // A TIMEOUT set by the timer, or a FAILED status stored by the previous round, is
            // reported here at the start of the next round. A server failure therefore reaches
            // onFailure about two seconds after it arrives, together with its message.
            if (isStopped()) {
                Log.d("TPARK-manager", "Exiting from polling");
                cancelTimer();

                callback.onFailure(state, message);
            } else {
                pollTransaction(
                        (success, status, json) -> {
                            handlePollResult(callback, timeout, success, status, json);
                        });
            }
    }

    /**
     * Success ends polling at once. A server status other than -1 stores its state and message and
     * schedules another round, while -1 fails at once with a null reason.
     */
    private synchronized void handlePollResult(ResultCallback callback, int timeout, boolean success, int status, JSONObject json) {
        if (success) {
            state = PollState.DONE;
            cancelTimer();
            callback.onSuccess(json);
            return;
        }

        if (status != -1) {
            if (status == 0) {
                // 0 means still pending; any other status apart from 1 and -1 is a failure that
                // the next poll reports.
                state = PollState.IN_PROGRESS;
            } else {
                state = PollState.FAILED;
            }
            if (json != null) {
                try {
                    message = json.getString("transaction_message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            scheduleNextPoll(timeout, callback);
        } else {
            state = PollState.FAILED;
            cancelTimer();
            callback.onFailure(state, null);
        }
    }

    /**
     * Stops the timeout timer and its thread once polling ends.
     */
    private synchronized void cancelTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    public ProductType getProduct() {
        return product;
    }

    /**
     * DONE is not a stopped state here because success is reported directly by handlePollResult
     * and no further poll is scheduled.
     */
    public boolean isStopped() {
        return (
            state == PollState.TIMEOUT ||
            state == PollState.FAILED
        );
    }

    public void setCustomer(CustomerParams customer) {
        this.customer = customer;
    }

    /**
     * Must be set before the first poll, since it is sent as IDTranzactie on every request.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
