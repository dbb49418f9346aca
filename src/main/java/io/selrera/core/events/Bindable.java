/*
 * Source of T data that binds to a Linkable and removes listeners by key.
 */
package io.selrera.core.events;

public interface Bindable<T> {
    void bind(Linkable<T> other);
    boolean isValid();
    T getData();
    void removeListener(String key);
}
