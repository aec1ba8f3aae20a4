/*
 * Posts a log string as the form field data to a metrics endpoint and writes each outcome to the
 * debug log; nothing is reported back to the caller.
 */
package com.midatix.android.parkingmanijak.payment.api;

import android.util.Log;

import com.midatix.android.parkingmanijak.network.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MetricsLogger {

    private HttpClient httpClient;

    public MetricsLogger(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void sendLog(String body) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("data", body);
        FormBody formBody = formBuilder.build();

        // The host comes from the system property parkingmanijak.server, falling back to a fixed
        // default, and the partition is fixed in the query string.
        String url = System.getProperty("parkingmanijak.server", "https://metrics.example") + "/logData?partition=park-android-srb";

        Log.d("TPARK-manager", url);
        Log.d("TPARK-manager", HttpClient.requestBodyToString(formBody));

        httpClient.sendPost(url, formBody, new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                ResponseBody body = httpResponse.body();
                // A non-success status only adds an error line with the code; the body is still
                // logged below.
                if (body != null && !httpResponse.isSuccessful()) {
                    Log.d("TPARK-manager", "HTTP Error Code: " + httpResponse.code());
                }

                Log.d("TPARK-manager", body.string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the form body that was sent is logged again so the lost
                // data can be inspected.
                e.printStackTrace();
                Log.d("TPARK-manager", "Error: ");
                Log.d("TPARK-manager", HttpClient.requestBodyToString(call.request().body()));
            }
        });
    }
}
