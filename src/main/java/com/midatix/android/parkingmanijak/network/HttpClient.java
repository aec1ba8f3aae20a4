/*
 * Wraps one OkHttpClient with fixed timeouts for GET and POST requests that always send an
 * identifying User-Agent and ask for JSON. Both send methods build the request on the calling
 * thread and then enqueue it from a new thread, so results arrive only through the OkHttp
 * Callback. The static helpers read response and request bodies as strings.
 */
package com.midatix.android.parkingmanijak.network;

import androidx.core.util.Pair;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private OkHttpClient client;
    /**
     * Headers collect here and are never removed, so each one goes on every later GET; sendPost
     * does not add them.
     */
    private List<Pair<String,String>> pendingHeaders;

    public HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);

        this.client = builder.build();
        this.pendingHeaders = new ArrayList<Pair<String, String>>();
    }

    /**
     * Returns null when there is no body, when the status is not successful, or when reading
     * fails; string() consumes the body, so it can be read only once.
     */
    public static String getResponseBody(Response response) {
            ResponseBody body = response.body();
            if (body != null) {
                if (response.isSuccessful()) {
                    try {
                        return body.string();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
    }

    public static String requestBodyToString(RequestBody requestBody) {
        try {
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            // Returns this fixed text instead of throwing when the body cannot be written out.
            return "did not work";
        }
    }

    public void sendGet(HttpUrl url, final Callback callback) {

        Request.Builder requestBuilder = new Request.Builder();
        // header() replaces any value already set for that name.
        requestBuilder.header("User-Agent","ParkingManijak 5.2.6");
        requestBuilder.header("Accept","application/json");
        requestBuilder.url(url);

        // iterate through the pending headers adding them to the request
        for (Pair<String,String> header : this.pendingHeaders) {
            // addHeader appends, so a pending "Accept" header would be sent alongside the one set
            // above.
            requestBuilder.addHeader(header.first,header.second);
        }

        final Request request = requestBuilder.build();
        // enqueue is already asynchronous; OkHttp calls the callback on its own worker thread, not
        // the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                client.newCall(request).enqueue(callback);
            }
        };

        thread.start();

    }


    public HttpUrl.Builder buildUrl(String url) {
        // HttpUrl.get throws IllegalArgumentException if the string is not a valid http or https
        // URL.
        return HttpUrl.get(url).newBuilder();
    }

    public void sendPost(String url,RequestBody requestBody,final Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("User-Agent","ParkingManijak 5.2.6");
        requestBuilder.header("Accept","application/json");
        requestBuilder.header("Content-Type","application/x-www-form-urlencoded");
        requestBuilder.url(url);
        // Only the three fixed headers are set; the pending headers are not applied to POST
        // requests.
        requestBuilder.post(requestBody);

        final Request request = requestBuilder.build();
        Thread thread = new Thread() {
            @Override
            public void run() {
                client.newCall(request).enqueue(callback);
            }
        };

        thread.start();

    }

    public void addHeader(String header,String value) {
        if (header != null && value != null) {
            this.pendingHeaders.add(new Pair<String, String>(header, value));
        }
    }

}
