/*
 * Names the thirteen per-button fields that ButtonsCache's field selectors and field data are
 * keyed by.
 */
package io.selrera.service.cache.buttons;

public enum Field {
    UUID,
    NAME,
    SPU,
    COLOR,
    CONFIG,
    CONNECTED,
    READY,
    EXCLUSIVELY_PAUSED,
    USER_PAUSED,
    ACTIVE_DISCONNECT,
    HAS_KEY,
    LATENCY_MODE,
    AUTO_DISCONNECT_TIME;
}
