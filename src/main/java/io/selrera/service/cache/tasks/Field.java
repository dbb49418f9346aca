/*
 * Keys for each cached task's fields, one per TaskFieldValue slot.
 */
package io.selrera.service.cache.tasks;

public enum Field {
    NAME,
    COLOR,
    ICON,
    CONFIG,
    ALLOW_REMOTE_TRIGGER,
    ALLOW_LOCAL_TRIGGER,
    SHOW_NOTIFICATION,
    WIFI_NAMES,
    SHAKE_TO_EXECUTE,
    KNOCK_TO_EXECUTE,
}
