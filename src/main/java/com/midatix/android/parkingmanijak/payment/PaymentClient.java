package com.midatix.android.parkingmanijak.payment;

import android.util.Log;

import com.midatix.android.parkingmanijak.ServerConfig;
import com.midatix.android.parkingmanijak.payment2.PaymentCard;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.validation.CompanyCustomer;
import com.midatix.android.parkingmanijak.validation.Customer;
import com.midatix.android.parkingmanijak.validation.InputForm;
import com.midatix.android.parkingmanijak.network.HttpClient;

import e.a.c.o;

import i.f_2;
import i.g0;
import i.g_2;
import i.h0;
import i.v;
import i.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PaymentClient {
    private final String offlineGuid;
    private String baseUrl;
    private HttpClient httpClient;

    public interface CardsCallback {
        void onCardsLoaded(boolean success, List<PaymentCard> cards);
        void onDeleteResult(boolean success, String message);
    }

    public interface PaymentCallback {
        void onPaymentResult(boolean success, String errorMessage, String paymentId, String redirectUrl);
    }

    public PaymentClient(String offlineGuid, String baseUrl, HttpClient httpClient) {
        this.offlineGuid = offlineGuid;
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
    }

    /**
     * Loads the saved cards for offlineGuid. A failed request always reports an empty list, never
     * null.
     */
    public void fetchUserCards(CardsCallback callback) {
        y.a builder = httpClient.buildUrl(baseUrl + "/user_cards.php");
        builder.b("offline_guid", offlineGuid);
        Log.d("TPARK-manager", baseUrl + "/user_cards.php");
        Log.d("TPARK-manager", "offline_guid: " + offlineGuid);

        y url = builder.c();
        httpClient.sendGet(url, new g_2() {
            @Override
            public void a(f_2 call, g0 response) {
                java.util.List<PaymentCard> cards = new ArrayList<>();
                h0 body = response.a();
                if (body != null && !response.U()) {
                    callback.onCardsLoaded(false, cards);
                    return;
                }
                String responseStr = body.k();

                Log.d("TPARK-manager", responseStr);
                e.a.c.f_2 gson = new e.a.c.f_2();
                cards = gson.l(responseStr, new e.a.c.z.a<java.util.ArrayList<PaymentCard>>(){}.e());
                callback.onCardsLoaded(true, cards);
            }

            @Override
            public void b(f_2 call, IOException e) {
                e.printStackTrace();
                callback.onCardsLoaded(false, new ArrayList<>());
            }

        });
    }

    /**
     * Adds the fields that differ by customer type. The individual branch sends first_name from
     * firstText, last_name from secondText, and its address, city and region. The company branch
     * sends the company identifiers but no address. Both branches end with phone_number.
     */
    private void fillFormFields(CustomerParams customer, v.a formBuilder) {
        // specific parts
        Customer genericCustomer;
        if (customer.getCustomer() instanceof InputForm) {
            InputForm person = (InputForm)customer.getCustomer();
            genericCustomer = person;
            formBuilder.a("first_name", person.firstText);
            formBuilder.a("last_name", person.secondText);
            formBuilder.a("address", genericCustomer.address);
            formBuilder.a("city", genericCustomer.city);
            formBuilder.a("region", genericCustomer.region);
            formBuilder.b("email", genericCustomer.email);
        } else {
            CompanyCustomer company = (CompanyCustomer)customer.getCustomer();
            genericCustomer = company;
            formBuilder.a("company_name", company.companyName);
            formBuilder.a("cui", company.cui);
            formBuilder.a("reg_id", company.regCom);
            formBuilder.a("bank_name", company.bankName);
            formBuilder.a("iban", company.iban);
            formBuilder.a("email", genericCustomer.email);
        }

        formBuilder.a("phone_number", genericCustomer.phone);
    }

    /**
     * vignetteApiClient must already hold a last request and a last result, and the poller must
     * have a customer set. All three are read here without any check.
     */
    public void submitPayment(
            PaymentPoller poller,
            VignetteApiClient vignetteApiClient,
            String token,
            PaymentCallback callback) {

        v.a formBuilder = new v.a();
        formBuilder.a("product", "4");
        formBuilder.a("app_id", "4");
        formBuilder.a("token", token);
        formBuilder.a("language", poller.getLanguage());
        formBuilder.a("source", "android");
        formBuilder.a("license_plate", vignetteApiClient.getLastRequest().licensePlate);

        formBuilder.a("offline_guid", offlineGuid);

        formBuilder.a("currency", poller.getCurrency());

        formBuilder.a("payment_amount", String.valueOf(vignetteApiClient.getLastResult().paymentAmount));
        // contact_type is "1" for a company and "0" for an individual, following
        // CustomerParams.isCompany.
        formBuilder.a("contact_type", poller.getCustomer().isCompany() ? "1" : "0");
        formBuilder.a("country_code", vignetteApiClient.getLastRequest().countryCode);
        formBuilder.a("vignette_total_amount", String.valueOf(vignetteApiClient.getLastResult().vignetteTotalAmount));
        formBuilder.a("vignette_total_amount_huf", String.valueOf(vignetteApiClient.getLastResult().vignetteTotalAmountHuf));
        formBuilder.a("fee", String.valueOf(vignetteApiClient.getLastResult().fee));
        formBuilder.a("fee_huf", String.valueOf(vignetteApiClient.getLastResult().feeHuf));
        formBuilder.a("vehicle_type", vignetteApiClient.getLastRequest().vehicleType);
        formBuilder.a("vignette_type", vignetteApiClient.getLastRequest().vignetteType);
        formBuilder.a("vignette_start_date", vignetteApiClient.getLastResult().vignetteStartDate);
        formBuilder.a("send_expiration_notification", "1");

        formBuilder.a("color_depth", "32");
        formBuilder.a("screen_width", String.valueOf(ServerConfig.secondValue));
        formBuilder.a("screen_height", String.valueOf(ServerConfig.firstValue));
        // This is the raw offset in minutes east of UTC, ignoring daylight saving time. For UTC+2
        // it gives 7200000 / 1000 / 60 = 120.
        formBuilder.a("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000 / 60));
        formBuilder.a("locale", Locale.getDefault().toString());

        // The type-specific customer fields are added last, so they follow the payment fields in
        // the body.
        fillFormFields(poller.getCustomer(), formBuilder);

        v body = formBuilder.c();

        String url = baseUrl + "/ALU_payment.php";
        Log.d("TPARK-manager", url);

        httpClient.sendPost(url, body, new g_2() {
            @Override
            public void a(f_2 call, g0 response) {
                String redirectUrl = null;
                h0 body = response.a();
                if (body != null && !response.U()) {
                    Log.d("TPARK-manager", "HTTP Error Code: " + response.k());
                    Log.d("TPARK-manager", response.a().k());
                    // HTTP errors and network failures both give the user the same generic
                    // message, with no payment id and no redirect.
                    callback.onPaymentResult(false, "Ooops! Something went wrong", null, null);
                    return;
                }
                String responseStr = body.k();

                Log.d("TPARK-manager", responseStr);
                e.a.c.f_2 gson = new e.a.c.f_2();
                o result = gson.l(responseStr, new e.a.c.z.a<o>(){}.e());
                // Only a success value of 1 counts as paid. In that case the payment_id is passed
                // with an empty message and no redirect.
                if (result.u("success").g() == 1) {
                    callback.onPaymentResult(
                            true,
                            "",
                            result.u("payment_id").l(),
                            null
                    );
                } else {
                    // A redirect URL is passed only on failure, and only when the response's
                    // redirect_url passes this check. Otherwise it stays null.
                    if (result.v("redirect_url") && !result.u("redirect_url").n() ) {
                        redirectUrl = result.u("redirect_url").l();
                    }

                    callback.onPaymentResult(
                            false,
                            result.u("message").l(),
                            result.u("payment_id").l(),
                            redirectUrl
                    );
                }
            }

            @Override
            public void b(f_2 call, IOException e) {
                e.printStackTrace();
                Log.d("TPARK-manager", "Error: ");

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
     * The delete is sent as a GET with operation=delete, and only onDeleteResult is called. HTTP
     * and network failures report an empty message; a failure reported by the server passes on the
     * server's message.
     */
    public void deleteCard(String cardId, CardsCallback callback) {
        y.a builder = httpClient.buildUrl(baseUrl + "/user_cards.php");
        builder.b("offline_guid", offlineGuid);
        builder.b("operation", "delete");
        builder.b("card_id", cardId);
        Log.d("TPARK-manager", baseUrl + "/user_cards.php");
        Log.d("TPARK-manager", "offline_guid: " + offlineGuid);

        y url = builder.c();

        httpClient.sendGet(url, new g_2() {
            @Override
            public void a(f_2 call, g0 response) {
                h0 body = response.a();
                if (body != null && !response.U()) {
                    callback.onDeleteResult(false, "");
                    return;
                }
                String responseStr = body.k();

                Log.d("TPARK-manager", responseStr);
                e.a.c.f_2 gson = new e.a.c.f_2();
                o result = gson.k(responseStr, o.class);
                if (result.u("success").g() == 1) {
                    callback.onDeleteResult(true, "");
                } else {
                    callback.onDeleteResult(false, result.u("message").l());
                }
            }

            @Override
            public void b(f_2 call, IOException e) {
                e.printStackTrace();
                callback.onDeleteResult(false, "");
            }
        });
    }

}
