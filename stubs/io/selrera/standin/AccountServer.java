// Stand-in for the vendor's account server, which can't be had here: the routes HttpApiClient, the statistics upload
// and the hub link call (accounts and sessions, password reset, push devices, log upload, texts, each user's buttons and
// their icons, tags, tasks and configs, a hub's tags and devices, a user's hubs, button and task triggers, legacy button
// grabs), served over HTTPS at the address HttpApiClient's hostname and port settings name, and at the vendor's host
// names that the app's code writes (this machine's lookup points them here). Everything lives in memory; a session is a
// random remember-me cookie. Facebook sign-in is a sign-in service: its route refuses every token.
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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * Every route runs inside the synchronized route method, and the public methods that read or
 * change the maps synchronize on the same server. So the maps see one request or test call at a
 * time, although each exchange has its own thread. Unlike the vendor's server, it offers those
 * test-side methods, which make buttons, claim them for a user without any request, and read back
 * the stored texts, mails, logs, hubs and statistics.
 */
public class AccountServer {
    private static class Account {
        final String email, firstName, lastName, uuid;
        String password;
        final Map<String, JsonObject> tasks = new LinkedHashMap<>();
        final Map<String, JsonObject> configs = new LinkedHashMap<>();
        final Map<Integer, String> tags = new LinkedHashMap<>();
        final List<String> devices = new ArrayList<>();
        final Map<String, JsonObject> hubs = new LinkedHashMap<>();

        Account(String email, String firstName, String lastName, String password) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
            this.uuid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** A button the vendor made (known by its uuid from the factory), with its owner once a user's app puts it. */
    private static class Button {
        final String uuid, macAddress, serialNumber, color;
        Account owner;
        String name = "", configuration, icon;
        // a new button's battery is full until an app reports its level
        int batteryLevel = 100;

        Button(String uuid, String macAddress, String serialNumber, String color) {
            this.uuid = uuid;
            this.macAddress = macAddress;
            this.serialNumber = serialNumber;
            this.color = color;
        }
    }

    /** A hub, known by the hub-uuid it sends, with its tags and push devices. */
    private static class Hub {
        final Map<Integer, String> tags = new LinkedHashMap<>();
        final List<String> devices = new ArrayList<>();
    }

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String appId;
    private final byte[] grabKey = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Button> buttons = new HashMap<>();
    private final Map<String, Hub> hubs = new HashMap<>();
    private final List<JsonObject> texts = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final List<JsonElement> statistics = new ArrayList<>();
    private int nextTagId = 1;

    /** Serves at the given address, answering only requests that carry the given app id. */
    public AccountServer(SSLContext sslContext, String appId, InetSocketAddress address) throws IOException {
        this.appId = appId;
        // The grab key is random for each server, so a verification_token signed here matches no
        // token from the vendor's server or from an earlier run of this one.
        random.nextBytes(grabKey);
        server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // each exchange on its own thread: a client that holds its connection open doesn't hold up the others
        server.setExecutor(executor);
        server.createContext("/api/v1/", exchange -> {
            Reply reply;
            try {
                reply = route(exchange);
            } catch (RuntimeException e) {
                // a body that isn't the JSON the route reads
                reply = error(400, 2);
            }
            answer(exchange, reply);
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The vendor's record of a button it made: the uuid its app reports once the button is verified, and its make. */
    public synchronized void makeButton(String uuid, String macAddress, String serialNumber, String color) {
        buttons.put(uuid, new Button(uuid, macAddress, serialNumber, color));
    }

    /** The button's icon, the address of its image. */
    public synchronized void setButtonIcon(String uuid, String icon) {
        buttons.get(uuid).icon = icon;
    }

    /** A user's app elsewhere (another phone of theirs) puts the button with a name: the user owns it. */
    public synchronized void putButton(String uuid, String email, String name) {
        JsonObject request = new JsonObject();
        request.addProperty("name", name);
        // Claims the button with no session, app id or HTTP request, as if the user's other phone
        // had sent a PUT with this name; the uuid must have been made with makeButton first, or
        // this throws NullPointerException.
        updateButton(accounts.get(email.toLowerCase()), buttons.get(uuid), request);
    }

    /** The hubs linked to the user so far, each as its request (hub_uuid and session_uuid). */
    public synchronized List<JsonObject> getHubs(String email) {
        return new ArrayList<>(accounts.get(email.toLowerCase()).hubs.values());
    }

    /** The statistics events uploaded so far. */
    public synchronized List<JsonElement> getStatistics() {
        return new ArrayList<>(statistics);
    }

    /** The texts sent for the app so far, each as its request (message and phone_numbers). */
    public synchronized List<JsonObject> getSentTexts() {
        return new ArrayList<>(texts);
    }

    /** The mails sent so far, each with to and text. */
    public synchronized List<JsonObject> getSentMails() {
        return new ArrayList<>(mails);
    }

    /** The logs uploaded so far, each with message, uuid, the file's size and the email of the user who sent it. */
    public synchronized List<JsonObject> getUploadedLogs() {
        return new ArrayList<>(logs);
    }

    /** The user's buttons as the button list answers them. */
    public synchronized JsonArray getButtons(String email) {
        return listButtons(accounts.get(email.toLowerCase()));
    }

    private static final class Reply {
        final int status;
        final JsonElement body;
        final String cookie;

        Reply(int status, JsonElement body, String cookie) {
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

    private static Reply ok(JsonElement body) {
        return new Reply(200, body, null);
    }

    private Reply session(Account account) {
        JsonObject body = new JsonObject();
        body.addProperty("email", account.email);
        body.addProperty("first_name", account.firstName);
        body.addProperty("last_name", account.lastName);
        body.addProperty("uuid", account.uuid);
        JsonArray methods = new JsonArray();
        methods.add("password");
        body.add("authentication_methods", methods);
        // Tokens are removed only by logout, so sessions in this stub never expire, and each login
        // adds a new token alongside the old ones.
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return new Reply(200, body, "shortcut-remember-me=" + token + "; Path=/; HttpOnly");
    }

    private boolean fromApp(HttpExchange exchange) {
        String sent = exchange.getRequestHeaders().getFirst("Flic-App-Id");
        return appId.equals(sent == null ? "" : sent);
    }

    private static String token(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("shortcut-remember-me=([^;]*)").matcher(cookie == null ? "" : cookie);
        return m.find() ? m.group(1) : null;
    }

    /** The hub that the request names, made at its first request; null when it names none. */
    private Hub hub(HttpExchange exchange) {
        String uuid = exchange.getRequestHeaders().getFirst("hub-uuid");
        // Only the presence of hub-secret is checked, never its value, and any new hub-uuid gets
        // an empty hub on the spot.
        if (uuid == null || uuid.isEmpty() || exchange.getRequestHeaders().getFirst("hub-secret") == null) {
            return null;
        }
        return hubs.computeIfAbsent(uuid, u -> new Hub());
    }

    private static JsonObject json(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : null;
    }

    private synchronized Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        // Statistics are routed before the app id check, so their uploads need only the statistics
        // key header.
        if (path.equals("statistics") && method.equals("POST")) {
            return uploadStatistics(exchange);
        }
        if (!fromApp(exchange)) {
            return error(403, 1);
        }
        String[] part = path.split("/");
        switch (method + " " + path) {
            case "POST users/signup":
                return signUp(exchange);
            case "POST users/login/basic-auth":
                return logIn(exchange);
            case "POST users/login/facebook":
                return error(401, 3);
            case "POST users/reset-password":
                return resetPassword(json(exchange));
            case "POST sms/":
                return sendSms(exchange);
            case "POST users/log":
                return uploadLog(exchange, sessions.get(token(exchange)));
            case "POST buttons/button-icons":
                return buttonIcons(json(exchange));
        }
        if (path.startsWith("buttons/hub/") || path.equals("devices/hub")) {
            Hub hub = hub(exchange);
            if (hub == null) {
                return error(401, 4);
            }
            if (method.equals("POST") && path.equals("devices/hub")) {
                return addDevice(hub.devices, json(exchange));
            } else if (path.equals("buttons/hub/tags")) {
                return method.equals("GET") ? ok(listTags(hub.tags)) : method.equals("POST") ? addTag(hub.tags, json(exchange)) : error(404, 0);
            } else if (method.equals("DELETE") && part.length == 4 && part[2].equals("tags")) {
                return deleteTag(hub.tags, part[3]);
            } else if (method.equals("POST") && part.length == 5 && part[3].equals("trigger")) {
                return trigger(json(exchange), hub.tags);
            }
            return error(404, 0);
        }
        Account account = sessions.get(token(exchange));
        if (account == null) {
            return error(401, 4);
        }
        switch (method + " " + path) {
            case "POST users/logout":
                sessions.remove(token(exchange));
                return new Reply(200, new JsonObject(), "shortcut-remember-me=; Path=/; HttpOnly");
            case "POST users/devices":
                return addDevice(account.devices, json(exchange));
            case "GET buttons":
                return ok(listButtons(account));
            case "GET tasks":
                return ok(list(account.tasks));
            case "GET configs":
                return ok(list(account.configs));
            case "GET buttons/tags":
                return ok(listTags(account.tags));
            case "POST buttons/tags":
                return addTag(account.tags, json(exchange));
            case "POST buttons/keys/grab-legacy-button":
                return grabLegacyButton(account, json(exchange));
            case "POST users/connect-hub-user":
                return connectHub(account, json(exchange));
        }
        if (part.length == 3 && part[0].equals("buttons") && part[1].equals("tags") && method.equals("DELETE")) {
            return deleteTag(account.tags, part[2]);
        } else if (part.length == 2 && part[0].equals("buttons")) {
            Button button = buttons.get(part[1]);
            if (button == null || (button.owner == null && method.equals("DELETE"))) {
                return error(404, 3);
            } else if (button.owner != null && button.owner != account) {
                return error(403, 1);
            }
            return method.equals("PUT") ? updateButton(account, button, json(exchange)) : method.equals("DELETE") ? deleteButton(button) : error(404, 0);
        } else if (part.length == 2 && (part[0].equals("tasks") || part[0].equals("configs"))) {
            Map<String, JsonObject> items = part[0].equals("tasks") ? account.tasks : account.configs;
            if (method.equals("PUT")) {
                return put(items, part[1], json(exchange), part[0].equals("tasks"));
            } else if (method.equals("DELETE")) {
                return items.remove(part[1]) != null ? ok(new JsonObject()) : error(404, 3);
            }
        } else if (part.length == 4 && part[2].equals("trigger") && method.equals("POST")) {
            boolean known = part[0].equals("tasks") ? account.tasks.containsKey(part[1])
                    : part[0].equals("buttons") && buttons.containsKey(part[1]) && buttons.get(part[1]).owner == account;
            return known ? trigger(json(exchange), account.tags) : error(404, 3);
        }
        return error(404, 0);
    }

    private synchronized Reply signUp(HttpExchange exchange) {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return error(403, 1);
        }
        JsonObject request = json(exchange);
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
        if (!"POST".equals(exchange.getRequestMethod())) {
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

    /** Gives the account a new password and mails it to the account's address. */
    private Reply resetPassword(JsonObject request) {
        String email = string(request, "email");
        Account account = email == null ? null : accounts.get(email.toLowerCase());
        if (account == null) {
            return error(404, 3);
        }
        String alphabet = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        account.password = password.toString();
        JsonObject mail = new JsonObject();
        mail.addProperty("to", account.email);
        // No mail leaves this stub: the message with the new password is only kept for
        // getSentMails.
        mail.addProperty("text", "Your password has been reset. Your new password: " + password);
        mails.add(mail);
        return ok(new JsonObject());
    }

    /** Sends the app's text to up to five numbers in international form, at most 160 characters long. */
    private synchronized Reply sendSms(HttpExchange exchange) {
        JsonObject request = json(exchange);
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
        // No text is sent from this stub; the whole request is only kept for getSentTexts.
        texts.add(request);
        return ok(new JsonObject());
    }

    /** Keeps the multipart upload's message, uuid and zipped log file. */
    private Reply uploadLog(HttpExchange exchange, Account account) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            return error(400, 2);
        }
        // ISO-8859-1 keeps each byte of the zipped file as one char
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            Matcher name = Pattern.compile("(?i)content-disposition: *form-data; *name=\"([^\"]+)\"").matcher(part);
            int content = part.indexOf("\r\n\r\n");
            if (name.find() && content >= 0 && part.endsWith("\r\n")) {
                fields.put(name.group(1), part.substring(content + 4, part.length() - 2));
            }
        }
        if (!fields.containsKey("message") || !fields.containsKey("uuid") || !fields.containsKey("file") || fields.get("file").isEmpty()) {
            return error(400, 2);
        }
        JsonObject log = new JsonObject();
        log.addProperty("message", new String(fields.get("message").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        log.addProperty("uuid", fields.get("uuid"));
        // Only the file's size is kept, as its char count, which under ISO-8859-1 equals its byte
        // count; the zipped log itself is dropped.
        log.addProperty("file_size", fields.get("file").length());
        log.addProperty("email", account == null ? null : account.email);
        logs.add(log);
        return ok(new JsonObject());
    }

    /** Keeps the batch of statistics events, a JSON array, sent with the statistics key. */
    private Reply uploadStatistics(HttpExchange exchange) {
        // Any value of the statistics key is accepted; only the header's presence is checked.
        if (exchange.getRequestHeaders().getFirst("Flic-Statistics-Key") == null) {
            return error(401, 4);
        }
        JsonElement batch;
        try {
            batch = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return error(400, 2);
        }
        if (!batch.isJsonArray()) {
            return error(400, 2);
        }
        for (JsonElement event : batch.getAsJsonArray()) {
            statistics.add(event);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return ok(answer);
    }

    /** Registers a push id (SNS or FCM) once. */
    private static Reply addDevice(List<String> devices, JsonObject request) {
        String type = string(request, "device_type");
        String pushId = string(request, "push_id");
        if (!"SNS".equals(type) && !"FCM".equals(type)) {
            return error(400, 41);
        }
        if (pushId == null || devices.contains(type + " " + pushId)) {
            return error(400, pushId == null ? 2 : 39);
        }
        devices.add(type + " " + pushId);
        return ok(new JsonObject());
    }

    private static JsonArray listTags(Map<Integer, String> tags) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> tag : tags.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", tag.getKey());
            item.addProperty("name", tag.getValue());
            list.add(item);
        }
        return list;
    }

    private Reply addTag(Map<Integer, String> tags, JsonObject request) {
        String name = string(request, "name");
        if (name == null || name.trim().isEmpty()) {
            return error(400, 63);
        }
        if (tags.containsValue(name)) {
            return error(400, 64);
        }
        int id = nextTagId++;
        tags.put(id, name);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return ok(answer);
    }

    private static Reply deleteTag(Map<Integer, String> tags, String id) {
        try {
            return tags.remove(Integer.valueOf(id)) != null ? ok(new JsonObject()) : error(404, 3);
        } catch (NumberFormatException e) {
            return error(404, 3);
        }
    }

    /** A press sent on to a web service: it needs its time and kind, and a tag must be one of the owner's. */
    private static Reply trigger(JsonObject request, Map<Integer, String> tags) {
        if (string(request, "pressed_at") == null || string(request, "click_type") == null) {
            return error(400, 14);
        }
        if (request.has("tag") && !tags.containsKey(request.get("tag").getAsInt())) {
            return error(400, 62);
        }
        // Nothing is forwarded to a web service here; a press that passes these checks is only
        // answered with an empty object.
        return ok(new JsonObject());
    }

    private JsonArray listButtons(Account account) {
        JsonArray list = new JsonArray();
        for (Button button : buttons.values()) {
            if (account == null || button.owner != account) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("mac_address", button.macAddress);
            item.addProperty("uuid", button.uuid);
            if (button.configuration != null) {
                item.addProperty("configuration", button.configuration);
            }
            item.addProperty("color", button.color);
            item.addProperty("serial_number", button.serialNumber);
            item.addProperty("name", button.name);
            item.addProperty("battery_level", button.batteryLevel);
            // Always true here, since only the caller's own buttons are listed.
            item.addProperty("can_edit", true);
            JsonObject owner = new JsonObject();
            owner.addProperty("first_name", account.firstName);
            owner.addProperty("last_name", account.lastName);
            owner.addProperty("email", account.email);
            item.add("owner", owner);
            list.add(item);
        }
        return list;
    }

    /** Each asked button's icon by its uuid, null where none is held. */
    private Reply buttonIcons(JsonObject request) {
        JsonObject icons = new JsonObject();
        for (JsonElement uuid : request.getAsJsonArray("uuids")) {
            Button button = buttons.get(uuid.getAsString());
            icons.addProperty(uuid.getAsString(), button == null ? null : button.icon);
        }
        JsonObject answer = new JsonObject();
        answer.add("uuids", icons);
        return ok(answer);
    }

    /** Links the hub that the request names to the user (once). */
    private static Reply connectHub(Account account, JsonObject request) {
        if (string(request, "hub_uuid") == null) {
            return error(400, 2);
        }
        // A second link of the same hub replaces the stored request instead of failing.
        account.hubs.put(string(request, "hub_uuid"), request);
        return ok(new JsonObject());
    }

    /** A user's app puts a button it holds: the first put makes the user its owner; an empty name keeps the one held. */
    private static Reply updateButton(Account account, Button button, JsonObject request) {
        String name = string(request, "name");
        String configuration = string(request, "configuration");
        if (name == null && configuration == null && !request.has("battery_level")) {
            return error(400, 15);
        }
        if (name != null && name.length() > 64) {
            return error(400, 11);
        }
        if (configuration != null) {
            try {
                JsonParser.parseString(configuration);
            } catch (RuntimeException e) {
                return error(400, 12);
            }
        }
        if (request.has("battery_level") && (request.get("battery_level").getAsInt() < 0 || request.get("battery_level").getAsInt() > 100)) {
            return error(400, 13);
        }
        // A put on an unowned button by any signed-in user makes them its owner; route has already
        // refused buttons owned by someone else.
        button.owner = account;
        if (name != null && !name.isEmpty()) {
            button.name = name;
        }
        if (configuration != null) {
            button.configuration = configuration;
        }
        if (request.has("battery_level")) {
            button.batteryLevel = request.get("battery_level").getAsInt();
        }
        return ok(new JsonObject());
    }

    /** The user gives the button up: it keeps nothing of theirs. */
    private static Reply deleteButton(Button button) {
        button.owner = null;
        button.name = "";
        button.configuration = null;
        return ok(new JsonObject());
    }

    private static JsonArray list(Map<String, JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            list.add(item);
        }
        return list;
    }

    /** Stores a task or config under its uuid, the fields sent replacing those held. */
    private static Reply put(Map<String, JsonObject> items, String uuid, JsonObject request, boolean task) {
        JsonObject item = items.containsKey(uuid) ? items.get(uuid) : new JsonObject();
        item.addProperty("uuid", uuid);
        for (String field : task ? new String[]{"name", "configuration", "icon", "color"} : new String[]{"name", "configuration"}) {
            if (string(request, field) != null) {
                item.addProperty(field, string(request, field));
            }
        }
        if (task && request.has("show_notification") && !request.get("show_notification").isJsonNull()) {
            item.addProperty("show_notification", request.get("show_notification").getAsBoolean());
        }
        if (task && !item.has("allow_remote_trigger")) {
            item.addProperty("allow_remote_trigger", false);
        }
        if (!item.has("name") || (task && (!item.has("icon") || !item.has("color")))) {
            return error(400, 2);
        }
        items.put(uuid, item);
        return ok(new JsonObject());
    }

    /** Signs the button's grab token for a button the user owns, with the server's key. */
    private Reply grabLegacyButton(Account account, JsonObject request) {
        String uuid = string(request, "button_uuid");
        String token = string(request, "token");
        if (uuid == null || token == null) {
            return error(400, 2);
        }
        Button button = buttons.get(uuid);
        if (button == null || button.owner == null) {
            return error(404, 3);
        }
        if (button.owner != account) {
            return error(403, 1);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(grabKey, "HmacSHA256"));
            byte[] signature = mac.doFinal((uuid + ":" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : signature) {
                hex.append(String.format("%02x", b));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("verification_token", hex.toString());
            return ok(answer);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // no connection is kept open past its answer, so none outlives the server
        exchange.getResponseHeaders().set("Connection", "close");
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
