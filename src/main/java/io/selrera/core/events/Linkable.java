/*
 * Binds to a Bindable of the same T and exposes a string key.
 */
package io.selrera.core.events;

public interface Linkable<T> {
    void link(Bindable<T> other);
    String getKey();
}
