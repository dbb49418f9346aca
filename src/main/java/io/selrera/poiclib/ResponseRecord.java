package io.selrera.poiclib;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Base of the response handlers (named Record by its subclasses; renamed off java.lang.Record).
 * It reads the whole body and reports it once, as onSuccess for a status below 300 and as
 * onFailure otherwise, on the looper of the thread that created it, or on the request's own
 * thread when that one has no looper.
 */
abstract class ResponseRecord implements ResponseCallback {

    private String charset = "UTF-8";
    private final Handler handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset == null ? "UTF-8" : charset;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    @Override
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    private void deliver(Runnable r) {
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    @Override
    public void onResponseBody(HttpResponse response) throws IOException {
        final StatusLine status = response.getStatusLine();
        final Header[] headers = response.getAllHeaders();
        final byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
        deliver(new Runnable() {
            @Override
            public void run() {
                if (status.getStatusCode() >= 300) {
                    onFailure(status.getStatusCode(), headers, body, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
                } else {
                    onSuccess(status.getStatusCode(), headers, body);
                }
            }
        });
    }

    /**
     * Reports an exchange that ended without a response (status 0).
     */
    void sendFailure(final Throwable error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(0, null, null, error);
            }
        });
    }

    @Override
    public void onRedirect(URI uri) {
    }

    @Override
    public void onResponse(ResponseCallback responseCallback, HttpResponse response) {
    }

    @Override
    public void onHeaders(Header[] headers) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onRetry(ResponseCallback callback, HttpResponse response) {
    }

    @Override
    public void onProgress(int progress) {
    }
}
