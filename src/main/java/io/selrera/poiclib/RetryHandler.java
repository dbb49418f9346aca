package io.selrera.poiclib;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Retry policy for Apache HttpClient. A request is retried while executionCount is at most
 * maxRetries, so maxRetries 3 allows up to 4 attempts in total.
 */
class RetryHandler implements HttpRequestRetryHandler {
    private final int maxRetries;
    private final int retryDelayMs;
    private final static HashSet<Class<?>> recoverableExceptions = new HashSet<>();
    private final static HashSet<Class<?>> nonRecoverableExceptions = new HashSet<>();

    static {
        // exceptions that are always retried
        recoverableExceptions.add(NoHttpResponseException.class);
        recoverableExceptions.add(UnknownHostException.class);
        recoverableExceptions.add(SocketException.class);

        // exceptions that are not retried unless also listed above
        nonRecoverableExceptions.add(InterruptedIOException.class);
        nonRecoverableExceptions.add(SSLException.class);
    }

    public RetryHandler(int maxRetries, int retryDelayMs) {
        this.maxRetries = maxRetries;
        this.retryDelayMs = retryDelayMs;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Boolean b = (Boolean) context.getAttribute("http.request_sent");
        // whether the request was already sent does not change the decision
        boolean sent = (b != null && b);

        boolean shouldRetry = true;

        // Do not retry if over max retry count or on a non-recoverable exception
        if (executionCount > maxRetries
                || !containsInstanceOf(recoverableExceptions, exception) && containsInstanceOf(nonRecoverableExceptions, exception))
            shouldRetry = false;

        // Nothing to retry without a request in the context
        if (shouldRetry && (HttpUriRequest) context.getAttribute("http.request") == null)
            return false;
        if (shouldRetry) {
            // This blocks the calling thread for retryDelayMs. SystemClock.sleep does not return
            // early on interrupt.
            SystemClock.sleep(retryDelayMs);
        } else {
            exception.printStackTrace();
        }
        return shouldRetry;
    }

    /**
     * isInstance also matches subclasses, so ConnectException counts as a SocketException.
     */
    protected boolean containsInstanceOf(HashSet<Class<?>> set, Throwable throwable) {
        for (Class<?> cls : set) {
            if (cls.isInstance(throwable))
                return true;
        }

        return false;
    }
}
