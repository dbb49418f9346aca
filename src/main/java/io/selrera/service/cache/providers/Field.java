/*
 * Names the five per-provider fields that a cache entry may hold.
 */
package io.selrera.service.cache.providers;

public enum Field {

    READY,
    SETTINGS,
    DISABLED,
    DATA,
    REMOTE,

}
