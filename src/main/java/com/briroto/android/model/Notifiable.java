package com.briroto.android.model;

import com.briroto.android.common.Base;

/**
 * This interface is used to notify an object of an event. The callback provides
 * context as well as data.
 */
public interface Notifiable extends Base
{
    /**
     * Event handler called with notifications of changes.
     *
     * @param session servicing the notification
     * @param eventId related event id
     * @param errorId related error code
     * @param info related object instance
     */
    void onEvent(Briroto session, int eventId, int errorId, Object info);
}
