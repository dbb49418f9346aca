/*
 * Lifecycle contract: start binds a notifier to a service and Briroto; destroy releases both.
 */
package com.briroto.android.notification;

import android.app.Service;

import com.briroto.android.model.Briroto;

public interface NotificationHandler
{
    public void start( Service service, Briroto briroto );
    public void destroy();
}
