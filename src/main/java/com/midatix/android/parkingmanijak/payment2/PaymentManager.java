/*
 * Process-wide holder that hands out the payment service, payment poller and vignette client, all
 * pointed at the server base URL plus /plata and all tagged with one installation guid, plus a
 * metrics logger. init(context) must run before any client is made: it loads the guid from the
 * default SharedPreferences, creating and saving a random UUID the first time. Until then getGuid
 * returns an empty string, and any client created earlier keeps that value. Each client gets its
 * own new HttpClient; the payment service and vignette client are created once and reused, while
 * createPaymentRequest and createMetricsLogger build new ones on each call.
 */
package com.midatix.android.parkingmanijak.payment2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midatix.android.parkingmanijak.ServerConfig;
import com.midatix.android.parkingmanijak.network.HttpClient;
import com.midatix.android.parkingmanijak.payment.api.Country;
import com.midatix.android.parkingmanijak.payment.api.MetricsLogger;
import com.midatix.android.parkingmanijak.payment.api.VignetteApiClient;
import com.midatix.android.parkingmanijak.payment.api.VignetteService;
import com.midatix.android.parkingmanijak.payment.PaymentClient;
import com.midatix.android.parkingmanijak.payment.PaymentPoller;

import java.util.UUID;

public class PaymentManager {

    /**
     * volatile together with the synchronized getInstance gives every thread the same single
     * instance.
     */
    private static volatile PaymentManager instance;

    private String baseUrl = ServerConfig.getBaseUrl();
    private String guid = "";
    private boolean initialized = false;

    private PaymentPoller paymentRequest;
    private VignetteApiClient vignetteClient;
    private PaymentClient paymentService;

    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    private String loadOrCreateGuid(SharedPreferences prefs) {
        String guid = prefs.getString("offline_guid", "");
        // An empty stored value counts as absent, so a new UUID is generated and saved with
        // commit, which writes synchronously before the guid is returned.
        if (guid.equals("")) {
            guid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("offline_guid", guid);
            editor.commit();
        }

        return guid;
    }

    /**
     * Replaces any earlier poller; getPaymentRequest then returns this latest one, or null before
     * the first call.
     */
    public PaymentPoller createPaymentRequest(PaymentPoller.ProductType type) {
        paymentRequest = new PaymentPoller(type, "en", "EUR",
                getGuid(), baseUrl + "/plata", createHttpClient());
        return getPaymentRequest();
    }

    private HttpClient createHttpClient() {
        return new HttpClient();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGuid() {
        return guid;
    }

    public PaymentClient getPaymentService() {
        if (paymentService == null) {
            paymentService = new PaymentClient(getGuid(), baseUrl + "/plata", createHttpClient());
        }

        return paymentService;
    }

    public PaymentPoller getPaymentRequest() {
        return paymentRequest;
    }

    public VignetteService getVignetteClient(Country country) {
        // ROMANIA yields null, and a null country throws NullPointerException at the switch.
        switch (country) {
            case ROMANIA:
                return null;
            case HUNGARY:
                if (vignetteClient == null) {
                    vignetteClient = new VignetteApiClient(getGuid(), baseUrl + "/plata", createHttpClient());
                }

                return vignetteClient;
            default:
                return null;
        }
    }

    public MetricsLogger createMetricsLogger() {
        return new MetricsLogger(createHttpClient());
    }

    public PaymentManager init(Context context) {
        // Later calls return at once, so a different context passed after the first call has no
        // effect.
        if (initialized) {
            return this;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.guid = loadOrCreateGuid(prefs);
        this.initialized = true;

        return this;
    }
}
