/*
 * Builds GET requests against a versioned REST API and hands each one, with the caller's OkHttp
 * Callback, to the shared HttpClient, so each public method returns at once and the response
 * arrives through the callback. Each method runs its path through buildUrl, then adds any query
 * parameters before sending.
 */
package com.midatix.android.parkingmanijak.api;

import com.midatix.android.parkingmanijak.network.HttpClient;

import okhttp3.Callback;
import okhttp3.HttpUrl;

public class ParkingApiClient {

    private HttpClient httpClient = new HttpClient();

    public ParkingApiClient(){
        // Add a authorization header by default.
        httpClient.addHeader("X-API-KEY", "YOUR_API_KEY");
    }

    /**
     * The base comes from the system property parkingmanijak.server when set, else the default
     * host, so "/change_set_latest" becomes base + "/api/v1/change_set_latest".
     */
    private String buildUrl(String url) {

        return System.getProperty("parkingmanijak.server", "https://api.parking.example") + "/api/v1" + url;
    }


    /**
     * Retrieves latest available change set
     */
    public void getLatestChangeSet(Callback callback) {

        String url = buildUrl("/change_set_latest");

        HttpUrl.Builder urlBuilder = httpClient.buildUrl(url);

        httpClient.sendGet(urlBuilder.build(), callback);
    }

    /**
     * Retrieves list of place IDs for specified change set Id range.
     */
    public void getChangeSetPlaces(int fromChangeSetId, int toChangeSetId, Callback callback) {

        String url = buildUrl("/change_set_places");

        HttpUrl.Builder urlBuilder = httpClient.buildUrl(url);
        urlBuilder.addQueryParameter("from_change_set", String.valueOf(fromChangeSetId));
        urlBuilder.addQueryParameter("to_change_set", String.valueOf(toChangeSetId));

        httpClient.sendGet(urlBuilder.build(), callback);
    }

    /**
     * Retrieves complete place data by place_id.
     */
    public void getPlaceData(long placeId, Callback callback) {

        // %d formats the long id directly, so placeId 42 gives "/place_data/42", and include_geo=1
        // is then appended as a query parameter.
        String url = buildUrl(String.format("/place_data/%d", placeId));

        HttpUrl.Builder urlBuilder = httpClient.buildUrl(url);
        urlBuilder.addQueryParameter("include_geo", String.valueOf(1));

        httpClient.sendGet(urlBuilder.build(), callback);
    }
}
