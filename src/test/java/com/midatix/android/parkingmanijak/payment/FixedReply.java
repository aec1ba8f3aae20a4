/*
 * Serves one fixed body with status 200 for any path on a loopback port, closing each exchange
 * after writing it.
 */
package com.midatix.android.parkingmanijak.payment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import static java.nio.charset.StandardCharsets.UTF_8;

/** For the rule tests: a local server that answers every request with one body, such as a reply the stand-in never gives. */
final class FixedReply implements AutoCloseable {
    private final HttpServer server;
    final String url;

    FixedReply(String body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back into url only after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(UTF_8);
            // The length is counted in UTF-8 bytes, not in characters.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
