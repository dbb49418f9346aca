/*
 * Reads and writes the phone's own settings through static getters and setters over one shared
 * preferences file, which is reopened on every call. Notification settings travel as a mutable
 * holder whose field initializers serve as the defaults for keys that were never stored. The other
 * settings are single flags or a string, each with its own default.
 */
package io.selrera.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.selrera.core.android.services.Android;

/**
 * The phone's own settings, kept in the "settings" preferences that the service process reads too
 * (BootUpReceiver reads "auto_start" from there), so they are opened for several processes.
 */
public class Settings {

    /**
     * Plain mutable holder. A fresh instance carries the defaults, and getNotificationSettings
     * passes each of them as the fallback for its absent key.
     */
    public static class NotificationSettings {
        public enum NotificationLevel {
            NONE, VIBRATE, SOUND
        }

        public NotificationLevel buttonLevel = NotificationLevel.NONE;
        public boolean errorNotification = true;
        public boolean errorPopups = true;
        public NotificationLevel errorLevel = NotificationLevel.NONE;
    }

    /**
     * Fetched anew on every call rather than cached, so Android.getInstance() must already hold
     * the application before any setting is read or written.
     */
    private static SharedPreferences prefs() {
        return Android.getInstance().getApplication().getSharedPreferences("settings", Context.MODE_MULTI_PROCESS);
    }

    public static NotificationSettings getNotificationSettings() {
        SharedPreferences prefs = prefs();
        NotificationSettings settings = new NotificationSettings();
        // Enums are stored by name(). An absent key falls back to the default's name, for example
        // "NONE", and a stored string that matches no constant makes valueOf throw
        // IllegalArgumentException.
        settings.buttonLevel = NotificationSettings.NotificationLevel.valueOf(prefs.getString("button_level", settings.buttonLevel.name()));
        settings.errorNotification = prefs.getBoolean("error_notification", settings.errorNotification);
        settings.errorPopups = prefs.getBoolean("error_popups", settings.errorPopups);
        settings.errorLevel = NotificationSettings.NotificationLevel.valueOf(prefs.getString("error_level", settings.errorLevel.name()));
        return settings;
    }

    public static void setNotificationSettings(NotificationSettings settings) {
        // All four keys go through one editor, so a single commit writes them together; commit
        // writes synchronously on the calling thread.
        prefs().edit()
                .putString("button_level", settings.buttonLevel.name())
                .putBoolean("error_notification", settings.errorNotification)
                .putBoolean("error_popups", settings.errorPopups)
                .putString("error_level", settings.errorLevel.name())
                .commit();
    }

    public static boolean isAutoStart() {
        // Returns true until a value has been stored, so auto start is on by default.
        return prefs().getBoolean("auto_start", true);
    }

    public static void setAutoStart(boolean value) {
        prefs().edit().putBoolean("auto_start", value).commit();
    }

    public static boolean isBtIndicator() {
        // Like auto start, this defaults to true when the key was never written.
        return prefs().getBoolean("bt_indicator", true);
    }

    public static void setBtIndicator(boolean value) {
        prefs().edit().putBoolean("bt_indicator", value).commit();
    }

    public static boolean isUpdateIndicator() {
        return prefs().getBoolean("update_indicator", true);
    }

    public static void setUpdateIndicator(boolean value) {
        prefs().edit().putBoolean("update_indicator", value).commit();
    }

    public static boolean isShowAllActions() {
        // Unlike the other flags, this defaults to false, so only the reduced action list shows
        // until it is switched on.
        return prefs().getBoolean("show_all_actions", false);
    }

    public static void setShowAllActions(boolean value) {
        prefs().edit().putBoolean("show_all_actions", value).commit();
    }

    /**
     * The country code chosen in the settings, or "" when none is.
     */
    public static String getCountry() {
        return prefs().getString("country", "");
    }

    public static void setCountry(String country) {
        prefs().edit().putString("country", country).commit();
    }
}
