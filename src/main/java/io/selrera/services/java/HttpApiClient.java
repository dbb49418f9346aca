/*
 * Talks to a remote JSON API over HTTPS for users, hubs, buttons, tasks, configs, tags, SMS and
 * log uploads, turning each HTTP outcome into a status-bearing response object instead of
 * throwing. Each public method builds a URL from the fixed scheme, host and port plus a path,
 * optionally a JSON or multipart body, and hands it to one of the private wrappers. The wrappers
 * stack callbacks: the outer layer adds the app id and secret headers, the inner layer adds either
 * the remember-me cookie or the hub identity headers, and then one of four execute helpers picks
 * the HTTP verb and sends. The only shared mutable state is the remember-me token, which is
 * captured when a request is built and refreshed by storeCookies from Set-Cookie headers, with
 * listeners told when it crosses between empty and set. A host that cannot be resolved is reported
 * as a network error in most methods, and every other exception is logged and reported as an HTTP
 * error.
 */
package io.selrera.services.java;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Hub;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.service.Service2;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;

public class HttpApiClient extends API {
    private final static Logger logger = org.slf4j.LoggerFactory.getLogger(HttpApiClient.class);
    /**
     * Fixed at construction: scheme, hostname and port are combined with a path by every public
     * method to build its URL, and appId and appSecret are sent as headers by every wrapper,
     * whether the call identifies a user or a hub.
     */
    private final String scheme;
    private final String hostname;
    private final int port;
    private final String appId;
    private final String appSecret;
    /**
     * Null or empty means no remember-me cookie is sent. It is written only under the lock on this
     * instance, in setToken and storeCookies.
     */
    private String rememberMeToken;

    /**
     * Keyed by String and read only while holding the lock on this instance. storeCookies and
     * setToken both notify every entry.
     */
    private Map<String, Listener> listeners;

    /** Told when the remember-me token goes from empty to set and back. */
    public interface Listener {
        /**
         * Called from setToken on every call, with exactly the value passed, null included, and
         * from storeCookies only when a response turns a null or empty token into a non-empty one.
         */
        void onRememberMeTokenSet(String rememberMeToken);

        /**
         * Called only from storeCookies, when a response replaces a non-empty token with an empty
         * one; setToken never calls it, even when given null.
         */
        void onRememberMeTokenCleared();
    }

    /**
     * Reads the field without taking the lock; it is null until a response stores a cookie or
     * setToken is called.
     */
    @Override
    public String getSessionToken() {
        return rememberMeToken;
    }

    /**
     * Unlike storeCookies, this notifies on every call, even when the value is unchanged or empty,
     * and always through onRememberMeTokenSet. Holding the instance lock keeps these notifications
     * from interleaving with those fired by storeCookies on another thread.
     */
    @Override
    public void setToken(String rememberMeToken) {
        synchronized (this) {
            this.rememberMeToken = rememberMeToken;
            for (Listener listener : listeners.values()) {
                listener.onRememberMeTokenSet(rememberMeToken);
            }
        }
    }

    /**
     * The scheme is always "https". The token starts as null, so requests send no cookie until a
     * response sets one or setToken is called.
     */
    public HttpApiClient(String appId, String appSecret, String hostname, int port) {
        this.scheme = "https";
        this.hostname = hostname;
        this.port = port;
        this.appId = appId;
        this.appSecret = appSecret;
        // Starting at null makes the Strings.isNullOrEmpty checks in the remember-me wrappers skip
        // the Cookie header, so the first login request goes out without one.
        this.rememberMeToken = null;
        // A plain HashMap, so any code that adds or removes listeners needs the same instance lock
        // that the notification loops hold while iterating.
        listeners = new HashMap<>();
    }

    /**
     * Scans every Set-Cookie value of a response for the remember-me cookie and, on each match
     * that differs from the stored token, replaces it and notifies listeners of an empty-to-set or
     * set-to-empty change. Example: stored null, header "shortcut-remember-me=abc; Path=/" gives
     * token "abc" and every listener gets onRememberMeTokenSet("abc"); a later
     * "shortcut-remember-me=; Path=/" gives "" and every listener gets onRememberMeTokenCleared.
     */
    private void storeCookies(HttpResponse response) {
        // The header map holds all Set-Cookie values as a list; a response without the header
        // yields null, which skips the whole scan and leaves the token as it was.
        List<String> cookies = (List<String>) response.getHeaders().get("set-cookie");
        if (cookies != null) {
            // The lazy group stops at the first semicolon, so a match needs a semicolon after the
            // value; a value ending the header with no attributes after it does not match and
            // leaves the token unchanged.
            Pattern pattern = Pattern.compile("shortcut-remember-me=(.*?);");
            for (String cookie : cookies) {
                Matcher m = pattern.matcher(cookie);
                // find matches anywhere in the header value, not only at its start; if several
                // headers match, each one is applied in list order and the last one wins.
                if (m.find()) {
                    final String token = m.group(1);
                    // Compare, swap and notify run under one lock, so two responses handled on
                    // different threads cannot both see the old value and fire the same transition
                    // twice.
                    synchronized (this) {
                        // Objects.equal treats two nulls as equal and never dereferences null; an
                        // unchanged token produces no log line and no callbacks, which is why the
                        // repeated storeCookies calls on one response are harmless.
                        if (!Objects.equal(token, rememberMeToken)) {
                            // The old value is kept so the loop below can tell which way the token
                            // crossed the empty boundary.
                            final String previousToken = rememberMeToken;
                            rememberMeToken = token;
                            logger.debug("cookie updated");
                            for (Listener listener : listeners.values()) {
                                // Only crossings of the empty boundary fire callbacks: a change
                                // from one non-empty token to another, such as "abc" to "def",
                                // updates the field with no notification at all.
                                if (Strings.isNullOrEmpty(rememberMeToken) && !Strings.isNullOrEmpty(previousToken)) {
                                    listener.onRememberMeTokenCleared();
                                } else if (!Strings.isNullOrEmpty(rememberMeToken) && Strings.isNullOrEmpty(previousToken)) {
                                    listener.onRememberMeTokenSet(rememberMeToken);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a DELETE with the app id and secret. It runs storeCookies on every response before
     * handing the response to the inner callback. The hub and remember-me DELETE variants both go
     * through here.
     */
    private HttpResponse getWithAppHeaders(String url, final HttpCallback callback) throws IOException {
        return executeGet(url, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // App headers are set before the inner callback runs, so an inner callback could
                // overwrite them; the remember-me and hub callbacks only touch other headers.
                request.getHeaders().set("Flic-App-Id", appId);
                request.getHeaders().set("Flic-App-Secret", appSecret);
                callback.onRequest(request);
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Cookies are stored before the inner onResponse runs, so inner callbacks and the
                // caller already see the new token; the remember-me callback calls storeCookies
                // again on the same response and then finds nothing to change.
                storeCookies(response);
                callback.onResponse(response);
            }
        });
    }

    /**
     * DELETE that sends the stored remember-me token as a cookie and stores any token the response
     * returns.
     */
    private HttpResponse getWithRememberMe(String url) throws IOException {
        // The token is read once, before the request is built, and captured by the callback; a
        // token stored by another thread between this read and sending is not used for this
        // request.
        final String token = rememberMeToken;
        return getWithAppHeaders(url, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                if (!Strings.isNullOrEmpty(token)) {
                    // setCookie sets the whole Cookie header, so the remember-me cookie is the
                    // only cookie this request carries.
                    request.getHeaders().setCookie("shortcut-remember-me=" + token);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Repeats the store already done by getWithAppHeaders; by now the token matches,
                // so this call changes nothing and fires no callbacks.
                storeCookies(response);
            }
        });
    }

    /**
     * DELETE that identifies the hub instead of a user; no remember-me cookie is sent. Cookies on the
     * response are still stored by the getWithAppHeaders wrapper.
     */
    private HttpResponse getWithHubHeaders(String url) throws IOException {
        return getWithAppHeaders(url, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // Hub values are read from the Hub singleton when each request is built, so they
                // reflect its state at send time; the session header carries the firmware version
                // and the secret header carries the serial number, as these calls show.
                request.getHeaders().set("hub-uuid", Hub.getInstance().getUuid());
                request.getHeaders().set("hub-session-uuid", Hub.getInstance().getFirmwareVersion());
                request.getHeaders().set("hub-secret", Hub.getInstance().getSerialNumber());
            }

            @Override
            public void onResponse(HttpResponse response) {

            }
        });
    }

    /**
     * The order is fixed for every execute helper: build the request, let the callback set
     * headers, send, then let the callback see the response before returning it, so a caller only
     * gets the response after cookies have been handled.
     */
    private static HttpResponse executeGet(String url, HttpCallback callback) throws IOException {
        // Builds a DELETE with no body; each call makes a fresh request factory from the shared
        // static transport, with no request initializer.
        HttpRequest request = HttpClient.transport.createRequestFactory().buildDeleteRequest(new GenericUrl(url));
        callback.onRequest(request);
        HttpResponse response = execute(request);
        callback.onResponse(response);
        return response;
    }

    /**
     * GET without a body that sends the stored remember-me token. As in getWithRememberMe, the
     * token is read before the request is built, and storeCookies runs twice on the response.
     */
    private HttpResponse postWithRememberMe(String url) throws IOException {
        final String token = rememberMeToken;
        return postWithAppHeaders(url, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // An empty token is treated like null, so after a clear no cookie is sent.
                if (!Strings.isNullOrEmpty(token)) {
                    request.getHeaders().setCookie("shortcut-remember-me=" + token);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                // A second store on the same response, after postWithAppHeaders already stored it;
                // the token is equal by then, so no listener fires.
                storeCookies(response);
            }
        });
    }

    /**
     * GET without a body that identifies the hub. No remember-me cookie is sent, but
     * postWithAppHeaders still stores cookies from the response.
     */
    private HttpResponse postWithHubHeaders(String url) throws IOException {
        return postWithAppHeaders(url, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // Same hub identity headers as the DELETE variant, read from the Hub singleton
                // when the request is built.
                request.getHeaders().set("hub-uuid", Hub.getInstance().getUuid());
                request.getHeaders().set("hub-session-uuid", Hub.getInstance().getFirmwareVersion());
                request.getHeaders().set("hub-secret", Hub.getInstance().getSerialNumber());
            }

            @Override
            public void onResponse(HttpResponse response) {

            }
        });
    }

    private static HttpResponse executePost(String url, HttpCallback callback) throws IOException {
        // Builds a GET with no body; the request goes through the same header, send and response
        // order as the other helpers.
        HttpRequest request = HttpClient.transport.createRequestFactory().buildGetRequest(new GenericUrl(url));
        callback.onRequest(request);
        HttpResponse response = execute(request);
        callback.onResponse(response);
        return response;
    }

    /**
     * POST with a body, plus the app id and secret. Unlike getWithAppHeaders, this wrapper does not
     * call storeCookies. Only callbacks that call it themselves, as getWithRememberMeBody and
     * userLogin do, pick up a new token.
     */
    private HttpResponse getWithAppHeadersBody(String url, HttpContent content, final HttpCallback callback) throws IOException {
        return executeGetWithBody(url, content, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // The app id and secret are the only headers this wrapper adds; the inner callback
                // supplies the cookie, hub headers or Authorization header.
                request.getHeaders().set("Flic-App-Id", appId);
                request.getHeaders().set("Flic-App-Secret", appSecret);
                callback.onRequest(request);
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Passes the response straight through, so cookies are stored only if the inner
                // callback does it.
                callback.onResponse(response);
            }
        });
    }

    /**
     * POST with a body that sends the stored remember-me token. Most user calls go through here.
     * storeCookies runs once per response, from the inner callback.
     */
    private HttpResponse getWithRememberMeBody(String url, HttpContent content) throws IOException {
        final String token = rememberMeToken;
        return getWithAppHeadersBody(url, content, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                if (!Strings.isNullOrEmpty(token)) {
                    request.getHeaders().setCookie("shortcut-remember-me=" + token);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                // The only cookie store on this path; without it, signup, logout, the access-token
                // login and every other user POST could not change the stored token, and the login
                // and signup results would not carry a fresh one.
                storeCookies(response);
            }
        });
    }

    /**
     * POST with a body that identifies the hub. Neither this callback nor getWithAppHeadersBody
     * calls storeCookies, so hub calls sent this way never change the stored token.
     */
    private HttpResponse getWithHubHeadersBody(String url, HttpContent content) throws IOException {
        return getWithAppHeadersBody(url, content, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // Hub identity replaces the remember-me cookie; since nothing on this path calls
                // storeCookies, a hub POST leaves the user token and listeners untouched.
                request.getHeaders().set("hub-uuid", Hub.getInstance().getUuid());
                request.getHeaders().set("hub-session-uuid", Hub.getInstance().getFirmwareVersion());
                request.getHeaders().set("hub-secret", Hub.getInstance().getSerialNumber());
            }

            @Override
            public void onResponse(HttpResponse response) {

            }
        });
    }

    private static HttpResponse executeGetWithBody(String url, HttpContent content, HttpCallback callback) throws IOException {
        // Builds a POST carrying the given content; the content's own media type is used for the
        // body.
        HttpRequest request = HttpClient.transport.createRequestFactory().buildPostRequest(new GenericUrl(url), content);
        callback.onRequest(request);
        HttpResponse response = execute(request);
        callback.onResponse(response);
        return response;
    }

    /**
     * Two-phase hook used by every wrapper: onRequest runs after the request is built and before
     * it is sent, onResponse after execute returns, for any status, since execute does not throw
     * on error codes. Wrappers nest these, with the outer callback adding app headers and then
     * delegating inward.
     */
    private interface HttpCallback {
        void onRequest(HttpRequest request);
        void onResponse(HttpResponse response);
    }

    /**
     * GET counterpart of getWithAppHeaders. It sets the app values first, then the inner
     * callback, and stores cookies before calling the inner onResponse.
     */
    private HttpResponse postWithAppHeaders(String url, final HttpCallback callback) throws IOException {
        return executePost(url, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // App id and secret are set first and the inner callback second, matching the
                // DELETE wrapper, so both GET variants send the same app identity.
                request.getHeaders().set("Flic-App-Id", appId);
                request.getHeaders().set("Flic-App-Secret", appSecret);
                callback.onRequest(request);
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Stores cookies before the inner callback, so a hub GET through
                // postWithHubHeaders can still change the user token and fire listeners.
                storeCookies(response);
                callback.onResponse(response);
            }
        });
    }

    /**
     * PUT counterpart of postWithAppHeaders. Unlike getWithAppHeadersBody, it does call
     * storeCookies itself.
     */
    private HttpResponse postWithAppHeadersBody(String url, HttpContent content, final HttpCallback callback) throws IOException {
        return executePostWithBody(url, content, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // Same app headers as the other wrappers; the inner callback then adds the cookie
                // for the PUT calls.
                request.getHeaders().set("Flic-App-Id", appId);
                request.getHeaders().set("Flic-App-Secret", appSecret);
                callback.onRequest(request);
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Stores cookies first, then the inner remember-me callback stores them again with
                // no effect, since the token already matches.
                storeCookies(response);
                callback.onResponse(response);
            }
        });
    }

    /**
     * PUT with a body that sends the stored remember-me token. storeCookies runs twice on each
     * response, once here and once in postWithAppHeadersBody.
     */
    private HttpResponse postWithRememberMeBody(String url, HttpContent content) throws IOException {
        final String token = rememberMeToken;
        return postWithAppHeadersBody(url, content, new HttpCallback() {
            @Override
            public void onRequest(HttpRequest request) {
                // Skips the cookie for a null or empty token, so a PUT before login goes out with
                // app headers only.
                if (!Strings.isNullOrEmpty(token)) {
                    request.getHeaders().setCookie("shortcut-remember-me=" + token);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                storeCookies(response);
            }
        });
    }

    private static HttpResponse executePostWithBody(String url, HttpContent content, HttpCallback callback) throws IOException {
        // Builds a PUT carrying the given content, then follows the same header, send and response
        // order as the other helpers.
        HttpRequest request = HttpClient.transport.createRequestFactory().buildPutRequest(new GenericUrl(url), content);
        callback.onRequest(request);
        HttpResponse response = execute(request);
        callback.onResponse(response);
        return response;
    }

    private static HttpResponse execute(HttpRequest request) throws IOException {
        // The query string is left out of the log since it may carry access tokens
        String requestUrl = String.valueOf(request.getUrl());
        // With no '?' in the URL, indexOf gives -1 and the whole URL is logged.
        int queryStart = requestUrl.indexOf('?');
        logger.debug("execute: " + (queryStart >= 0 ? requestUrl.substring(0, queryStart) : requestUrl));
        // With error throwing turned off, 4xx and 5xx responses come back as ordinary responses,
        // which is what lets every public method branch on getStatusCode.
        request.setThrowExceptionOnExecuteError(false);
        try {
            HttpResponse response = request.execute();
            logger.debug("response code: " + response.getStatusCode());
            // Only statuses above 400 are logged at error level; a 400 is logged at debug level
            // only, through the status line above.
            if (response.getStatusCode() > 400) {
                logger.error("error");
            }
            return response;
        } catch(IOException ex) {
            // Transport failures are logged here and rethrown; the callers' generic catch logs
            // them again, except UnknownHostException, which callers turn into a status without
            // logging.
            logger.error("", ex);
            throw ex;
        }
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        // No other services are needed before this one can run.
        return ImmutableSet.of();
    }

    /**
     * Nothing to wire up; the client is usable as soon as it is constructed.
     */
    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {

    }

    @Override
    public HubAddDeviceResponse addHubDevice(String pushToken, String deviceType) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/devices/hub").build().toString();

        HashMap<String, Object> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("push_id", pushToken);
        // Both fields go in the JSON body exactly as given, keyed by the server's names.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, params);

        try {
            // A POST with hub headers; nothing on this path stores cookies, so the user token
            // stays as it was.
            HttpResponse response = getWithHubHeadersBody(url, content);

            // 200 is success; a 400 body is read as JSON and its "code" field picks a specific
            // status, with codes outside the switch falling to HTTP error; 401 is an auth error,
            // and any other status is an HTTP error.
            if (response.getStatusCode() == 200) {
                return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_SUCCESS);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                // If the 400 body is not a JSON object or has no integer "code", parsing throws
                // and the generic catch turns it into an HTTP error after logging.
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();

                switch (response_code) {
                    case 39:
                        return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_DUPLICATE_DEVICE);
                    case 41:
                        return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_INVALID_DEVICE_TYPE);
                    case 2:
                        return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_JSON_ERROR);
                }
                return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_HTTP_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_AUTH_ERROR);
            } else {
                return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_HTTP_ERROR);
            }

        } catch (UnknownHostException ex) {
            // An unresolvable host is the only failure reported as a network error; timeouts and
            // other IO failures fall to the generic catch and become HTTP errors.
            return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new HubAddDeviceResponse(HubAddDeviceResponse.HubAddDeviceStatus.HUB_ADD_DEVICE_HTTP_ERROR);
        }
    }

    @Override
    public UserAddDeviceResponse addUserDevice(String pushToken, String deviceType) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/devices").build().toString();

        HashMap<String, Object> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("push_id", pushToken);
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, params);

        try {
            // Same body and status mapping as addHubDevice, but sent as the user with the
            // remember-me cookie, and a cookie in the response replaces the stored token.
            HttpResponse response = getWithRememberMeBody(url, content);

            if (response.getStatusCode() == 200) {
                return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_SUCCESS);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();

                switch (response_code) {
                    case 39:
                        return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_DUPLICATE_DEVICE);
                    case 41:
                        return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_INVALID_DEVICE_TYPE);
                    case 2:
                        return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_JSON_ERROR);
                }
                return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_HTTP_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_AUTH_ERROR);
            } else {
                return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_HTTP_ERROR);
            }

        } catch (UnknownHostException ex) {
            return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserAddDeviceResponse(UserAddDeviceResponse.UserAddDeviceStatus.USER_ADD_DEVICE_HTTP_ERROR);
        }
    }

    @Override
    public UserLoginResponse loginUser(final String email, final String password) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/login/basic-auth").build().toString();

        HashMap<String, Object> params = new HashMap<>();
        // An empty JSON object is sent as the body; the credentials travel only in the
        // Authorization header.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, params);
        try {
            // Uses the app-headers wrapper directly, so no old remember-me cookie is sent with the
            // credentials; this callback stores the new cookie itself because that wrapper does
            // not.
            HttpResponse response = getWithAppHeadersBody(url, content, new HttpCallback() {
                @Override
                public void onRequest(HttpRequest request) {
                    String auth = email + ":" + password;
                    String encoded = new String(com.google.api.client.util.Base64.encodeBase64(auth.getBytes()));
                    request.getHeaders().setAuthorization("Basic " + encoded);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    storeCookies(response);
                }
            });

            if (response.getStatusCode() == 200) {
                try {
                    String body = response.parseAsString();
                    JsonElement jelement = new JsonParser().parse(body);
                    JsonObject jobject = jelement.getAsJsonObject();
                    String semail = jobject.get("email").getAsString();

                    String first_name = jobject.get("first_name").getAsString();
                    String last_name = jobject.get("last_name").getAsString();
                    String uuid = jobject.get("uuid").getAsString();

                    // A missing "authentication_methods" field gives null and the loop then
                    // throws, which the inner catch turns into an HTTP error.
                    JsonArray jarray = jobject.getAsJsonArray("authentication_methods");
                    List<String> authentication_methods = new ArrayList<>();
                    for (JsonElement elem : jarray) {
                        authentication_methods.add(elem.getAsString());
                    }

                    // rememberMeToken is read after the response was handled, so it holds the
                    // token storeCookies just took from this response, or the previous one if the
                    // response set none.
                    return new UserLoginResponse(UserLoginResponse.UserLoginStatus.USER_LOGIN_SUCCESS, semail, first_name, last_name, uuid, authentication_methods, rememberMeToken);
                } catch (Exception ex) {
                    // Any missing field or wrong type in a 200 body becomes an HTTP error with no
                    // user data, never a success with partial data.
                    logger.error("", ex);
                    return new UserLoginResponse(UserLoginResponse.UserLoginStatus.USER_LOGIN_HTTP_ERROR, null, null, null, null, null, null);
                }
            } else if (response.getStatusCode() == 401) {
                return new UserLoginResponse(UserLoginResponse.UserLoginStatus.USER_LOGIN_FAILURE, null, null, null, null, null, null);
            } else {
                return new UserLoginResponse(UserLoginResponse.UserLoginStatus.USER_LOGIN_HTTP_ERROR, null, null, null, null, null, null);
            }

        } catch (UnknownHostException ex) {
            return new UserLoginResponse(UserLoginResponse.UserLoginStatus.USER_LOGIN_NETWORK_ERROR, null, null, null, null, null, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserLoginResponse(UserLoginResponse.UserLoginStatus.USER_LOGIN_HTTP_ERROR, null, null, null, null, null, null);
        }
    }

    @Override
    public UserLoginFacebookResponse loginWithFacebook(String facebookAccessToken) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        // The access token travels in the query string, which execute leaves out of its log line.
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/login/facebook").addQuery("access_token", facebookAccessToken).build().toString();

        HashMap<String, Object> params = new HashMap<>();
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, params);
        try {
            // Sent with any stored remember-me cookie; the inner callback stores the new cookie
            // before the body is read, so the token returned below is the fresh one.
            HttpResponse response = getWithRememberMeBody(url, content);

            if (response.getStatusCode() == 200) {
                // No inner try here: a malformed 200 body reaches the outer catch and also ends as
                // an HTTP error, after logging.
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                String semail = jobject.get("email").getAsString();

                String first_name = jobject.get("first_name").getAsString();
                String last_name = jobject.get("last_name").getAsString();
                String uuid = jobject.get("uuid").getAsString();

                JsonArray jarray = jobject.getAsJsonArray("authentication_methods");
                List<String> authentication_methods = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    authentication_methods.add(elem.getAsString());
                }

                return new UserLoginFacebookResponse(UserLoginFacebookResponse.UserLoginFacebookStatus.USER_LOGIN_FACEBOOK_SUCCESS, semail, first_name, last_name, uuid, authentication_methods, rememberMeToken);
            } else if (response.getStatusCode() == 401) {
                return new UserLoginFacebookResponse(UserLoginFacebookResponse.UserLoginFacebookStatus.USER_LOGIN_FACEBOOK_FAILURE, null, null, null, null, null, null);
            } else {
                return new UserLoginFacebookResponse(UserLoginFacebookResponse.UserLoginFacebookStatus.USER_LOGIN_FACEBOOK_HTTP_ERROR, null, null, null, null, null, null);
            }


        } catch (UnknownHostException ex) {
            return new UserLoginFacebookResponse(UserLoginFacebookResponse.UserLoginFacebookStatus.USER_LOGIN_FACEBOOK_NETWORK_ERROR, null, null, null, null, null, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserLoginFacebookResponse(UserLoginFacebookResponse.UserLoginFacebookStatus.USER_LOGIN_FACEBOOK_HTTP_ERROR, null, null, null, null, null, null);
        }
    }

    @Override
    public UserLogoutResponse logoutUser() {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/logout").build().toString();

        HashMap<String, Object> params = new HashMap<>();
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, params);
        try {
            // If the reply sets the cookie to an empty value followed by a semicolon, storeCookies
            // stores "" and listeners get onRememberMeTokenCleared; this method does not clear the
            // token itself.
            HttpResponse response = getWithRememberMeBody(url, content);

            if (response.getStatusCode() == 200) {
                return new UserLogoutResponse(UserLogoutResponse.UserLogoutStatus.USER_LOGOUT_SUCCESS);
            } else if (response.getStatusCode() == 401) {
                return new UserLogoutResponse(UserLogoutResponse.UserLogoutStatus.USER_LOGOUT_AUTH_ERROR);
            } else {
                return new UserLogoutResponse(UserLogoutResponse.UserLogoutStatus.USER_LOGOUT_HTTP_ERROR);
            }

        } catch (UnknownHostException ex) {
            return new UserLogoutResponse(UserLogoutResponse.UserLogoutStatus.USER_LOGOUT_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserLogoutResponse(UserLogoutResponse.UserLogoutStatus.USER_LOGOUT_HTTP_ERROR);
        }
    }

    @Override
    public UserResetPasswordResponse resetUserPassword(final String email) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/reset-password").build().toString();

        // Double-brace initialization makes an anonymous HashMap subclass; it is still a Map, so
        // it is serialized as a JSON object with the single "email" key.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {
            {
                put("email", email);
            }
        });

        try {
            HttpResponse response = getWithRememberMeBody(url, content);

            // 404 is checked before 400 so a missing user gets its own status; only 400 bodies are
            // parsed for a code.
            if (response.getStatusCode() == 200) {
                return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_USER_NOT_FOUND);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();

                switch (response_code) {
                    case 2:
                        return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_JSON_ERROR);
                    case 20:
                        return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_FACEBOOK_USER);
                }
                return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_HTTP_ERROR);
            } else {
                return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserResetPasswordResponse(UserResetPasswordResponse.UserResetPasswordStatus.USER_RESET_PASSWORD_HTTP_ERROR);
        }
    }


    @Override
    public UserSignupResponse signupUser(final String email, final String password, final String firstName, final String lastName) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/signup").build().toString();

        // All four fields are sent, null ones included, as the map holds whatever the caller
        // passed.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>(){{
                    put("email", email);
                    put("first_name", firstName);
                    put("last_name", lastName);
                    put("password", password);
        }});

        try {
            HttpResponse response = getWithRememberMeBody(url, content);

            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                // The second getAsJsonObject returns the same object, so every field is read from
                // the top level of the body.
                JsonObject jobject = jelement.getAsJsonObject().getAsJsonObject();
                String semail = jobject.get("email").getAsString();

                String first_name = jobject.get("first_name").getAsString();
                String last_name = jobject.get("last_name").getAsString();
                String uuid = jobject.get("uuid").getAsString();

                JsonArray jarray = jobject.getAsJsonArray("authentication_methods");
                List<String> authentication_methods = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    authentication_methods.add(elem.getAsString());
                }

                // As with the login methods, the token is read after storeCookies ran on this
                // response.
                return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_SUCCESS, semail, first_name, last_name, uuid, authentication_methods, rememberMeToken);

            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();


                switch (response_code) {
                    case 24:
                        // Every failure result here still carries the current rememberMeToken,
                        // unlike the login methods, which pass null on failure.
                        return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_EMAIL, null, null, null, null, null, rememberMeToken);
                    case 25:
                        return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_PASSWORD, null, null, null, null, null, rememberMeToken);
                    case 26:
                        return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_FIRST_NAME, null, null, null, null, null, rememberMeToken);
                    case 27:
                        return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_LAST_NAME, null, null, null, null, null, rememberMeToken);
                    case 28:
                        return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_DUPLICATE_EMAIL, null, null, null, null, null, rememberMeToken);
                    case 2:
                        return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_JSON_ERROR, null, null, null, null, null, rememberMeToken);
                }
                return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_HTTP_ERROR, null, null, null, null, null, rememberMeToken);
            } else {
                return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_HTTP_ERROR, null, null, null, null, null, rememberMeToken);
            }
        } catch (UnknownHostException ex) {
            // Even a network failure returns the token held before the call, since no response
            // reached storeCookies.
            return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_NETWORK_ERROR, null, null, null, null, null, rememberMeToken);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserSignupResponse(UserSignupResponse.UserSignupStatus.USER_SIGNUP_HTTP_ERROR, null, null, null, null, null, rememberMeToken);
        }
    }

    @Override
    public ButtonListResponse listButtons() {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons").build().toString();

        try {
            // A GET with the remember-me cookie and no body; a cookie in the response is stored
            // before parsing begins.
            HttpResponse response = postWithRememberMe(url);

            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                // The 200 body must be a JSON array; each element becomes one ButtonItem, in the
                // same order.
                JsonArray jarray = jelement.getAsJsonArray();
                List<ButtonListResponse.ButtonItem> entries = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    logger.info("API {}", elem.toString());
                    JsonObject jobject = elem.getAsJsonObject();
                    // Every field except configuration and purposes is required: a missing one, or
                    // a JSON null in any field, makes the getter throw and turns the whole list
                    // into an HTTP error. The owner object must also be present with first name,
                    // last name and email.
                    ButtonListResponse.ButtonItem entry = new ButtonListResponse.ButtonItem(
                            jobject.get("mac_address").getAsString(),
                            jobject.get("uuid").getAsString(),
                            jobject.has("configuration") ? jobject.get("configuration").getAsString() : null,
                            jobject.has("purposes") ? jobject.get("purposes").getAsString() : null,
                            jobject.get("color").getAsString(),
                            jobject.get("serial_number").getAsString(),
                            jobject.get("name").getAsString(),
                            jobject.get("battery_level").getAsInt(),
                            jobject.get("can_edit").getAsBoolean(),
                            jobject.getAsJsonObject("owner").get("first_name").getAsString(),
                            jobject.getAsJsonObject("owner").get("last_name").getAsString(),
                            jobject.getAsJsonObject("owner").get("email").getAsString()
                    );
                    entries.add(entry);
                }

                return new ButtonListResponse(ButtonListResponse.ButtonListStatus.BUTTON_LIST_SUCCESS, entries);
            } else if (response.getStatusCode() == 401) {
                return new ButtonListResponse(ButtonListResponse.ButtonListStatus.BUTTON_LIST_AUTH_ERROR, null);
            } else {
                return new ButtonListResponse(ButtonListResponse.ButtonListStatus.BUTTON_LIST_HTTP_ERROR, null);
            }
        } catch (UnknownHostException ex) {
            return new ButtonListResponse(ButtonListResponse.ButtonListStatus.BUTTON_LIST_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonListResponse(ButtonListResponse.ButtonListStatus.BUTTON_LIST_HTTP_ERROR, null);
        }
    }

    @Override
    public ConfigAddResponse addConfig(final String uuid, final String name, final String configuration) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        // The uuid is appended to the path as given, so a null uuid produces
        // "/api/v1/configs/null".
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/configs/" + uuid).build().toString();

        // A null name or configuration is left out of the body rather than sent, so the body can
        // be an empty JSON object.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>(){{
            if (name != null) {
                put("name", name);
            }
            if (configuration != null) {
                put("configuration", configuration);
            }
        }});

        try {
            // A PUT with the remember-me cookie; 200 is success and only a 400 body is parsed for
            // its code.
            HttpResponse response = postWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_SUCCESS);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();

                switch (response_code) {
                    case 2:
                        return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_JSON_ERROR);
                    case 5:
                        return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_DUPLICATE);
                }
                return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_HTTP_ERROR);
            } else {
                return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ConfigAddResponse(ConfigAddResponse.ConfigAddStatus.CONFIG_ADD_HTTP_ERROR);
        }
    }

    @Override
    public ConfigDeleteResponse deleteConfig(String uuid) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/configs/" + uuid).build().toString();

        try {
            // A DELETE with no body; 404, 403 and 401 each get their own status, and every other
            // non-200 status is an HTTP error.
            HttpResponse response = getWithRememberMe(url);
            if (response.getStatusCode() == 200) {
                return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_NOT_FOUND);
            } else if (response.getStatusCode() == 403) {
                return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_AUTH_ERROR);
            } else {
                return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ConfigDeleteResponse(ConfigDeleteResponse.ConfigDeleteStatus.CONFIG_DELETE_HTTP_ERROR);
        }
    }

    @Override
    public TaskAddResponse addTask(final String uuid, final String name, final String configuration, final String icon, final String color) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/tasks/" + uuid).build().toString();

        // Only non-null values among name, configuration, icon and color are added;
        // show_notification is added on every call with a null value.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {{
            if (name != null) {
                put("name", name);
            }
            if (configuration != null) {
                put("configuration", configuration);
            }
            if (icon != null) {
                put("icon", icon);
            }
            if (color != null) {
                put("color", color);
            }
            put("show_notification", null);
        }});

        try {
            // A PUT with the remember-me cookie; only code 2 in a 400 body has its own status.
            HttpResponse response = postWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                return new TaskAddResponse(TaskAddResponse.TaskAddStatus.TASK_ADD_SUCCESS);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();

                switch (response_code) {
                    case 2:
                        return new TaskAddResponse(TaskAddResponse.TaskAddStatus.TASK_ADD_JSON_ERROR);
                }
                return new TaskAddResponse(TaskAddResponse.TaskAddStatus.TASK_ADD_HTTP_ERROR);
            } else {
                return new TaskAddResponse(TaskAddResponse.TaskAddStatus.TASK_ADD_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new TaskAddResponse(TaskAddResponse.TaskAddStatus.TASK_ADD_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new TaskAddResponse(TaskAddResponse.TaskAddStatus.TASK_ADD_HTTP_ERROR);
        }
    }

    @Override
    public TaskListResponse listTasks() {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/tasks").build().toString();

        try {
            // A GET with the remember-me cookie; the 200 body must be a JSON array of task
            // objects.
            HttpResponse response = postWithRememberMe(url);

            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonArray jarray = jelement.getAsJsonArray();
                List<TaskListResponse.TaskItem> entries = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    JsonObject jobject = elem.getAsJsonObject();
                    // configuration and show_notification are optional; the show_notification
                    // ternary mixes a boolean with null, so its result is a boxed Boolean that is
                    // null when the field is missing. Every other field must be present or the
                    // whole list becomes an HTTP error.
                    TaskListResponse.TaskItem entry = new TaskListResponse.TaskItem(
                            jobject.get("uuid").getAsString(),
                            jobject.get("name").getAsString(),
                            jobject.has("configuration") ? jobject.get("configuration").getAsString() : null,
                            jobject.get("color").getAsString(),
                            jobject.get("icon").getAsString(),
                            jobject.has("show_notification") ? jobject.get("show_notification").getAsBoolean() : null,
                            jobject.get("allow_remote_trigger").getAsBoolean()
                    );
                    entries.add(entry);
                }

                return new TaskListResponse(TaskListResponse.TaskListStatus.TASK_LIST_SUCCESS, entries);
            } else if (response.getStatusCode() == 401) {
                return new TaskListResponse(TaskListResponse.TaskListStatus.TASK_LIST_AUTH_ERROR, null);
            } else {
                return new TaskListResponse(TaskListResponse.TaskListStatus.TASK_LIST_HTTP_ERROR, null);
            }
        } catch (UnknownHostException ex) {
            return new TaskListResponse(TaskListResponse.TaskListStatus.TASK_LIST_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new TaskListResponse(TaskListResponse.TaskListStatus.TASK_LIST_HTTP_ERROR, null);
        }
    }

    @Override
    public ConfigListResponse listConfigs() {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/configs").build().toString();

        try {
            // A GET with the remember-me cookie, parsed the same way as listTasks.
            HttpResponse response = postWithRememberMe(url);

            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonArray jarray = jelement.getAsJsonArray();
                List<ConfigListResponse.ConfigItem> entries = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    JsonObject jobject = elem.getAsJsonObject();
                    // Only configuration may be missing; a missing uuid or name sends the whole
                    // list to the HTTP-error path.
                    ConfigListResponse.ConfigItem entry = new ConfigListResponse.ConfigItem(
                            jobject.get("uuid").getAsString(),
                            jobject.get("name").getAsString(),
                            jobject.has("configuration") ? jobject.get("configuration").getAsString() : null
                    );
                    entries.add(entry);
                }

                return new ConfigListResponse(ConfigListResponse.ConfigListStatus.CONFIG_LIST_SUCCESS, entries);
            } else if (response.getStatusCode() == 401) {
                return new ConfigListResponse(ConfigListResponse.ConfigListStatus.CONFIG_LIST_AUTH_ERROR, null);
            } else {
                return new ConfigListResponse(ConfigListResponse.ConfigListStatus.CONFIG_LIST_HTTP_ERROR, null);
            }
        } catch (UnknownHostException ex) {
            return new ConfigListResponse(ConfigListResponse.ConfigListStatus.CONFIG_LIST_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ConfigListResponse(ConfigListResponse.ConfigListStatus.CONFIG_LIST_HTTP_ERROR, null);
        }
    }

    @Override
    public TaskDeleteResponse deleteTask(String uuid) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/tasks/" + uuid).build().toString();

        try {
            // Same DELETE and status mapping as deleteConfig, on the task path.
            HttpResponse response = getWithRememberMe(url);
            if (response.getStatusCode() == 200) {
                return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_NOT_FOUND);
            } else if (response.getStatusCode() == 403) {
                return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_AUTH_ERROR);
            } else {
                return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new TaskDeleteResponse(TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_HTTP_ERROR);
        }
    }

    @Override
    public void uploadLog(byte[] data, String message, Runnable ifSuccess, Runnable ifFail) {
        // A new random UUID for each call, sent as the "uuid" form field.
        final String uuid = UUID.randomUUID().toString();
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/users/log").build().toString();

        // The boundary ends with a second random UUID so that it is very unlikely to occur inside
        // the zip bytes, which would cut the part short.
        MultipartContent content = new MultipartContent().setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", "__END_OF_PART__" + UUID.randomUUID().toString()));

        // Adding the message field
        ByteArrayContent msgContent = new ByteArrayContent(null, message.getBytes());
        MultipartContent.Part messagePart = new MultipartContent.Part(msgContent);
        // Each text field is a form-data part named by its Content-Disposition header; the null
        // content type leaves the part without a Content-Type of its own.
        messagePart.setHeaders(new HttpHeaders().set("Content-Disposition", String.format("form-data; name=\"%s\"", "message")));
        content.addPart(messagePart);

        // Adding the uuid field
        ByteArrayContent uuidContent = new ByteArrayContent(null, uuid.getBytes());
        MultipartContent.Part uuidPart = new MultipartContent.Part(uuidContent);
        uuidPart.setHeaders(new HttpHeaders().set("Content-Disposition", String.format("form-data; name=\"%s\"", "uuid")));
        content.addPart(uuidPart);

        // Adding the file field
        ByteArrayContent fileContent = new ByteArrayContent("application/x-zip-compressed", data);
        MultipartContent.Part part = new MultipartContent.Part(fileContent);

        // The filename attribute marks this part as a file upload; the name is always "file.zip",
        // whatever the data holds.
        part.setHeaders(new HttpHeaders().set("Content-Disposition", "form-data; name=\"file\"; filename=\"file.zip\""));
        content.addPart(part);

        // Only the send is guarded: a null message or null data fails above, outside this try, and
        // then neither runnable runs.
        try {
            // Success is a 200 only; every other status, and any exception, including one thrown
            // by ifSuccess itself, runs ifFail.
            HttpResponse response = getWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                ifSuccess.run();
            } else {
                ifFail.run();
            }
        } catch (Exception ex) {
            logger.error("", ex);
            ifFail.run();
        }
    }

    @Override
    public UserSendSMSResponse sendSms(final String text, final List<String> phoneNumbers) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/sms/").build().toString();

        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>(){{
            put("message", text);
            // The phone number list is serialized as a JSON array under "phone_numbers".
            put("phone_numbers", phoneNumbers);
        }});

        try {
            HttpResponse response = getWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_SUCCESS);
            } else {
                // Any non-200 status, not just 400, is parsed for a "code"; a body without a JSON
                // code ends as an HTTP error through the catch.
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();

                switch (response_code) {
                    case 73:
                        return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_BAD_NUMBER_FORMATTING);
                    case 54:
                        return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_EMPTY_NUMBERS_LIST);
                    case 70:
                        return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_TOO_MANY_NUMBERS);
                    case 69:
                        return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_INVALID_NUMBER);
                    case 53:
                        return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_INSUFFICIENT_SMS_CREDITS);
                    case 55:
                        return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_TOO_LONG_SMS);
                }
                return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            // Unlike the other methods, an unresolvable host is reported here as an HTTP error,
            // not a network error.
            return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_HTTP_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new UserSendSMSResponse(UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_HTTP_ERROR);
        }
    }

    @Override
    public ButtonAddTagResponse addButtonTag(final String name) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/tags").build().toString();
        com.google.api.client.json.JsonFactory jsonFactory = HttpClient.jsonFactory;
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("name", name);
            }
        };
        JsonHttpContent content = new JsonHttpContent(jsonFactory, params);
        try {
            HttpResponse response = getWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                // The new tag's integer "id" from the 200 body is returned; a missing id makes the
                // getter throw and the result an HTTP error.
                Integer id = jobject.get("id").getAsInt();
                return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_SUCCESS, id);
            } else if (response.getStatusCode() == 401) {
                return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_AUTH_ERROR, null);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int statusCode = jobject.get("code").getAsInt();
                // A 400 with an unlisted code, or any status other than 200, 401 or 400, falls out
                // of the if chain to the HTTP-error return below.
                switch (statusCode) {
                    case 63: return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_INVALID_NAME, null);
                    case 64: return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_DUPLICATE_NAME, null);
                }
            }
            return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_HTTP_ERROR, null);
        } catch (UnknownHostException ex) {
            return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonAddTagResponse(ButtonAddTagResponse.ButtonAddTagStatus.BUTTON_ADD_TAG_HTTP_ERROR, null);
        }
    }

    @Override
    public HubButtonAddTagResponse addHubButtonTag(final String name) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/hub/tags").build().toString();
        com.google.api.client.json.JsonFactory jsonFactory = HttpClient.jsonFactory;
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("name", name);
            }
        };
        JsonHttpContent content = new JsonHttpContent(jsonFactory, params);
        try {
            // Hub headers replace the cookie; as a POST through getWithHubHeadersBody, this
            // response never changes the stored token.
            HttpResponse response = getWithHubHeadersBody(url, content);
            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                Integer id = jobject.get("id").getAsInt();
                return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_SUCCESS, id);
            } else if (response.getStatusCode() == 401) {
                return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_AUTH_ERROR, null);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int statusCode = jobject.get("code").getAsInt();
                switch (statusCode) {
                    case 63: return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_INVALID_NAME, null);
                    case 64: return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_DUPLICATE_NAME, null);
                }
            }
            return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_HTTP_ERROR, null);
        } catch (UnknownHostException ex) {
            return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new HubButtonAddTagResponse(HubButtonAddTagResponse.HubButtonAddTagStatus.HUB_BUTTON_ADD_TAG_HTTP_ERROR, null);
        }
    }


    @Override
    public ButtonTagsListResponse listButtonTags() {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/tags").build().toString();
        try {
            // A GET with the remember-me cookie; each array element must have an integer id and a
            // string name.
            HttpResponse response = postWithRememberMe(url);
            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonArray jarray = jelement.getAsJsonArray();
                List<ButtonTagsListResponse.ButtonTagEntry> entries = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    JsonObject jobject = elem.getAsJsonObject();
                    Integer id = jobject.get("id").getAsInt();
                    String name = jobject.get("name").getAsString();
                    ButtonTagsListResponse.ButtonTagEntry entry = new ButtonTagsListResponse.ButtonTagEntry(id, name);
                    entries.add(entry);
                }
                return new ButtonTagsListResponse(ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_SUCCESS, entries);
            } else if (response.getStatusCode() == 401) {
                return new ButtonTagsListResponse(ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_AUTH_ERROR, null);
            } else {
                return new ButtonTagsListResponse(ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_HTTP_ERROR, null);
            }
        } catch (UnknownHostException ex) {
            return new ButtonTagsListResponse(ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonTagsListResponse(ButtonTagsListResponse.ButtonTagsListStatus.BUTTON_TAGS_LIST_HTTP_ERROR, null);
        }
    }

    @Override
    public HubButtonTagsListResponse listHubButtonTags() {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/hub/tags").build().toString();
        try {
            // A GET with hub headers; postWithAppHeaders still stores any cookie the response
            // sets, so this hub call can change the user token and fire listeners.
            HttpResponse response = postWithHubHeaders(url);
            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonArray jarray = jelement.getAsJsonArray();
                List<HubButtonTagsListResponse.HubButtonTagEntry> entries = new ArrayList<>();
                for (JsonElement elem : jarray) {
                    JsonObject jobject = elem.getAsJsonObject();
                    Integer id = jobject.get("id").getAsInt();
                    String name = jobject.get("name").getAsString();
                    HubButtonTagsListResponse.HubButtonTagEntry entry = new HubButtonTagsListResponse.HubButtonTagEntry(id, name);
                    entries.add(entry);
                }
                return new HubButtonTagsListResponse(HubButtonTagsListResponse.HubButtonTagsListStatus.HUB_BUTTON_TAGS_LIST_SUCCESS, entries);
            } else if (response.getStatusCode() == 401) {
                return new HubButtonTagsListResponse(HubButtonTagsListResponse.HubButtonTagsListStatus.HUB_BUTTON_TAGS_LIST_AUTH_ERROR, null);
            } else {
                return new HubButtonTagsListResponse(HubButtonTagsListResponse.HubButtonTagsListStatus.HUB_BUTTON_TAGS_LIST_HTTP_ERROR, null);
            }
        } catch (UnknownHostException ex) {
            return new HubButtonTagsListResponse(HubButtonTagsListResponse.HubButtonTagsListStatus.HUB_BUTTON_TAGS_LIST_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new HubButtonTagsListResponse(HubButtonTagsListResponse.HubButtonTagsListStatus.HUB_BUTTON_TAGS_LIST_HTTP_ERROR, null);
        }
    }

    @Override
    public ButtonDeleteTagResponse deleteButtonTag(Integer id) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        // The Integer id is concatenated into the path, so a null id gives ".../tags/null".
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/tags/" + id).build().toString();
        try {
            // A DELETE with the cookie; unlike deleteButton, a 403 has no status of its own and
            // becomes an HTTP error.
            HttpResponse response = getWithRememberMe(url);
            if (response.getStatusCode() == 200) {
                return new ButtonDeleteTagResponse(ButtonDeleteTagResponse.ButtonDeleteTagStatus.BUTTON_DELETE_TAG_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new ButtonDeleteTagResponse(ButtonDeleteTagResponse.ButtonDeleteTagStatus.BUTTON_DELETE_NOT_FOUND);
            } else if (response.getStatusCode() == 401) {
                return new ButtonDeleteTagResponse(ButtonDeleteTagResponse.ButtonDeleteTagStatus.BUTTON_DELETE_TAG_AUTH_ERROR);
            } else {
                return new ButtonDeleteTagResponse(ButtonDeleteTagResponse.ButtonDeleteTagStatus.BUTTON_DELETE_TAG_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new ButtonDeleteTagResponse(ButtonDeleteTagResponse.ButtonDeleteTagStatus.BUTTON_DELETE_TAG_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonDeleteTagResponse(ButtonDeleteTagResponse.ButtonDeleteTagStatus.BUTTON_DELETE_TAG_HTTP_ERROR);
        }
    }

    @Override
    public HubButtonDeleteTagResponse deleteHubButtonTag(Integer id) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/hub/tags/" + id).build().toString();
        try {
            // A DELETE with hub headers; getWithAppHeaders still stores any cookie from the
            // response.
            HttpResponse response = getWithHubHeaders(url);
            if (response.getStatusCode() == 200) {
                return new HubButtonDeleteTagResponse(HubButtonDeleteTagResponse.HubButtonDeleteTagStatus.HUB_BUTTON_DELETE_TAG_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new HubButtonDeleteTagResponse(HubButtonDeleteTagResponse.HubButtonDeleteTagStatus.HUB_BUTTON_DELETE_NOT_FOUND);
            } else if (response.getStatusCode() == 401) {
                return new HubButtonDeleteTagResponse(HubButtonDeleteTagResponse.HubButtonDeleteTagStatus.HUB_BUTTON_DELETE_TAG_AUTH_ERROR);
            } else {
                return new HubButtonDeleteTagResponse(HubButtonDeleteTagResponse.HubButtonDeleteTagStatus.HUB_BUTTON_DELETE_TAG_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new HubButtonDeleteTagResponse(HubButtonDeleteTagResponse.HubButtonDeleteTagStatus.HUB_BUTTON_DELETE_TAG_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new HubButtonDeleteTagResponse(HubButtonDeleteTagResponse.HubButtonDeleteTagStatus.HUB_BUTTON_DELETE_TAG_HTTP_ERROR);
        }
    }

    @Override
    public ButtonDeleteResponse deleteButton(String uuid) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/" + uuid).build().toString();
        try {
            // A DELETE with the remember-me cookie, with the same 404, 403 and 401 mapping as the
            // other deletes.
            HttpResponse response = getWithRememberMe(url);
            if (response.getStatusCode() == 200) {
                return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_NOT_FOUND);
            } else if (response.getStatusCode() == 403) {
                return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_AUTH_ERROR);
            } else {
                return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonDeleteResponse(ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_HTTP_ERROR);
        }
    }

    @Override
    public ButtonUpdateResponse updateButton(final String uuid, final String name, final String configuration, final Integer batteryLevel) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/" + uuid).build().toString();
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {{
            // name is always sent, with null turned into an empty string; a null configuration or
            // batteryLevel is left out.
            if (name != null) {
                put("name", name);
            } else {
                put("name", "");
            }
            if (configuration != null) {
                put("configuration", configuration);
            }
            if (batteryLevel != null) {
                put("battery_level", batteryLevel);
            }
        }});
        try {
            // A PUT with the remember-me cookie; 404, 403 and 401 are mapped first, then a 400
            // body's code picks among five specific statuses.
            HttpResponse response = postWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_SUCCESS);
            } else if (response.getStatusCode() == 404) {
                return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_NOT_FOUND);
            } else if (response.getStatusCode() == 403) {
                return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_AUTH_ERROR);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 2:
                        return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_JSON_ERROR);
                    case 15:
                        return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_EMPTY);
                    case 11:
                        return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_INVALID_NAME);
                    case 12:
                        return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_INVALID_CONFIG);
                    case 13:
                        return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_INVALID_BATTERY_LEVEL);
                }
                return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_HTTP_ERROR);
            } else {
                return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonUpdateResponse(ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_HTTP_ERROR);
        }
    }
    @Override
    public ButtonTriggerClientResponse triggerButton(String uuid, final Integer tag, final Double longitude, final Double latitude, final DateTime pressedAt, final String clickType, final String bundleIdentifier) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        // bundleIdentifier becomes the last path segment as given, so a null value gives
        // ".../trigger/null".
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/" + uuid + "/trigger/" + bundleIdentifier).build().toString();
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {
            {
                if (longitude != null) {
                    // Coordinates are sent as strings through Double.toString, so 55.6 becomes
                    // "55.6", while tag stays a JSON number.
                    put("longitude", longitude.toString());
                }
                if (latitude != null) {
                    put("latitude", latitude.toString());
                }
                if (tag != null) {
                    put("tag", tag);
                }
                // The pattern gives whole seconds and a zone offset with a colon, such as +02:00;
                // milliseconds are dropped.
                put("pressed_at", DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").print(pressedAt));
                put("click_type", clickType);
            }
        });
        try {
            // A POST with the remember-me cookie; both 404 and 400 bodies carry a "code" that
            // picks a specific status, while 403 and 401 need no body.
            HttpResponse response = getWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_SUCCESS);
            }
            if (response.getStatusCode() == 404) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 3: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND);
                    case 7: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND);
                }
                // A 404 whose code is neither listed value is treated as an HTTP error, not as
                // not-found.
                return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
            } else if (response.getStatusCode() == 403) {
                return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_AUTH_ERROR);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 2: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_JSON_ERROR);
                    case 14: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS);
                    case 16: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_IFTTT_ERROR);
                    case 17: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR);
                    case 62: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_INVALID_TAG);
                    case 76: return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR);
                }
                return  new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
            } else {
                return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new ButtonTriggerClientResponse(ButtonTriggerClientResponse.ButtonTriggerClientStatus.BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
        }
    }

    @Override
    public HubButtonTriggerClientResponse triggerHubButton(String uuid, final Integer tag, final Double longitude, final Double latitude, final DateTime pressedAt, final String clickType, final String bundleIdentifier) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        // Same body as triggerButton, sent on the hub path.
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/hub/" + uuid + "/trigger/" + bundleIdentifier).build().toString();
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {
            {
                if (longitude != null) {
                    put("longitude", longitude.toString());
                }
                if (latitude != null) {
                    put("latitude", latitude.toString());
                }
                if (tag != null) {
                    put("tag", tag);
                }
                put("pressed_at", DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").print(pressedAt));
                put("click_type", clickType);
            }
        });
        try {
            // Hub headers instead of the cookie, with the same status mapping as triggerButton;
            // the response never changes the stored token.
            HttpResponse response = getWithHubHeadersBody(url, content);
            if (response.getStatusCode() == 200) {
                return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_SUCCESS);
            }
            if (response.getStatusCode() == 404) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 3: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND);
                    case 7: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND);
                }
                return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
            } else if (response.getStatusCode() == 403) {
                return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_AUTH_ERROR);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 2: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_JSON_ERROR);
                    case 14: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS);
                    case 16: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_IFTTT_ERROR);
                    case 17: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR);
                    case 62: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_INVALID_TAG);
                    case 76: return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR);
                }
                return  new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
            } else {
                return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new HubButtonTriggerClientResponse(HubButtonTriggerClientResponse.HubButtonTriggerClientStatus.HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR);
        }
    }


    @Override
    public TaskTriggerClientResponse triggerTask(String uuid, final Integer tag, final Double longitude, final Double latitude, final DateTime pressedAt, final String bundleIdentifier) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        // The path is built from separate pieces but gives the same shape as the button trigger:
        // /api/v1/tasks/{uuid}/trigger/{bundleIdentifier}.
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/tasks" + "/" + uuid + "/trigger/" + bundleIdentifier).build().toString();
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {
            {
                if (longitude != null) {
                    put("longitude", longitude.toString());
                }
                if (latitude != null) {
                    put("latitude", latitude.toString());
                }
                if (tag != null) {
                    put("tag", tag);
                }
                put("pressed_at", DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").print(pressedAt));
                // click_type is always "click" for tasks, unlike triggerButton, which takes it
                // from the caller.
                put("click_type", "click");
            }
        });
        try {
            // A POST with the remember-me cookie, mapped like triggerButton except that the
            // not-found and invalid-press statuses name tasks.
            HttpResponse response = getWithRememberMeBody(url, content);
            if (response.getStatusCode() == 200) {
                return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_SUCCESS);
            }
            if (response.getStatusCode() == 404) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 3: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_TASK_NOT_FOUND);
                    case 7: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_CLIENT_NOT_FOUND);
                }
                return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_HTTP_ERROR);
            } else if (response.getStatusCode() == 403) {
                return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_PERMISSION_ERROR);
            } else if (response.getStatusCode() == 401) {
                return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_AUTH_ERROR);
            } else if (response.getStatusCode() == 400) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                int response_code = jobject.get("code").getAsInt();
                switch (response_code) {
                    case 2: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_JSON_ERROR);
                    case 14: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_INVALID_TASK_PRESS);
                    case 16: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_IFTTT_ERROR);
                    case 17: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_ZAPIER_ERROR);
                    case 62: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_INVALID_TAG);
                    case 76: return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_MSFLOW_ERROR);
                }
                return  new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_HTTP_ERROR);
            } else {
                return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_HTTP_ERROR);
            }
        } catch (UnknownHostException ex) {
            return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_NETWORK_ERROR);
        } catch (Exception ex) {
            logger.error("", ex);
            return new TaskTriggerClientResponse(TaskTriggerClientResponse.TaskTriggerClientStatus.TASK_TRIGGER_CLIENT_HTTP_ERROR);
        }
    }

    @Override
    public GrabLegacyButtonResponse grabLegacyButton(final String uuid, final String token) {
        URIBuilder.Builder builder = URIBuilder.getInstance().newBuilder();
        String url = builder.setScheme(scheme).setHost(hostname).setPort(port).setPath("/api/v1/buttons/keys/grab-legacy-button").build().toString();

        // The button uuid and the caller's token are sent together in the JSON body.
        JsonHttpContent content = new JsonHttpContent(HttpClient.jsonFactory, new HashMap<String, Object>() {
            {
                put("button_uuid", uuid);
                put("token", token);
            }
        });
        try {
            HttpResponse response = getWithRememberMeBody(url, content);

            if (response.getStatusCode() == 200) {
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();
                // getAsJsonObject on an object returns that same object, so kentry and jobject are
                // one value.
                JsonObject kentry = jobject.getAsJsonObject();

                String verification_token = kentry.get("verification_token").getAsString();
                return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_SUCCESS, verification_token);
            } else {
                // Every non-200 body is parsed before the status is checked, so even a 404 or 401
                // whose body has no JSON "code" ends in the catch as an HTTP error rather than
                // with its own status.
                String body = response.parseAsString();
                JsonElement jelement = new JsonParser().parse(body);
                JsonObject jobject = jelement.getAsJsonObject();

                int response_code = jobject.get("code").getAsInt();
                if (response.getStatusCode() == 404) {
                    return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_BUTTON_NOT_FOUND, null);
                } else if (response.getStatusCode() == 400 && response_code == 68) {
                    return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_INVALID_REVISION, null);
                } else if (response.getStatusCode() == 400 && response_code == 2) {
                    return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_JSON_ERROR, null);
                } else if (response.getStatusCode() == 403) {
                    return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_FORBIDDEN, null);
                } else if (response.getStatusCode() == 401) {
                    return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_UNAUTHENTICATED, null);
                } else  {
                    return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_HTTP_ERROR, null);
                }
            }

        } catch (UnknownHostException ex) {
            return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_NETWORK_ERROR, null);
        } catch (Exception ex) {
            logger.error("", ex);
            return new GrabLegacyButtonResponse(GrabLegacyButtonResponse.GrabLegacyButtonStatus.GRAB_LEGACY_BUTTON_HTTP_ERROR, null);
        }
    }
}
