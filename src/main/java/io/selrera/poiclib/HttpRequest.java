package io.selrera.poiclib;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The asynchronous HTTP client of the library (called WebClient, Receiver and HttpClientHolder by
 * some callers): each request runs on a shared pool thread through this client's Apache
 * HttpClient (settings apply to requests sent after they are made, up to the first request) and
 * reports to its ResponseCallback. The context argument is kept for the callers' form and not used.
 */
class HttpRequest {

    /**
     * When set (as scheme://host:port), every request goes to that server instead of the one its
     * URL names, keeping the path: a test points the library's fixed hosts at a loopback server.
     * The system property poiclib.server sets it for a whole run (the build's tests point it at this machine).
     */
    static volatile String serverOverride = System.getProperty("poiclib.server");

    private final Map<String, String> headers = new LinkedHashMap<>();
    private int maxConnections = 10;
    private int timeout = 10 * 1000;
    private int maxRetries = 5;
    private int retryDelay = 1500;
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private DefaultHttpClient client;

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        this.maxRetries = retries;
        this.retryDelay = timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public FutureHandle get(Context context, String url, ResponseCallback handler) {
        return get(context, url, null, null, handler);
    }

    public FutureHandle get(Context context, String url, Header[] headers, RequestParams params, ResponseCallback handler) {
        if (params != null) {
            url += (url.contains("?") ? "&" : "?") + params.encode();
        }
        HttpGet request = new HttpGet(target(url));
        if (headers != null) {
            request.setHeaders(headers);
        }
        return send(request, handler);
    }

    public FutureHandle post(Context context, String url, HttpEntity entity, String contentType, ResponseCallback handler) {
        HttpPost request = new HttpPost(target(url));
        request.setEntity(entity);
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        return send(request, handler);
    }

    private static String target(String url) {
        String server = serverOverride;
        if (server == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    private synchronized FutureHandle send(HttpUriRequest request, ResponseCallback handler) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!request.containsHeader(header.getKey())) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        if (client == null) {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            ThreadSafeClientConnManager connections = new ThreadSafeClientConnManager();
            connections.setMaxTotal(maxConnections);
            connections.setDefaultMaxPerRoute(maxConnections);
            client = new DefaultHttpClient(connections, params);
            client.setHttpRequestRetryHandler(new RetryHandler(maxRetries, retryDelay));
        }
        Task task = new Task(client, request, handler);
        pool.execute(task);
        return new FutureHandle(task);
    }
}
