/*
 * Checks how VignetteApiClient reports quote and price requests to its callbacks, against the test
 * server, FixedReply servers and addresses that can't be reached. Each callback appends a line to
 * calls. The quote helper waits until as many lines as expected have arrived, then compares the
 * whole list in order.
 */
package com.midatix.android.parkingmanijak.payment;

import com.midatix.android.parkingmanijak.ServerAppTest;
import com.midatix.android.parkingmanijak.network.HttpClient;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VignetteApiClientTest extends ServerAppTest {
    /**
     * Day, month and four-digit year separated by slashes, the start-date form these requests
     * send.
     */
    private static final String TODAY = String.format("%1$td/%1$tm/%1$tY", LocalDate.now());
    /**
     * A copy-on-write list lets callbacks append entries while await reads the list from the test
     * thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Test
    public void serverErrorsReachTheCallerWithTheirCodeAndMessage() throws Exception {
        quote(server.baseUrl() + "/plata", "AB", TODAY, "error 1 Invalid license plate");
        quote(server.baseUrl() + "/plata", "BG123AB", "01/01/2020", "error 7 The start date cannot be in the past");
        try (FixedReply portal = new FixedReply("{\"error_code\": \"9\"}")) {
            // A reply that has only an error code gets a generic message from the client.
            quote(portal.url, "BG123AB", TODAY, "error 9 Something went wrong, please try again");
        }
        // Network failures give a negative code named after the exception and then a false result,
        // in that order; errors reported by the server give only the error callback.
        quote("http://127.0.0.1:9", "BG123AB", TODAY, "error -11 HttpResponseException", "result false");
        // The .invalid top-level domain is reserved, so this name never resolves.
        quote("http://nosuchhost.invalid", "BG123AB", TODAY, "error -10 UnknownHostException", "result false");
    }

    @Test
    public void aReplyThatIsNotJsonGivesNeitherQuoteNorPrices() throws Exception {
        try (FixedReply portal = new FixedReply("<html>Maintenance</html>")) {
            // A quote reply that is not JSON gives only a false result with no error callback,
            // while the price request reports error 1.
            quote(portal.url, "BG123AB", TODAY, "result false");
            calls.clear();
            new VignetteApiClient("guid-1", portal.url, new HttpClient()).fetchVignettePrices("EUR",
                    new VignetteApiClient.VignettePricesCallback() {
                        @Override
                        public void onPricesLoaded(JSONObject prices) {
                            calls.add("prices " + prices);
                        }

                        @Override
                        public void onPricesError(int code, String message) {
                            calls.add("error " + code + " " + message);
                        }
                    });
            await(() -> !calls.isEmpty());
            assertEquals(List.of("error 1 json format error"), calls);
        }
    }

    /** Asks for a car's weekly vignette and checks the callbacks it gets. */
    private void quote(String baseUrl, String plate, String startDate, String... expected) throws InterruptedException {
        calls.clear();
        new VignetteApiClient("guid-1", baseUrl, new HttpClient()).requestToken(plate, "SRB", "CAR", "WEEK", startDate,
                new VignetteApiClient.TokenCallback() {
                    @Override
                    public void onTokenResult(boolean success, VignetteApiClient.TokenResult result) {
                        calls.add("result " + success);
                    }

                    @Override
                    public void onTokenError(int code, String message) {
                        calls.add("error " + code + " " + message);
                    }
                });
        await(() -> calls.size() >= expected.length);
        assertEquals(List.of(expected), calls);
    }
}
