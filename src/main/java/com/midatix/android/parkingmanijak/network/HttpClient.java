package com.midatix.android.parkingmanijak.network;

import i.c0;
import i.e0;
import i.f0;
import i.g0;
import i.h0;
import i.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds and starts requests with fixed headers. Each send starts its own thread, and results
 * arrive only through the given callback.
 */
public class HttpClient {
    private c0 client;
    private List<d.g.k.d_2<String,String>> pendingHeaders;

    public HttpClient() {
        c0.a builder = new c0.a();

        // Timeouts of 10, 10 and 30 seconds are set on the builder before the client is built.
        builder.c(10L, TimeUnit.SECONDS);
        builder.I(10L, TimeUnit.SECONDS);
        builder.H(30L, TimeUnit.SECONDS);

        this.client = builder.a();
        this.pendingHeaders = new ArrayList<d.g.k.d_2<String, String>>();
    }

    /**
     * Returns the body text only when a body exists and the response check passes. Otherwise, or
     * on a read error, returns null.
     */
    public static String getResponseBody(g0 response) {
            h0 body = response.a();
            if (body != null) {
                if (response.U()) {
                    try {
                        return body.k();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
    }

    /**
     * Writes the request body into a buffer and returns it as text. On IOException it returns the
     * fixed text "did not work" instead of throwing.
     */
    public static String requestBodyToString(f0 request) {
        try {
            final j.e_2 buffer = new j.e_2();
            request.f(buffer);
            return buffer.j0();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public void sendGet(y url, final i.g_2 callback) {

        e0.a requestBuilder = new e0.a();
        requestBuilder.d("User-Agent","ParkingManijak 5.2.6");
        requestBuilder.d("Accept","application/json");
        requestBuilder.j(url);

        // iterate through the pending headers adding them to the request
        for (d.g.k.d_2<String,String> header : this.pendingHeaders) {
            requestBuilder.a(header.a,header.b);
        }

        final e0 request = requestBuilder.b();
        Thread thread = new Thread() {
            @Override
            public void run() {
                client.F(request).C(callback);
            }
        };

        thread.start();

    }


    public y.a buildUrl(String url) {
        return y.l(url).j();
    }

    /**
     * Unlike sendGet, this takes a string URL and skips headers from addHeader. Content-Type is
     * fixed to form encoding, so requestBody must match it.
     */
    public void sendPost(String url,f0 requestBody,final i.g_2 callback) {
        e0.a requestBuilder = new e0.a();
        requestBuilder.d("User-Agent","ParkingManijak 5.2.6");
        requestBuilder.d("Accept","application/json");
        requestBuilder.d("Content-Type","application/x-www-form-urlencoded");
        requestBuilder.i(url);
        requestBuilder.g(requestBody);

        final e0 request = requestBuilder.b();
        Thread thread = new Thread() {
            @Override
            public void run() {
                client.F(request).C(callback);
            }
        };

        thread.start();

    }

    /**
     * Null names or values are ignored; duplicates are kept.
     */
    public void addHeader(String header,String value) {
        if (header != null && value != null) {
            this.pendingHeaders.add(new d.g.k.d_2<String, String>(header, value));
        }
    }

}
