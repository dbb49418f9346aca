/*
 * Hooks for each stage of an HTTP exchange: start, redirect, headers, response and body, progress,
 * success or failure with status and body, retry and finish, plus isCancelled to poll for
 * cancellation.
 */
package io.selrera.poiclib;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

interface ResponseCallback {
    void onRedirect(URI uri);

    void onResponse(ResponseCallback responseCallback, HttpResponse response);

    void onResponseBody(HttpResponse response) throws IOException;

    void onHeaders(Header[] headers);

    void onStart();

    void onSuccess();

    void onFinish();

    boolean isCancelled();

    void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error);

    void onRetry(ResponseCallback callback, HttpResponse response);

    void onProgress(int progress);
}
