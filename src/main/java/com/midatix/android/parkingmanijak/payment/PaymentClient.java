/*
 * Talks to the payment server over HTTP through the shared HttpClient. fetchUserCards and
 * deleteCard send GET requests to user_cards.php keyed by the offline GUID, and submitPayment
 * posts a form to ALU_payment.php. The payment form combines the poller's language, currency and
 * customer with the plate, amounts and dates of the VignetteApiClient's last request and result,
 * so all of these must be filled before submitPayment runs. Replies are parsed with Gson, and
 * outcomes, including network failures, are handed back through CardsCallback or PaymentCallback
 * rather than thrown.
 */
package com.midatix.android.parkingmanijak.payment;

import android.util.Log;

import com.midatix.android.parkingmanijak.ServerConfig;
import com.midatix.android.parkingmanijak.payment2.PaymentCard;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.validation.CompanyCustomer;
import com.midatix.android.parkingmanijak.validation.Customer;
import com.midatix.android.parkingmanijak.validation.InputForm;
import com.midatix.android.parkingmanijak.network.HttpClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PaymentClient {
    private final String offlineGuid;
    private String baseUrl;
    private HttpClient httpClient;

    /**
     * Shared by both card operations: fetchUserCards reports only through onCardsLoaded and
     * deleteCard only through onDeleteResult.
     */
    public interface CardsCallback {
        void onCardsLoaded(boolean success, List<PaymentCard> cards);
        void onDeleteResult(boolean success, String message);
    }

    /**
     * On success errorMessage is empty and redirectUrl null; on HTTP or network errors paymentId
     * and redirectUrl are both null.
     */
    public interface PaymentCallback {
        void onPaymentResult(boolean success, String errorMessage, String paymentId, String redirectUrl);
    }

    public PaymentClient(String offlineGuid, String baseUrl, HttpClient httpClient) {
        this.offlineGuid = offlineGuid;
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
    }

    /**
     * Builds user_cards.php with the offline_guid query parameter and passes the parsed card list
     * to onCardsLoaded; failures are reported with an empty list.
     */
    public void fetchUserCards(CardsCallback callback) {
        HttpUrl.Builder builder = httpClient.buildUrl(baseUrl + "/user_cards.php");
        builder.addQueryParameter("offline_guid", offlineGuid);
        Log.d("TPARK-manager", baseUrl + "/user_cards.php");
        Log.d("TPARK-manager", "offline_guid: " + offlineGuid);

        HttpUrl url = builder.build();
        httpClient.sendGet(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<PaymentCard> cards = new ArrayList<>();
                ResponseBody body = response.body();
                // An error status with a body closes the body and reports failure with the empty
                // list created above, so the caller gets an empty list rather than null on this
                // path.
                if (body != null && !response.isSuccessful()) {
                    body.close();
                    callback.onCardsLoaded(false, cards);
                    return;
                }
                String responseStr = body.string();

                Log.d("TPARK-manager", responseStr);
                Gson gson = new Gson();
                // On success the list Gson builds from the JSON array replaces the empty one
                // created above.
                cards = gson.fromJson(responseStr, new TypeToken<ArrayList<PaymentCard>>(){}.getType());
                callback.onCardsLoaded(true, cards);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Network failures also report an empty list.
                callback.onCardsLoaded(false, new ArrayList<>());
            }

        });
    }

    /**
     * Adds the fields that differ by customer type. The individual branch sends first_name from
     * firstName, last_name from lastName, and its address, city and region. The company branch
     * sends the company identifiers but no address. Both branches end with phone_number.
     */
    private void fillFormFields(CustomerParams customer, FormBody.Builder formBuilder) {
        // specific parts
        Customer genericCustomer;
        if (customer.getCustomer() instanceof InputForm) {
            InputForm person = (InputForm)customer.getCustomer();
            genericCustomer = person;
            formBuilder.add("first_name", person.firstName);
            formBuilder.add("last_name", person.lastName);
            formBuilder.add("address", genericCustomer.address);
            formBuilder.add("city", genericCustomer.city);
            formBuilder.add("region", genericCustomer.region);
            formBuilder.add("email", genericCustomer.email);
        } else {
            CompanyCustomer company = (CompanyCustomer)customer.getCustomer();
            genericCustomer = company;
            formBuilder.add("company_name", company.companyName);
            formBuilder.add("cui", company.cui);
            formBuilder.add("reg_id", company.regCom);
            formBuilder.add("bank_name", company.bankName);
            formBuilder.add("iban", company.iban);
            formBuilder.add("email", genericCustomer.email);
        }

        // genericCustomer is set in whichever branch ran, so the phone number comes from the same
        // customer as the other fields.
        formBuilder.add("phone_number", genericCustomer.phone);
    }

    /**
     * Builds one form from fixed values, purchase data and device details, adds the customer
     * fields, and posts it; callback receives the outcome. poller.getCustomer() must already be
     * set through setCustomer, and vignetteApiClient must already hold its last request and
     * result, because their fields are read here without null checks.
     */
    public void submitPayment(
            PaymentPoller poller,
            VignetteApiClient vignetteApiClient,
            String token,
            PaymentCallback callback) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("product", "4");
        formBuilder.add("app_id", "4");
        formBuilder.add("token", token);
        formBuilder.add("language", poller.getLanguage());
        formBuilder.add("source", "android");
        formBuilder.add("license_plate", vignetteApiClient.getLastRequest().plate);

        formBuilder.add("offline_guid", offlineGuid);

        formBuilder.add("currency", poller.getCurrency());

        formBuilder.add("payment_amount", String.valueOf(vignetteApiClient.getLastResult().total));
        // contact_type follows CustomerParams.isCompany: 1 for a company customer, 0 for an
        // individual.
        formBuilder.add("contact_type", poller.getCustomer().isCompany() ? "1" : "0");
        formBuilder.add("country_code", vignetteApiClient.getLastRequest().countryCode);
        formBuilder.add("vignette_total_amount", String.valueOf(vignetteApiClient.getLastResult().ticketSum));
        formBuilder.add("vignette_total_amount_huf", String.valueOf(vignetteApiClient.getLastResult().ticketSumHuf));
        formBuilder.add("fee", String.valueOf(vignetteApiClient.getLastResult().commission));
        formBuilder.add("fee_huf", String.valueOf(vignetteApiClient.getLastResult().commissionHuf));
        formBuilder.add("vehicle_type", vignetteApiClient.getLastRequest().category);
        formBuilder.add("vignette_type", vignetteApiClient.getLastRequest().ticketType);
        formBuilder.add("vignette_start_date", vignetteApiClient.getLastResult().startDate);
        formBuilder.add("send_expiration_notification", "1");

        formBuilder.add("color_depth", "32");
        formBuilder.add("screen_width", String.valueOf(ServerConfig.screenWidth));
        formBuilder.add("screen_height", String.valueOf(ServerConfig.screenHeight));
        // Raw UTC offset in minutes, without daylight saving: for UTC+2, 7200000 ms / 1000 / 60
        // gives 120, and zones west of UTC give negative values.
        formBuilder.add("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000 / 60));
        formBuilder.add("locale", Locale.getDefault().toString());

        // Customer fields are added last, after the purchase and device fields, and FormBody keeps
        // this order in the encoded body.
        fillFormFields(poller.getCustomer(), formBuilder);

        FormBody body = formBuilder.build();

        String url = baseUrl + "/ALU_payment.php";
        Log.d("TPARK-manager", url);

        httpClient.sendPost(url, body, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String redirectUrl = null;
                ResponseBody body = response.body();
                // An error status with a body is logged, body text included, and reported with a
                // generic message and no ids.
                if (body != null && !response.isSuccessful()) {
                    Log.d("TPARK-manager", "HTTP Error Code: " + response.code());
                    Log.d("TPARK-manager", response.body().string());
                    callback.onPaymentResult(false, "Ooops! Something went wrong", null, null);
                    return;
                }
                String responseStr = body.string();

                Log.d("TPARK-manager", responseStr);
                Gson gson = new Gson();
                JsonObject result = gson.fromJson(responseStr, new TypeToken<JsonObject>(){}.getType());
                // A success value of 1 passes the payment_id on with no redirect; any other value
                // takes the failure branch.
                if (result.get("success").getAsInt() == 1) {
                    callback.onPaymentResult(
                            true,
                            "",
                            result.get("payment_id").getAsString(),
                            null
                    );
                } else {
                    // redirect_url is optional: it is read only when present and not JSON null,
                    // otherwise the callback receives null.
                    if (result.has("redirect_url") && !result.get("redirect_url").isJsonNull() ) {
                        redirectUrl = result.get("redirect_url").getAsString();
                    }

                    // The failure branch reads message and payment_id as strings, so the server's
                    // failure reply is expected to carry both.
                    callback.onPaymentResult(
                            false,
                            result.get("message").getAsString(),
                            result.get("payment_id").getAsString(),
                            redirectUrl
                    );
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d("TPARK-manager", "Error: ");

                // Network errors give the same generic message as HTTP errors, with no payment id
                // or redirect.
                callback.onPaymentResult(
                        false,
                        "Ooops! Something went wrong",
                    null,
                    null
                );
            }
        });

    }

    /**
     * Uses the same endpoint as fetchUserCards, with operation=delete and card_id added. HTTP and
     * network errors report an empty message, while a reply whose success is not 1 reports the
     * server's message.
     */
    public void deleteCard(String cardId, CardsCallback callback) {
        HttpUrl.Builder builder = httpClient.buildUrl(baseUrl + "/user_cards.php");
        builder.addQueryParameter("offline_guid", offlineGuid);
        builder.addQueryParameter("operation", "delete");
        builder.addQueryParameter("card_id", cardId);
        Log.d("TPARK-manager", baseUrl + "/user_cards.php");
        Log.d("TPARK-manager", "offline_guid: " + offlineGuid);

        HttpUrl url = builder.build();

        httpClient.sendGet(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null && !response.isSuccessful()) {
                    body.close();
                    callback.onDeleteResult(false, "");
                    return;
                }
                String responseStr = body.string();

                Log.d("TPARK-manager", responseStr);
                Gson gson = new Gson();
                JsonObject result = gson.fromJson(responseStr, JsonObject.class);
                if (result.get("success").getAsInt() == 1) {
                    callback.onDeleteResult(true, "");
                } else {
                    callback.onDeleteResult(false, result.get("message").getAsString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onDeleteResult(false, "");
            }
        });
    }

}
