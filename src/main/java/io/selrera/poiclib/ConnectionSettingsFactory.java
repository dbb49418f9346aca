/*
 * Builds HttpRequest settings with one connection and both retry arguments zero. The two methods
 * differ only in timeout, and each call returns a new instance.
 */
package io.selrera.poiclib;

class ConnectionSettingsFactory {

    public static HttpRequest createShortTimeoutSettings() {

        HttpRequest settings = new HttpRequest();
        settings.setMaxConnections(1);
        settings.setMaxRetriesAndTimeout(0, 0);
        // 25 * 1000 = 25000, in whatever unit setTimeout uses. The long variant uses 30000.
        settings.setTimeout(25 * 1000);
        return settings;
    }

    public static HttpRequest createLongTimeoutSettings() {
        HttpRequest settings = new HttpRequest();
        settings.setMaxConnections(1);
        settings.setMaxRetriesAndTimeout(0, 0);
        settings.setTimeout(30 * 1000);
        return settings;
    }
}
