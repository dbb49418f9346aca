/*
 * Holds one value under the instance lock and notifies keyed Lifecycle listeners when the value is
 * set or cleared, or when a progress event is reported. Each notifying method copies the listener
 * map while holding the lock and calls the listeners after releasing it, so a listener can add or
 * remove listeners during a callback without a concurrent modification. Setting a value fires
 * onStop, clearing it fires onStart, and notifyEvent passes its argument to onProgress.
 */
package io.selrera.service.mirrors.services;

import io.selrera.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ObservableValue<T extends ServiceMirror<T, B>, B> implements ServiceMirror<T, B> {
    private B value;
    private boolean initialized = false;
    /**
     * Listeners are keyed by a caller-chosen string, so adding under an existing key replaces the
     * earlier listener.
     */
    private Map<String, Lifecycle> listeners = new HashMap<>();

    public void setValue(B value) {
        List<Lifecycle> lifecycles;
        synchronized (ObservableValue.this) {
            ObservableValue.this.value = value;
            initialized = true;

            lifecycles = new ArrayList<>(listeners.values());
        }
        for (Lifecycle lifecycle : lifecycles) {
            lifecycle.onStop();
        }
    }

    public void clearValue() {
        List<Lifecycle> lifecycles;
        synchronized (ObservableValue.this) {
            ObservableValue.this.value = null;
            initialized = false;
            lifecycles = new ArrayList<>(listeners.values());
        }
        for (Lifecycle lifecycle : lifecycles) {
            lifecycle.onStart();
        }
    }

    public void notifyEvent(int arg) {
        List<Lifecycle> lifecycles;
        synchronized (ObservableValue.this) {
            lifecycles = new ArrayList<>(listeners.values());
        }
        for (Lifecycle lifecycle : lifecycles) {
            lifecycle.onProgress(arg);
        }
    }

    /**
     * Throws until setValue has run, and again after clearValue, so a stored null can be told
     * apart from having no value.
     */
    protected synchronized B getValue() throws ServiceException {
        if (!initialized) {
            throw new ServiceException("not initialized");
        }
        return value;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * A listener added after a value was set gets onStop at once, outside the lock, matching what
     * setValue would have sent it.
     */
    public void addListener(String key, Lifecycle listener) {
        boolean initialized;
        synchronized (ObservableValue.this) {
            initialized = this.initialized;
            listeners.put(key, listener);
        }
        if (initialized) {
            listener.onStop();
        }
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }
}
