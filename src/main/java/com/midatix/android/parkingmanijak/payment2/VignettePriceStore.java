package com.midatix.android.parkingmanijak.payment2;

import android.content.SharedPreferences;

import com.midatix.android.parkingmanijak.network.LogDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the HU vignette price JSON in SharedPreferences and looks up prices by vehicle type and
 * currency.
 */
public class VignettePriceStore {

    public class VignettePrices {
        public double price = 0.0D;
        public double priceNoVat = 0.0D;
    }

    private static volatile VignettePriceStore instance;

    public static synchronized VignettePriceStore getInstance() {
        if (instance == null) {
            instance = new VignettePriceStore();
        }
        return instance;
    }

    /**
     * Returns zeros when nothing is stored, no entry matches category, or the JSON cannot be
     * parsed. For example, currency "eur" reads price_EUR and price_EUR_no_vat.
     */
    public VignettePrices getVignettePrices(SharedPreferences prefs, String category, String currency) {
        VignettePrices result = new VignettePrices();

        if (prefs.contains("key.hu.vignette.prices")) {
            try {
                JSONObject storagePrices = new JSONObject(prefs.getString("key.hu.vignette.prices", ""));
                if (storagePrices.has("prices")) {
                    JSONArray priceArrays = storagePrices.getJSONArray("prices");
                    for (int i = 0; i < priceArrays.length(); i++) {
                        JSONObject pricePair = priceArrays.getJSONObject(i);
                        // Match ignores case; the first matching entry wins.
                        if (pricePair.getString("vehicle_type").equalsIgnoreCase(category)) {
                            result.price = pricePair.getDouble("price_" + currency.toUpperCase());
                            result.priceNoVat = pricePair.getDouble("price_" + currency.toUpperCase() + "_no_vat");
                            // throws if the VAT value is missing from the entry
                            pricePair.getDouble("price_" + currency.toUpperCase() + "_vat_value");
                            break;
                        }
                    }
                }
            } catch (JSONException error) {
                // A missing key gives zeros, so no partly read price is returned.
                result = new VignettePrices();
                error.printStackTrace();
                LogDispatcher.getInstance().logException(error);
            }
        }

        return result;
    }

    public void saveVignettePrices(SharedPreferences prefs, JSONObject prices) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the whole object; lookups expect a top-level prices array.
        editor.putString("key.hu.vignette.prices", prices.toString());
        editor.commit();
    }
}
