/*
 * Runs one HTTP exchange on a pool thread in this order: onStart, then execute, then the response
 * or an IOException handed to the callback, then onFinish. A task counts as cancelled when cancel
 * was called or when the callback itself reports cancellation. That is checked before starting,
 * after execute returns and in the failure path, so a cancelled task delivers neither a result nor
 * a failure.
 */
package io.selrera.poiclib;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One request of HttpRequest, run once on a pool thread. Cancelling aborts the request and keeps
 * any result from reaching the callback.
 */
class Task implements Runnable {
    private final HttpClient client;
    private final HttpUriRequest request;
    private final ResponseCallback callback;
    private volatile boolean cancelled;
    private volatile boolean done;

    Task(HttpClient client, HttpUriRequest request, ResponseCallback callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        callback.onStart();
        try {
            HttpResponse response = client.execute(request);
            if (!isCancelled()) {
                callback.onResponseBody(response);
            } else {
                // Consuming the entity releases the connection back to the client's pool, even
                // though nothing reads the body.
                EntityUtils.consume(response.getEntity());
            }
        } catch (IOException e) {
            if (!isCancelled() && callback instanceof ResponseRecord) {
                ((ResponseRecord) callback).sendFailure(e);
            } else if (!isCancelled()) {
                callback.onFailure(0, null, null, e);
            }
        } finally {
            // done is set before onFinish, and onFinish runs here on the pool thread whenever the
            // try block began, even after a cancel.
            done = true;
            callback.onFinish();
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (done || cancelled) {
            return false;
        }
        cancelled = true;
        if (mayInterruptIfRunning) {
            request.abort();
        }
        return true;
    }

    public boolean isDone() {
        return done || isCancelled();
    }

    public boolean isCancelled() {
        return cancelled || callback.isCancelled();
    }
}
