/*
 * Android service that notification taps are sent to, with static builders for explicit intents
 * that target it. There are two actions, and the reply intent also carries the ticket id under
 * "tid". onBind returns null, so clients cannot bind to it. The two static notification switches
 * start enabled and are read through the static getters.
 */
package com.briroto.android.hal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briroto.android.support.TicketInfo;

/**
 * The service the library's notifications run in and their taps are sent to.
 */
public class BrirotoService extends Service
{
    public static final String ACTION_MAIN = "com.briroto.android.action.MAIN";
    public static final String ACTION_REPLY = "com.briroto.android.action.REPLY";
    public static final String EXTRA_TICKET_ID = "tid";

    public static Intent createMainIntent(Context context)
    {
        return new Intent(context, BrirotoService.class).setAction(ACTION_MAIN);
    }

    /**
     * The reply intent names the ticket that asked for a reply.
     */
    public static Intent createReplyIntent(Context context, TicketInfo ticket)
    {
        // ticket.getId() is read when the intent is built, so ticket must not be null.
        return new Intent(context, BrirotoService.class).setAction(ACTION_REPLY).putExtra(EXTRA_TICKET_ID, ticket.getId());
    }

    public static boolean isArrivalNotificationEnabled()
    {
        return arrivalNotificationEnabled;
    }

    public static boolean isSharingNotificationEnabled()
    {
        return sharingNotificationEnabled;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The switches are static, so every caller in the process sees the same values.
     */
    private static boolean arrivalNotificationEnabled = true;
    private static boolean sharingNotificationEnabled = true;
}
