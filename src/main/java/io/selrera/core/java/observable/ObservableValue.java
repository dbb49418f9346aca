/*
 * Holds a fixed Equatable value and a map of listeners keyed by each Linkable's key; notifyUpdated
 * hands this object to every registered listener. Binding a listener whose key is already present
 * replaces the earlier one, and removeListener drops a listener by key. Equality and hashing
 * depend only on the held value, never on the listeners.
 */
package io.selrera.core.java.observable;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ObservableValue<F extends Bindable<T>, T extends Equatable<T>> implements Bindable<T> {
    @Override
    public T getData() {
        return getValue();
    }

    protected ObservableValue(T value) {
        this.value = value;
        // A ConcurrentHashMap lets bind and removeListener run while notifyUpdated iterates,
        // without a ConcurrentModificationException. A listener added during iteration may or may
        // not be called.
        this.listeners = new ConcurrentHashMap<>();
    }

    private final T value;
    private Map<String, Linkable<T>> listeners;

    public T getValue() {
        return value;
    }

    @Override
    public void bind(Linkable<T> linkable) {
        // ConcurrentHashMap rejects null keys, so a Linkable whose getKey returns null makes this
        // call throw.
        listeners.put(linkable.getKey(), linkable);
    }

    @Override
    public void removeListener(String key) {
        listeners.remove(key);
    }

    public void notifyUpdated() {
        for (Linkable<T> listener : listeners.values()) {
            listener.link(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObservableValue<?, ?> that = (ObservableValue<?, ?>)o;
        // Compares only the held value, which must be non-null here and in hashCode.
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
