/*
 * Gives the app one shared NetHttpTransport and Gson JSON factory. The GET, POST and PUT helpers
 * each build a request from a new factory, let an options callback adjust it, and execute it
 * through run. run turns off the library's throw-on-error-status behaviour, so a response comes
 * back for any status and only transport failures raise IOException. The execute overload that
 * takes an initializer lets a caller, such as one holding a credential, build its own request on
 * an initialized factory.
 */
package io.selrera.core.java.http;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.common.base.Function;

import java.io.IOException;

/**
 * The app's one HTTP transport and JSON factory, and plain request helpers over them. A response
 * comes back whatever its status; callers check it and throw HttpStatusException themselves.
 */
public class HttpClient {
    /**
     * Each helper creates a new request factory from this one transport, so no per-request state
     * is held in static fields.
     */
    public static final HttpTransport transport = new NetHttpTransport();
    /**
     * The next four fields all refer to this same transport object.
     */
    public static final HttpTransport HTTP_TRANSPORT = transport;
    public static final HttpTransport httpTransport = transport;
    public static final HttpTransport TRANSPORT = transport;
    public static final HttpTransport REQUEST_FACTORY = transport;

    public static final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Like the transport fields above, these four all refer to the one Gson factory.
     */
    public static final JsonFactory JSON_FACTORY = jsonFactory;
    public static final JsonFactory jsonFormat = jsonFactory;
    public static final JsonFactory CONTENT_TYPE = jsonFactory;
    public static final JsonFactory SCOPE_PRIMARY = jsonFactory;

    /** Leaves the request as it is. */
    public static final Function<HttpRequest, Void> defaultOptions = new Function<HttpRequest, Void>() {
        @Override
        public Void apply(HttpRequest request) {
            return null;
        }
    };
    /**
     * These five fields all refer to defaultOptions, which changes nothing on the request.
     */
    public static final Function<HttpRequest, Void> DEFAULT_OPTIONS = defaultOptions;
    public static final Function<HttpRequest, Void> HEADERS = defaultOptions;
    public static final Function<HttpRequest, Void> DEFAULT_HANDLER = defaultOptions;
    public static final Function<HttpRequest, Void> REQUEST_OPTIONS = defaultOptions;
    public static final Function<HttpRequest, Void> RESPONSE_TYPE = defaultOptions;

    /** Builds a request with the factory it is given. */
    public interface Request {
        HttpRequest execute(HttpRequestFactory requestFactory) throws IOException;
    }

    /** A response whose status was not a success. */
    public static class HttpStatusException extends Exception {
        public final int statusCode;

        public HttpStatusException(int statusCode) {
            super("HTTP status " + statusCode);
            this.statusCode = statusCode;
        }
    }

    public static HttpResponse get(String url, Function<HttpRequest, Void> options) throws IOException {
        return run(transport.createRequestFactory().buildGetRequest(new GenericUrl(url)), options);
    }

    /**
     * Both this method and execute(String, ...) forward to get unchanged.
     */
    public static HttpResponse request(String url, Function<HttpRequest, Void> options) throws IOException {
        return get(url, options);
    }

    public static HttpResponse execute(String url, Function<HttpRequest, Void> options) throws IOException {
        return get(url, options);
    }

    public static HttpResponse post(String url, HttpContent content, Function<HttpRequest, Void> options) throws IOException {
        return run(transport.createRequestFactory().buildPostRequest(new GenericUrl(url), content), options);
    }

    /**
     * Forwards to post unchanged.
     */
    public static HttpResponse send(String url, HttpContent content, Function<HttpRequest, Void> options) throws IOException {
        return post(url, content, options);
    }

    public static HttpResponse put(String url, HttpContent content, Function<HttpRequest, Void> options) throws IOException {
        return run(transport.createRequestFactory().buildPutRequest(new GenericUrl(url), content), options);
    }

    /** Runs the request that request builds with a factory initialized by initializer (such as a credential). */
    public static HttpResponse execute(HttpRequestInitializer initializer, Request request) throws IOException {
        // No options callback is passed here, so anything the request needs must come from the
        // initializer or from the builder in request.
        return run(request.execute(transport.createRequestFactory(initializer)), null);
    }

    private static HttpResponse run(HttpRequest request, Function<HttpRequest, Void> options) throws IOException {
        // With this off, a non-success status returns the response instead of throwing. Callers
        // therefore check the status and throw HttpStatusException themselves.
        request.setThrowExceptionOnExecuteError(false);
        if (options != null) {
            // Options run after that setting, so an options callback can turn throwing back on, or
            // change headers or timeouts, before the request executes.
            options.apply(request);
        }
        return request.execute();
    }
}
