/*
 * Declares fixed integer resource identifiers in three nested holder classes, one per resource
 * kind, so callers can name images, texts and a plural form by constant. No code here computes or
 * checks the values, so each must stay equal to the identifier of the resource it names or a
 * lookup will resolve to a different item.
 */
package com.briroto.android.model;

/**
 * Resource entries.
 */
public final class R2
{
    /**
     * Drawable identifiers: two standalone images plus fourteen notification images, ten numbered
     * 00 to 09 and four named by purpose.
     */
    public static final class drawable
    {
        public static final int glogo_v2                   = 2131165751;
        public static final int bg_wru                     = 2131165575;
        public static final int notification_00            = 2131165980;
        public static final int notification_01            = 2131165981;
        public static final int notification_02            = 2131165982;
        public static final int notification_03            = 2131165983;
        public static final int notification_04            = 2131165984;
        public static final int notification_05            = 2131165985;
        public static final int notification_06            = 2131165986;
        public static final int notification_07            = 2131165987;
        public static final int notification_08            = 2131165988;
        public static final int notification_09            = 2131165989;
        public static final int notification_warning       = 2131166004;
        public static final int notification_arrived       = 2131165991;
        public static final int notification_low_battery   = 2131165999;
        public static final int notification_received      = 2131166000;
    }

    /**
     * Text identifiers, fifteen entries; callers refer to them by these exact names, so a rename
     * here must be matched everywhere they are used.
     */
    public static final class string
    {
        public static final int arrived_at_destination          = 2131690551;
        public static final int click_to_expire                 = 2131690564;
        public static final int click_to_reply                  = 2131690565;
        public static final int click_to_view                   = 2131690566;
        public static final int briroto_was_received            = 2131690864;
        public static final int group_invitation_was_received   = 2131690876;
        public static final int low_battey_warning              = 2131690964;
        public static final int no_active_glympses              = 2131690978;
        public static final int no_network_connection           = 2131690979;
        public static final int rate_limited                    = 2131691438;
        public static final int remaining_details               = 2131691441;
        public static final int remaining_title                 = 2131691442;
        public static final int remaining_title_briroto         = 2131691443;
        public static final int reply_with_a_briroto            = 2131691444;
        public static final int request_was_received            = 2131691445;
    }

    /**
     * Plural-form identifiers; a single entry.
     */
    public static final class plurals
    {
        public static final int common_days_1d     = 2131558400;
    }
}
