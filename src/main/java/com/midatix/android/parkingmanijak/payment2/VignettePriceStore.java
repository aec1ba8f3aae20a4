package com.midatix.android.parkingmanijak.payment2;

import android.content.SharedPreferences;

import com.midatix.android.parkingmanijak.network.LogDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the HU vignette price JSON in SharedPreferences and looks up prices by vehicle type and
 * vignette type.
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
     * parsed. For example, vignette type "week" reads price_WEEK and price_WEEK_no_vat.
     */
    public VignettePrices getVignettePrices(SharedPreferences prefs, String category, String vignetteType) {
        VignettePrices result = new VignettePrices();

        if (prefs.contains("key.hu.vignette.prices")) {
            try {
                JSONObject storagePrices = new JSONObject(prefs.getString("key.hu.vignette.prices", ""));
                if (storagePrices.has("prices")) {
                    JSONArray priceList = storagePrices.getJSONArray("prices");
                    for (int i = 0; i < priceList.length(); i++) {
                        JSONObject priceEntry = priceList.getJSONObject(i);
                        // Match ignores case; the first matching entry wins.
                        if (priceEntry.getString("vehicle_type").equalsIgnoreCase(category)) {
                            result.price = priceEntry.getDouble("price_" + vignetteType.toUpperCase());
                            result.priceNoVat = priceEntry.getDouble("price_" + vignetteType.toUpperCase() + "_no_vat");
                            // throws if the VAT value is missing from the entry
                            priceEntry.getDouble("price_" + vignetteType.toUpperCase() + "_vat_value");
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
