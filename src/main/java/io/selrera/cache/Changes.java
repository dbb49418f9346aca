/*
 * A change set that can report whether it holds no changes.
 */
package io.selrera.cache;

public interface Changes {
    boolean isEmpty();
}
