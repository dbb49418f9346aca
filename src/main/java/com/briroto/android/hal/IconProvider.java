package com.briroto.android.hal;

import com.briroto.android.model.R2;

/**
 * Notification icons by index: 0..9 show a count, 10 arrival, 11 low battery, 12 a received
 * share or invitation, 13 a warning.
 */
public class IconProvider
{
    public int getIcon(int index)
    {
        switch ( index )
        {
            case 10: return R2.drawable.notification_arrived;
            case 11: return R2.drawable.notification_low_battery;
            case 12: return R2.drawable.notification_received;
            case 13: return R2.drawable.notification_warning;
            default: return R2.drawable.notification_00 + index;
        }
    }
}
