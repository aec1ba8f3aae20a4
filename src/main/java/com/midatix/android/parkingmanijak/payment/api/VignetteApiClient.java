/*
 * Talks to the payment server for the HUNGARY vignette flow: requestToken sends the plate and
 * vignette choice and gets back totals, commission and validity dates, buildPaymentData turns the
 * chosen values into a form body, and fetchVignettePrices loads the price list. Requests go out
 * through the given HttpClient, and answers come back through the TokenCallback or
 * VignettePricesCallback passed in. The latest request and parsed result are kept in lastRequest
 * and lastResult so later steps can read them through the getters. Each request carries the
 * installation guid as offline_guid plus the fixed app_id 4 and android 1 markers.
 */
package com.midatix.android.parkingmanijak.payment.api;

import android.location.Location;
import android.util.Log;

import com.midatix.android.parkingmanijak.network.HttpClient;
import com.midatix.android.parkingmanijak.network.LogDispatcher;
import com.midatix.android.parkingmanijak.payment.CustomerParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VignetteApiClient implements VignetteService {

    /**
     * Snapshot of the arguments of the latest requestToken call, held in lastRequest; the country
     * argument is stored as countryCode.
     */
    public class TokenRequest {
        public String plate;
        public String countryCode;
        public String category;
        public String ticketType;

        // startDate is not stored
        public TokenRequest(String plate, String country, String category, String ticketType, String startDate) {
            this.plate = plate;
            this.countryCode = country;
            this.category = category;
            this.ticketType = ticketType;
        }
    }

    /**
     * Values parsed from a successful token response: total_plata becomes total, suma_vigneta
     * becomes ticketSum, comision becomes commission, the _huf keys fill the HUF twins, and
     * data_start and data_final become startDate and endDate.
     */
    public class TokenResult {
        public double total;
        public double ticketSum;
        public double ticketSumHuf;
        public double commission;
        public double commissionHuf;
        public String currency;
        public String startDate;
        public String endDate;

        // totalHuf is not stored
        public TokenResult(double total, double totalHuf, double ticketSum, double ticketSumHuf,
                           double commission, double commissionHuf, String currency,
                           String startDate, String endDate) {
            this.total = total;

            this.ticketSum = ticketSum;
            this.ticketSumHuf = ticketSumHuf;
            this.commission = commission;
            this.commissionHuf = commissionHuf;

            this.currency = currency;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    /**
     * onTokenResult(true, result) comes only after every field has parsed; every other outcome
     * ends in onTokenError, onTokenResult(false, null), or both.
     */
    public interface TokenCallback {
        public void onTokenResult(boolean success, TokenResult result);
        public void onTokenError(int code, String message);
    }

    /**
     * Receives the whole parsed price reply, or an error code: 0 for a non-success status or
     * transport failure, 1 for a body that is not JSON.
     */
    public interface VignettePricesCallback {
        public void onPricesLoaded(JSONObject prices);
        public void onPricesError(int code, String message);
    }

    /**
     * Root for every endpoint and for the payment page; PaymentManager passes its base URL plus
     * /plata.
     */
    private String baseUrl;
    /**
     * Sent as offline_guid on each GET and appended to the payment body.
     */
    private final String guid;
    private HttpClient httpClient;
    /**
     * Source of the lat and lng query values; while null, both getters fall back to 0.0.
     */
    private Location location;

    /**
     * Written by requestToken before the request is sent, and read back through getLastRequest.
     */
    private TokenRequest lastRequest;
    /**
     * Holds the last fully parsed token result; an error response or a transport failure resets it
     * to null.
     */
    private TokenResult lastResult;

    public VignetteApiClient(String guid, String baseUrl, HttpClient httpClient) {
        this.baseUrl = baseUrl;
        this.guid = guid;
        this.httpClient = httpClient;
    }

    private double getLatitude() {
        if (location != null) {
            return location.getLatitude();
        }

        return 0.0D;
    }

    private double getLongitude() {
        if (location != null) {
            return location.getLongitude();
        }

        return 0.0D;
    }

    /**
     * Sends a GET to generate_token.php with op 4 and the vignette choice, then reports the
     * outcome through callback from inside the HTTP callback.
     */
    public void requestToken(String plate, String country, String category, String ticketType, String startDate,
                             TokenCallback callback) {
        // Stored before sending, so getLastRequest reflects this attempt even if it fails.
        lastRequest = new TokenRequest(plate, country, category, ticketType, startDate);

        // OkHttp percent-encodes values added through addQueryParameter, so a plate containing
        // spaces needs no encoding beforehand.
        HttpUrl.Builder urlBuilder = httpClient.buildUrl(baseUrl + "/generate_token.php");
        urlBuilder.addQueryParameter("op", "4");
        urlBuilder.addQueryParameter("numar_inmatriculare", plate);
        urlBuilder.addQueryParameter("cod_tara", country);
        urlBuilder.addQueryParameter("categorie", category);
        urlBuilder.addQueryParameter("tip_vigneta", ticketType);
        urlBuilder.addQueryParameter("data_start", startDate);
        urlBuilder.addQueryParameter("offline_guid", guid);
        // Coordinates become text through String.valueOf, so 47.5 is sent as "47.5" and a missing
        // location as "0.0".
        urlBuilder.addQueryParameter("lat", String.valueOf(getLatitude()));
        urlBuilder.addQueryParameter("lng", String.valueOf(getLongitude()));
        urlBuilder.addQueryParameter("currency", "EUR");
        urlBuilder.addQueryParameter("app_ver", String.valueOf(110219));
        urlBuilder.addQueryParameter("language", "en");
        urlBuilder.addQueryParameter("app_id", "4");
        urlBuilder.addQueryParameter("android", "1");

        Log.d("TPARK-manager", "Call: " + urlBuilder.build().toString());

        httpClient.sendGet(urlBuilder.build(), new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                ResponseBody body = httpResponse.body();
                // A null body or a non-success status skips parsing and falls through to closing
                // the response and reporting onTokenResult(false, null).
                if (body != null) {
                    if (httpResponse.isSuccessful()) {
                        // Cleared first, so a rejected response or a failed parse does not leave
                        // an older result visible.
                        lastResult = null;
                        String responseStr = body.string();
                        Log.d("TPARK-manager", "response: " + responseStr);
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            // With both keys present, the server's own code and message are passed
                            // on; for example {"error_code":"7","error_message":"x"} gives
                            // onTokenError(7, "x").
                            if (response.has("error_message") && response.has("error_code")) {
                                callback.onTokenError(Integer.valueOf(response.getString("error_code")),
                                        response.getString("error_message"));

                                return;
                            }

                            // A code on its own counts as an error unless it is "0":
                            // {"error_code":"3"} gives onTokenError(3) with the generic text,
                            // while "0" goes on to the parse.
                            if (response.has("error_code") &&
                                    !response.getString("error_code").equals("0")) {
                                callback.onTokenError(Integer.valueOf(response.getString("error_code")),
                                        "Something went wrong, please try again");

                                return;
                            }

                            // Any missing key here throws JSONException, which skips the success
                            // callback and ends in the failure report after the catch.
                            lastResult = new TokenResult(
                                    response.getDouble("total_plata"),
                                    response.getDouble("total_plata_huf"),
                                    response.getDouble("suma_vigneta"),
                                    response.getDouble("suma_vigneta_huf"),
                                    response.getDouble("comision"),
                                    response.getDouble("comision_huf"),
                                    response.getString("currency"),
                                    response.getString("data_start"),
                                    response.getString("data_final")
                            );

                            callback.onTokenResult(true, lastResult);
                            // Returning here skips the trailing failure report, which runs on
                            // every other path that reaches the end.
                            return;
                        } catch (JSONException error) {
                            error.printStackTrace();
                            LogDispatcher.getInstance().logDebug("TPARK-manager", "Error: " + error.getLocalizedMessage());
                        }
                    }
                }

                // Reached on a null body, a non-success status or a parse error.
                httpResponse.close();
                callback.onTokenResult(false, null);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the listener gets onTokenError first and then
                // onTokenResult(false, null).
                lastResult = null;
                if (e != null) {
                    e.printStackTrace();
                    // toString starts with the class name that the check below looks for.
                    String errMessage = e.toString();
                    LogDispatcher.getInstance().sendMessage(errMessage);

                    // Local codes: -10 for an unresolved host, -11 for every other transport
                    // error.
                    if (errMessage.contains("UnknownHostException")) {
                        callback.onTokenError(-10, "UnknownHostException");
                    } else {
                        callback.onTokenError(-11, "HttpResponseException");
                    }
                }

                callback.onTokenResult(false, null);
            }
        });
    }

    /**
     * Returns a form-encoded body. Customer fields come first, then the vignette fields
     * joined with &. Numbers go through String.valueOf, so 12.5 becomes "12.5". UTF-8 is always
     * supported by Java, so the "" fallback does not occur in practice.
     */
    public String buildPaymentData(CustomerParams customer, String plate, double ticket, double ticketHuf,
                                  double commission, double commissionHuf, String country, String category, String startDate,
                                  String endDate, double total, int sendExpiryMail, String ticketType) {

        try {
            // The customer fields lead, so every following append starts with &.
            StringBuilder strBuilder = new StringBuilder(customer.toFormBody());
            // URLEncoder turns spaces into +, so plate "AB 123" is sent as AB+123.
            strBuilder.append("&numar_inmatriculare=").append(URLEncoder.encode(plate, "UTF-8"));
            strBuilder.append("&suma_vigneta=").append(URLEncoder.encode(String.valueOf(ticket), "UTF-8"));
            strBuilder.append("&suma_vigneta_huf=").append(URLEncoder.encode(String.valueOf(ticketHuf), "UTF-8"));
            strBuilder.append("&comision=").append(URLEncoder.encode(String.valueOf(commission), "UTF-8"));
            strBuilder.append("&comision_huf=").append(URLEncoder.encode(String.valueOf(commissionHuf), "UTF-8"));

            strBuilder.append("&cod_tara=").append(URLEncoder.encode(country, "UTF-8"));
            strBuilder.append("&categorie=").append(URLEncoder.encode(category, "UTF-8"));
            strBuilder.append("&data_vigneta_start=").append(URLEncoder.encode(startDate, "UTF-8"));
            strBuilder.append("&data_vigneta_final=").append(URLEncoder.encode(endDate, "UTF-8"));
            strBuilder.append("&suma_plata=").append(URLEncoder.encode(String.valueOf(total), "UTF-8"));

            // The int flag is appended as is, since digits need no encoding.
            strBuilder.append("&trimite_mail_expirare=").append(sendExpiryMail);
            strBuilder.append("&tip_vigneta=").append(URLEncoder.encode(ticketType, "UTF-8"));
            // These fixed values match the ones requestToken sends.
            strBuilder.append("&language=en");
            strBuilder.append("&currency=EUR");
            strBuilder.append("&android=1");
            strBuilder.append("&offline_guid=").append(guid);
            // tip is 0 for an individual customer and 1 otherwise.
            strBuilder.append("&tip=").append((customer.isIndividual() ? 0 : 1));
            strBuilder.append("&app_id=4");

            return strBuilder.toString();
        } catch (UnsupportedEncodingException error) {
            error.printStackTrace();
            LogDispatcher.getInstance().logException(error);

            return "";
        }
    }

    /**
     * Served from the same baseUrl, so it shares the /plata root with the API calls.
     */
    public String getPaymentPageUrl() {
        return baseUrl + "/page/vigneta-ungaria3.html";
    }

    /**
     * Null until the first requestToken call.
     */
    public TokenRequest getLastRequest() {
        return lastRequest;
    }

    public TokenResult getLastResult() {
        return lastResult;
    }

    /**
     * Sends a GET to get_hu_vignette_prices.php for the given currency and hands the whole JSON
     * reply to callback.
     */
    public void fetchVignettePrices(String currency, final VignettePricesCallback callback) {
        HttpUrl.Builder urlBuilder = httpClient.buildUrl(baseUrl + "/get_hu_vignette_prices.php");
        urlBuilder.addQueryParameter("currency", currency);
        urlBuilder.addQueryParameter("app_ver", String.valueOf(110219));
        urlBuilder.addQueryParameter("app_id", "4");
        urlBuilder.addQueryParameter("android", "1");

        Log.d("TPARK-manager", "Call: " + urlBuilder.build().toString());

        httpClient.sendGet(urlBuilder.build(), new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                lastResult = null;
                ResponseBody body = httpResponse.body();
                // A non-success status closes the body and reports code 0 with an empty message.
                if (body != null && !httpResponse.isSuccessful()) {
                    body.close();
                    callback.onPricesError(0, "");
                    return;
                }

                String responseStr = body.string();
                Log.d("TPARK-manager", "response: " + responseStr);

                try {
                    // The full object is handed over unchanged; no keys are checked here.
                    JSONObject response = new JSONObject(responseStr);
                    callback.onPricesLoaded(response);
                } catch (JSONException error) {
                    error.printStackTrace();
                    LogDispatcher.getInstance().logDebug("TPARK-manager", "Error: " + error.getLocalizedMessage());
                    // Code 1 marks a body that does not parse as JSON.
                    callback.onPricesError(1, "json format error");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                lastResult = null;
                e.printStackTrace();
                LogDispatcher.getInstance().logException(e);
                // Transport failures reuse code 0, with the exception message as the text.
                callback.onPricesError(0, e.getMessage());
            }
        });
    }
}
