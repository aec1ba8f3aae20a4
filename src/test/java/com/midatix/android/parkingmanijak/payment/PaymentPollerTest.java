/*
 * Runs PaymentPoller against FixedReply servers and records its single outcome as text, to see how
 * it ends on a payment that never completes and on replies it can't read. The poll helper moves
 * the main looper's clock forward two seconds on each wait, so the poller's delayed steps run
 * without real waiting.
 */
package com.midatix.android.parkingmanijak.payment;

import android.os.Looper;

import com.midatix.android.parkingmanijak.ServerAppTest;
import com.midatix.android.parkingmanijak.network.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentPollerTest extends ServerAppTest {

    @Test
    public void aPaymentStillInProgressWhenTheTimeRunsOutEndsInTimeoutWithTheLastMessage() throws Exception {
        try (FixedReply portal = new FixedReply("{\"transaction_status\": 0, \"transaction_message\": \"Waiting for the bank\"}")) {
            // A 300 ms timeout is shorter than one 2 s step, so the still-running status ends in
            // TIMEOUT, with the reply's message as the reason.
            assertEquals(List.of("TIMEOUT Waiting for the bank"), poll(portal.url, 300));
        }
    }

    @Test
    public void aReplyWithoutAStatusFailsAtOnceWithoutAReason() throws Exception {
        try (FixedReply notJson = new FixedReply("<html>Service unavailable</html>");
             FixedReply noStatus = new FixedReply("{\"transaction_message\": \"Unknown\"}")) {
            // With a 60 s timeout a TIMEOUT can't be the cause, so FAILED comes from the
            // unreadable reply itself.
            assertEquals(List.of("FAILED null"), poll(notJson.url, 60000));
            assertEquals(List.of("FAILED null"), poll(noStatus.url, 60000));
        }
    }

    /** Polls transaction 1000 with the given timeout in ms, letting the 2 s steps pass, and returns the outcome. */
    private static List<String> poll(String baseUrl, int timeout) throws InterruptedException {
        PaymentPoller poller = new PaymentPoller(PaymentPoller.ProductType.HU_VIGNETTE, "en", "EUR", "guid-1",
                baseUrl, new HttpClient());
        poller.setTransactionId("1000");
        List<String> outcome = new ArrayList<>();
        // Each callback adds one line, so a list of exactly one entry also shows that no second
        // outcome arrived before the wait ended.
        poller.scheduleNextPoll(timeout, new PaymentPoller.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                outcome.add("DONE " + result);
            }

            @Override
            public void onFailure(PaymentPoller.PollState state, String reason) {
                outcome.add(state + " " + reason);
            }
        });
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return !outcome.isEmpty();
        });
        return outcome;
    }
}
