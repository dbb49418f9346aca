/*
 * Runs an HTTP server on the loopback interface that accepts every path and answers 200 with a
 * body chosen from the request URI. It records each request as method, URI, Authorization header
 * and UTF-8 body in a shared list, and does so before the reply is sent, so a client that has read
 * its response will find its request there. The port is picked by probing upward from a random
 * start, and close stops the server at once.
 */
package io.selrera.actions.java;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

/**
 * A loopback stand-in for a device or web API: records each request and answers with a set body.
 */
public class LoopbackHost implements AutoCloseable {
    public static class Request {
        /**
         * authorization is null when the request had no such header; body is gunzipped first when
         * the request was sent with gzip content encoding.
         */
        public final String method, uri, authorization, body;

        Request(String method, String uri, String authorization, String body) {
            this.method = method;
            this.uri = uri;
            this.authorization = authorization;
            this.body = body;
        }
    }

    /**
     * Kept in arrival order, so index 0 is the first request the server took.
     */
    public final List<Request> requests = new ArrayList<>();
    private final HttpServer server;

    public LoopbackHost(final String reply) throws IOException {
        this(uri -> reply);
    }

    /** Answers each request with the body that reply gives for its URI. */
    public LoopbackHost(final Function<String, String> reply) throws IOException {
        server = bindBelow32768();
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // The server's thread appends here while the test thread reads, so appends go through
            // the list's own lock.
            synchronized (requests) {
                requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders().getFirst("Authorization"), body.toString(StandardCharsets.UTF_8)));
            }
            byte[] bytes = reply.apply(exchange.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count: the object with status
            // success used by the tests is 20 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Some hosts' ports are kept in a short, so the stand-in takes a port that fits. */
    private static HttpServer bindBelow32768() throws IOException {
        // nextInt(10000) gives 0 to 9999, so probing starts between 20000 and 29999; a port
        // already in use moves on to the next number, and any other IOException ends the search.
        for (int port = 20000 + new Random().nextInt(10000); ; port++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                // taken: try the next one
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
