// Stand-in for the vendor's account server, which can't be had here: the user calls HttpApiClient makes to
// sign up, log in and send texts, served over HTTPS on a loopback port that HttpApiClient's hostname and port point at.
// Accounts live in memory; a session is a random remember-me cookie.
package io.selrera.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public class AccountServer {
    private static class Account {
        final String email, firstName, lastName, password, uuid;

        Account(String email, String firstName, String lastName, String password) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
            this.uuid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    private final HttpsServer server;
    private final String appId;
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<JsonObject> texts = new ArrayList<>();

    /** Serves on 127.0.0.1 at a free port, answering only requests that carry the given app id. */
    public AccountServer(SSLContext sslContext, String appId) throws IOException {
        this.appId = appId;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/v1/users/signup", exchange -> answer(exchange, signUp(exchange)));
        server.createContext("/api/v1/users/login/basic-auth", exchange -> answer(exchange, logIn(exchange)));
        server.createContext("/api/v1/sms/", exchange -> answer(exchange, sendSms(exchange)));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The texts sent for the app so far, each as its request (message and phone_numbers). */
    public synchronized List<JsonObject> getSentTexts() {
        return new ArrayList<>(texts);
    }

    private static final class Reply {
        final int status;
        final JsonObject body;
        final String cookie;

        Reply(int status, JsonObject body, String cookie) {
            this.status = status;
            this.body = body;
            this.cookie = cookie;
        }
    }

    private static Reply error(int status, int code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return new Reply(status, body, null);
    }

    private static Reply session(Account account) {
        JsonObject body = new JsonObject();
        body.addProperty("email", account.email);
        body.addProperty("first_name", account.firstName);
        body.addProperty("last_name", account.lastName);
        body.addProperty("uuid", account.uuid);
        JsonArray methods = new JsonArray();
        methods.add("password");
        body.add("authentication_methods", methods);
        return new Reply(200, body, "shortcut-remember-me=" + UUID.randomUUID() + "; Path=/; HttpOnly");
    }

    private boolean fromApp(HttpExchange exchange) {
        return appId.equals(exchange.getRequestHeaders().getFirst("Flic-App-Id"));
    }

    private synchronized Reply signUp(HttpExchange exchange) throws IOException {
        if (!fromApp(exchange) || !"POST".equals(exchange.getRequestMethod())) {
            return error(403, 1);
        }
        JsonObject request;
        try {
            request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, 2);
        }
        String email = request.has("email") ? request.get("email").getAsString() : "";
        String password = request.has("password") ? request.get("password").getAsString() : "";
        String firstName = request.has("first_name") ? request.get("first_name").getAsString() : "";
        String lastName = request.has("last_name") ? request.get("last_name").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, 24);
        }
        if (password.length() < 6) {
            return error(400, 25);
        }
        if (firstName.isEmpty()) {
            return error(400, 26);
        }
        if (lastName.isEmpty()) {
            return error(400, 27);
        }
        if (accounts.containsKey(email.toLowerCase())) {
            return error(400, 28);
        }
        Account account = new Account(email, firstName, lastName, password);
        accounts.put(email.toLowerCase(), account);
        return session(account);
    }

    private synchronized Reply logIn(HttpExchange exchange) {
        if (!fromApp(exchange) || !"POST".equals(exchange.getRequestMethod())) {
            return error(403, 1);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return error(401, 3);
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        Account account = colon < 0 ? null : accounts.get(credentials.substring(0, colon).toLowerCase());
        if (account == null || !account.password.equals(credentials.substring(colon + 1))) {
            return error(401, 3);
        }
        return session(account);
    }

    /** Sends the app's text to up to five numbers in international form, at most 160 characters long. */
    private synchronized Reply sendSms(HttpExchange exchange) {
        if (!fromApp(exchange) || !"POST".equals(exchange.getRequestMethod())) {
            return error(403, 1);
        }
        JsonObject request;
        try {
            request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, 2);
        }
        JsonArray numbers = request.has("phone_numbers") ? request.getAsJsonArray("phone_numbers") : new JsonArray();
        String message = request.has("message") ? request.get("message").getAsString() : "";
        if (numbers.size() == 0) {
            return error(400, 54);
        }
        if (numbers.size() > 5) {
            return error(400, 70);
        }
        for (JsonElement number : numbers) {
            if (!number.getAsString().matches("\\+\\d{7,15}")) {
                return error(400, 73);
            }
        }
        if (message.length() > 160) {
            return error(400, 55);
        }
        texts.add(request);
        return new Reply(200, new JsonObject(), null);
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
