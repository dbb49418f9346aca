package com.briroto.android.hal;

import android.app.Notification;
import android.app.Service;

/**
 * Service helpers.
 */
public class ServiceHelper
{
    /**
     * Puts a service in and out of the foreground with its ongoing notification.
     */
    public static class Foreground
    {
        public static void start(Service service, int id, Notification notification)
        {
            service.startForeground(id, notification);
        }

        public static void stop(Service service, boolean removeNotification)
        {
            service.stopForeground(removeNotification);
        }
    }
}
