/*
 * Turns events from a Briroto, its tickets, its expiry and its flag into Android notifications for
 * a service. start caches the service and icon provider and registers this object as listener on
 * the Briroto, each current ticket, the expiry and the flag. onEvent decodes the event id and type
 * bits and routes them to helpers that create, refresh or cancel notification objects. Each
 * notification is an inner BaseNotification that draws a unique id from a shared counter and owns
 * its own builder; the remaining-time one also runs a countdown timer and drives foreground state.
 * destroy undoes the registrations and cancels the held notifications, so start must come before
 * any event and destroy last.
 */
package com.briroto.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.IconProvider;
import com.briroto.android.hal.ServiceHelper;
import com.briroto.android.model.Device;
import com.briroto.android.model.Expirable;
import com.briroto.android.model.Briroto;
import com.briroto.android.model.Holder;
import com.briroto.android.model.Notifiable;
import com.briroto.android.model.R2;
import com.briroto.android.model.ShareCode;
import com.briroto.android.model.Ticket;
import com.briroto.android.model.Tickets;
import com.briroto.android.model.Toggleable;
import com.briroto.android.support.Logger;
import com.briroto.android.support.TicketInfo;
import com.briroto.android.support.TicketStore;
import com.briroto.android.support.TimedBriroto;

import java.util.List;

/**
 * At most one notification per kind is held in a field, except arrival notifications, which are
 * created and never kept.
 */
public class BrirotoNotifier implements Notifiable, NotificationHandler
{
    //	--------------------------------------------------------------------------------------------
    //	Public Methods
    //	--------------------------------------------------------------------------------------------
    
    @Override
    public void start( Service service, Briroto briroto )
    {
        // Later steps depend on both: every notification builder uses service as its context, and
        // the remaining-time computation reads briroto.
        this.service = service;
        this.briroto = briroto;
        // The Briroto passed in must be a TimedBriroto, or this cast throws.
        this.icons = ((TimedBriroto)briroto).getPlatform().getIcons();

        // Listen for events from the briroto, its tickets, expiry and flag
        this.briroto.addListener( this );
        // Only tickets present now get a listener here; onEvent attaches to tickets added later
        // and detaches from removed ones.
        final Tickets tickets = this.briroto.getTickets();
        if ( null != tickets )
        {
            List<Ticket> groups = Helpers.toList( tickets.getAll() );

            for ( final Ticket ticket : groups )
            {
                ticket.addListener( this );
            }
        }

        final Expirable expiry = this.briroto.getExpiry();
        if ( null != expiry )
        {
            expiry.addListener( this );
        }
        
        final Toggleable flag = this.briroto.getFlag();
        if ( null != flag )
        {
            flag.addListener( this );
        }
    }


    @Override
    public void destroy()
    {
        // Stopping the countdown first keeps its onFinish from calling update while teardown is in
        // progress.
        if ( null != remainingNotification )
        {
            remainingNotification.cancelCountdown();
        }

        if ( null != briroto )
        {
            final Expirable expiry = this.briroto.getExpiry();
            if ( null != expiry )
            {
                expiry.removeListener( this );
            }

            final Toggleable flag = this.briroto.getFlag();
            if ( null != flag )
            {
                flag.removeListener( this );
            }

            final Tickets tickets = this.briroto.getTickets();
            if ( null != tickets )
            {
                for ( final Ticket ticket : Helpers.toList( tickets.getAll() ) )
                {
                    ticket.removeListener( this );
                }
            }

            // Once briroto is null, showArrivedNotification returns early and computeRemaining
            // finds nothing to track.
            briroto.removeListener( this );
            briroto = null;
        }

        // Zero selects the clearing branch of each helper, since they only clear on non-positive
        // values, so the received, invitation and reply notifications are cancelled.
        clearReceived( 0 );
        toggleInvitation( 0 );
        clearReply( 0 );
        
        // removeNotification cancels the remaining notification and clears its field; service is
        // nulled only afterwards because getNotificationManager may still need it.
        if ( null != remainingNotification )
        {
            removeNotification( remainingNotification.notificationId );
        }

        service = null;
    }
    

    /**
     * type is a bit mask tested with &; within each else-if chain only the first matching bit
     * acts, so event 1 with type 0x20080 takes the 0x20000 branch and the 0x80 bit is ignored.
     */
    @Override
    public void onEvent( Briroto briroto, int eventId, int type, Object payload )
    {
        if ( 1 == eventId )
        {
            if ( ( 0x200000 & type ) != 0 )
            {
                // Arrived!
                showArrivedNotification((Ticket)payload);
            }
            else if ( ( 0x20000 & type ) != 0 )
            {
                // Added
                final Ticket ticket = (Ticket)payload;
                ticket.addListener( this );

                // The new ticket triggers a remaining-time update only when getTickets().isEmpty()
                // is true and the ticket is active; otherwise nothing is refreshed here.
                if ( briroto.getTickets().isEmpty() &&
                     ticket.isActive() )
                {
                    showRemaining();
                }
            }
            else if ( ( 0x40000 & type ) != 0 )
            {
                // Removed
                final Ticket ticket = (Ticket)payload;
                // Dropping the listener keeps registrations matched with start and destroy;
                // recomputing then leaves the removed ticket out of the notification.
                ticket.removeListener( this );
                showRemaining();
            }
            else
            {
                if ( ( 0x80 & type ) != 0 )
                {
                    // Remaining Notification
                    showRemaining();
                }
                else if ( ( 0x4000000 & type ) != 0 )
                {
                    // Remaining Notification
                    showRemaining();
                }
            }
        }
        else if ( 4 == eventId )
        {
            // All four bits lead to the same update; the chain just makes sure one event causes at
            // most one showRemaining call.
            if ( ( 1 & type ) != 0 )
            {
                // Remaining Notification
                showRemaining();
            }
            else if ( ( 0x10 & type ) != 0 )
            {
                // Remaining Notification
                showRemaining();
            }
            else if ( ( 2 & type ) != 0 )
            {
                // Remaining Notification
                showRemaining();
            }
            else if ( ( 0x4000 & type ) != 0 )
            {
                // Remaining Notification
                showRemaining();
            }
        }
        else if ( 5 == eventId )
        {
            // Network check
            if ( ( 3 & type ) != 0 )
            {
                // Only bits 1 and 2 (together 3) trigger the check; other bits of type are
                // ignored.
                onNetworkCheck();
            }
        }
        else if ( 6 == eventId )
        {
            // Event 6 triggers a battery check whatever its type bits.
            onBatteryCheck();
        }
        else if ( 131074 == eventId )
        {
            if ( ( 0x40 & type ) != 0 )
            {
                // Reply notification
                showReply((Holder)payload);
            }
            else if ( ( 0x80 & type ) != 0 )
            {
                // Received notification
                showReceived((Holder)payload);
            }
            // This chain runs independently of the one above, so a type with bits from both runs
            // one branch of each; here payload is read as a Long and intValue keeps its low 32
            // bits.
            if ( ( 1 & type ) != 0 )
            {
                // Cancel notification
                clearReceived( ( (Long)payload ).intValue() );
            }
            else if ( ( 2 & type ) != 0 )
            {
                // Toggle invitation notification
                toggleInvitation( ( (Long)payload ).intValue() );
            }
            else if ( ( 4 & type ) != 0 )
            {
                // Cancel notification
                clearReply( ( (Long)payload ).intValue() );
            }
            else if ( ( 0x20 & type ) != 0 )
            {
                // Cancel notification
                removeNotification( ( (Long)payload ).intValue() );
            }
        }
    }


    /**
     * Does nothing until a remaining notification exists; the check itself may fall back to a full
     * update.
     */
    private void onBatteryCheck()
    {
        if ( null != remainingNotification )
        {
            remainingNotification.checkBattery();
        }
    }


    /**
     * Does nothing until a remaining notification exists; the check itself may fall back to a full
     * update.
     */
    private void onNetworkCheck()
    {
        if ( null != remainingNotification )
        {
            remainingNotification.checkNetwork();
        }
    }
    
    
    /**
     * Created lazily and then recomputed; if update finds nothing to track, the notification is
     * cancelled but the object stays in the field and is reused next time.
     */
    private void showRemaining()
    {
        // Create or update notification
        if ( null == remainingNotification )
        {
            remainingNotification = new RemainingNotification();
        }

        remainingNotification.update();
    }
    
        
    public void showArrivedNotification(Ticket ticket)
    {
        // Arrival notifications need a bound Briroto with a device, the arrival setting on, and a
        // battery level of exactly 1; any other level, higher or lower, skips it.
        if ( null == briroto )
        {
            return;
        }

        final Device device = briroto.getDevice();
        if ( null == device )
        {
            return;
        }

        if ( !BrirotoService.isArrivalNotificationEnabled() )
        {
            return;
        }

        if ( 1 != device.getBatteryLevel() )
        {
            return;
        }

        // Create the actual local notification
        final long time = System.currentTimeMillis();
        // The object is not stored, so removeNotification can never match its id; it cancels
        // itself from its own onEvent.
        new ArrivedNotification(ticket, time);
    }

    
    /**
     * The previous received notification is cancelled before being replaced, and the new one gets
     * a fresh id.
     */
    private void showReceived( final Holder invite )
    {
        // Remove old notification
        if ( null != receivedNotification )
        {
            receivedNotification.remove();
        }
        
        receivedNotification = new ReceivedNotification( invite );
    }


    private void showReply( final Holder invite )
    {
        // Remove old notification
        if ( null != replyNotification )
        {
            replyNotification.remove();
        }
        
        replyNotification = new ReplyNotification( invite );
    }


    /**
     * Acts only when type is zero or negative: clearReceived(0) cancels and forgets the
     * notification, clearReceived(5) does nothing.
     */
    private void clearReceived( final int type )
    {
        if ( ( ( type > 0 ) ? true : false ) == false )
        {
            if ( null != receivedNotification )
            {
                receivedNotification.remove();
                receivedNotification = null;
            }
        }
    }


    /**
     * A positive type shows the invitation notification if none exists, and zero or negative
     * removes it; e.g. 1, then 1, then 0 creates one notification and then cancels it.
     */
    private void toggleInvitation( final int type )
    {
        final boolean show = ( ( type > 0 ) ? true : false );

        // Toggle on/off
        if ( ( show == true ) && ( invitationNotification == null ) )
        {
            invitationNotification = new InvitationNotification();
        }
        else if ( ( show == false ) && ( null != invitationNotification ) )
        {
            invitationNotification.remove();
            invitationNotification = null;
        }
    }


    /**
     * Same rule as clearReceived: only zero or a negative type cancels and forgets the reply
     * notification.
     */
    private void clearReply( final int type )
    {
        if ( ( ( type > 0 ) ? true : false ) == false )
        {
            if ( null != replyNotification )
            {
                replyNotification.remove();
                replyNotification = null;
            }
        }
    }


    /**
     * Compares the id with each held notification in turn, cancels the first match and clears its
     * field so the next show builds a new one; an id that matches none leaves everything except
     * the log line unchanged.
     */
    private void removeNotification(final int notificationId)
    {
        Logger.log(1, "Removing Notification");
        if ( null != remainingNotification && notificationId == remainingNotification.notificationId )
        {
            remainingNotification.remove();
            remainingNotification = null;
        }
        else if ( null != invitationNotification && notificationId == invitationNotification.notificationId )
        {
            invitationNotification.remove();
            invitationNotification = null;
        }
        else if ( null != receivedNotification && notificationId == receivedNotification.notificationId )
        {
            receivedNotification.remove();
            receivedNotification = null;
        }
        else if ( null != replyNotification && notificationId == replyNotification.notificationId )
        {
            replyNotification.remove();
            replyNotification = null;
        }
    }


    /**
     * Fetched once from the service and cached, so the first call needs start to have set service.
     */
    public NotificationManager getNotificationManager()
    {
        if ( null == notificationManager )
        {
            notificationManager = (NotificationManager)service.getSystemService( Context.NOTIFICATION_SERVICE );
        }

        return notificationManager;
    }


    /**
     * Clamps value into 0..9 and asks the icon provider for that index: 12 gives getIcon(9), 3
     * gives getIcon(3), and anything below 1, negatives included, gives getIcon(0).
     */
    protected int getCountIcon( final int value )
    {
        int icon = -1;

        if ( value >= 9 )
        {
            icon = icons.getIcon(9);
        }
        else if ( value >= 8 )
        {
            icon = icons.getIcon(8);
        }
        else if ( value >= 7 )
        {
            icon = icons.getIcon(7);
        }
        else if ( value >= 6 )
        {
            icon = icons.getIcon(6);
        }
        else if ( value >= 5 )
        {
            icon = icons.getIcon(5);
        }
        else if ( value >= 4 )
        {
            icon = icons.getIcon(4);
        }
        else if ( value >= 3 )
        {
            icon = icons.getIcon(3);
        }
        else if ( value >= 2 )
        {
            icon = icons.getIcon(2);
        }
        else if ( value >= 1 )
        {
            icon = icons.getIcon(1);
        }
        else
        {
            icon = icons.getIcon(0);
        }

        return icon;
    }

    /**
     * offset is the request code. With FLAG_CANCEL_CURRENT, an existing PendingIntent for the same
     * request code and an equal intent is cancelled and replaced, so an older notification holding
     * it stops firing. Above API level 18 the fresh one is cancelled again and rebuilt before it
     * is returned.
     */
    public static PendingIntent createPendingIntent(Context context, Intent intent, int offset)
    {
        PendingIntent pendingIntent = PendingIntent.getService(context, offset, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT > 18)
        {
            pendingIntent.cancel();
            return PendingIntent.getService(context, offset, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }
    
    //	--------------------------------------------------------------------------------------------
    //	Private Members
    //	--------------------------------------------------------------------------------------------
    
    private Service         service;
    /**
     * Null before start and after destroy; computeRemaining and showArrivedNotification treat null
     * as nothing to show.
     */
    private Briroto         briroto;
    private NotificationManager notificationManager = null;
    private IconProvider      icons;
    /**
     * Each of these four holds at most one live notification of its kind, and removeNotification
     * matches ids against them.
     */
    private RemainingNotification    remainingNotification   = null;
    private ReceivedNotification     receivedNotification;
    private ReplyNotification        replyNotification;
    private InvitationNotification   invitationNotification;

    /**
     * Masking the current epoch seconds with 0x3FFFFFFF keeps 30 bits, so the first id is
     * non-negative and many increments fit before int overflow; each BaseNotification takes the
     * next value.
     */
    private int notificationIdBase = (int)((System.currentTimeMillis()/1000) & 0x3FFFFFFF);
    
    //	--------------------------------------------------------------------------------------------
    //	Private Classes
    //	--------------------------------------------------------------------------------------------

    private class ArrivedNotification extends BaseNotification implements Notifiable {
        /**
         * BaseNotification's field initializers have already run here, so an id is used up even
         * when an empty ticket id returns before anything is posted.
         */
        private ArrivedNotification(Ticket ticket, long time) {
            try {
                String ticketID = ticket.getId();

                if (Helpers.isEmpty(ticketID)) {
                    return;
                }

                // Watch for ticket to expire, so we can update notification accordingly
                ticket.addListener(this);

                // Create notification
                String title = (String) service.getText(R2.string.arrived_at_destination);

                // The vibration pattern alternates wait and vibrate durations in milliseconds,
                // starting with no wait.
                builder.setTicker(title)
                    .setSmallIcon(icons.getIcon( 10 ) )
                    .setWhen(time)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(4)
                    .setVibrate(new long[] { 0L, 50L, 30L, 50L, 70L, 50L, 30L, 50L } );

                // Prepare intent which is triggered if the
                // notification is selected
                Intent intent = new Intent(service, BrirotoService.class);
                // The JSON action hands the service the action name, ticket id and this
                // notification's id; content and delete intents share request code 4 but differ in
                // action, so they stay separate PendingIntents.
                intent.setAction("{\"GLYMPSE_ACTION\":\"expire\",\"tid\":\"" + ticketID + "\",\"nid\":" + notificationId + "}");
                builder.setContentIntent(createPendingIntent(service, intent, 4));

                // Create intent which is triggered if the
                // notification is dismissed
                Intent dismissIntent = new Intent(service, BrirotoService.class);
                dismissIntent.setAction("{\"GLYMPSE_ACTION\":\"clear\",\"tid\":\"" + ticketID + "\",\"nid\":" + notificationId + "}");
                builder.setDeleteIntent(createPendingIntent(service, dismissIntent, 4));

                setTitle(title);
                setDetail(service.getString(R2.string.click_to_expire));

                // Any failure while building or posting is logged, and no notification appears.
                getNotificationManager().notify(notificationId, builder.build());
            } catch (Exception ex) {
                Logger.logException(ex, false);
            }
        }

        @Override
        public void onEvent(Briroto src, int code, int flags, Object data)
        {
            // Reacts only to code 4 with bit 2 set, the same pair the notifier routes to
            // showRemaining; data is cast to Ticket, and any exception is swallowed so nothing
            // escapes the callback.
            if ((4 == code) && ((2 & flags) != 0))
            {
                // Stop watching for ticket expiration
                try
                {
                    ((Ticket)data).removeListener(this);

                    // Hide the notification
                    remove();
                }
                catch (Throwable ignore)
                {
                }
            }
        }
    }

    private class ReceivedNotification extends BaseNotification
    {
        /**
         * Posted through NotificationManagerCompat rather than the cached manager; setLocalOnly
         * keeps it from being bridged to other devices, and auto-cancel dismisses it on tap.
         */
        private ReceivedNotification( final Holder invite )
        {
            // Create the actual local notification
            Intent intent = BrirotoService.createMainIntent(service);

            // Received uses request code 1, reply 3, invitation 2 and remaining 0 with the same
            // main intent, so the distinct codes keep them from cancelling one another's
            // PendingIntents.
            PendingIntent pendingCreate = createPendingIntent(service, intent, 1);
            builder.setContentTitle( invite.getLabel().getText() )
                    .setContentText( service.getString(R2.string.briroto_was_received) )
                    .setLocalOnly( true )
                    .setAutoCancel( true )
                    .setContentIntent( pendingCreate )
                    .setSmallIcon( R2.drawable.notification_received );
            NotificationManagerCompat.from( service ).notify( notificationId, builder.build() );
        }
    }


    private class ReplyNotification extends BaseNotification
    {
        /**
         * Like the received notification but without auto-cancel, plus a wearable action that
         * starts BrirotoService with a reply intent built from the invite's ticket.
         */
        private ReplyNotification( final Holder invite )
        {
            // Create the actual local notification
            TicketInfo rawTicket = (TicketInfo)invite.getTicket();
            Intent intent = BrirotoService.createMainIntent(service);

            PendingIntent pendingCreate = createPendingIntent(service, intent, 3);
            builder.setContentTitle( invite.getLabel().getText() )
                    .setContentText( service.getString(R2.string.request_was_received) )
                    .setContentIntent( pendingCreate )
                    .setSmallIcon( R2.drawable.notification_received );
            NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
            Intent intentReply = BrirotoService.createReplyIntent(service, rawTicket);
            // notificationIdBase here equals this notification's id plus one, because the field
            // initializer already drew the id, so successive reply notifications get different
            // request codes.
            PendingIntent pendingReply = PendingIntent.getService(service, notificationIdBase, intentReply, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            extender.addAction(new NotificationCompat.Action.Builder(R2.drawable.glogo_v2, service.getString(R2.string.reply_with_a_briroto), pendingReply).build());
            extender.setBackground(BitmapFactory.decodeResource(service.getResources(), R2.drawable.bg_wru));
            extender.extend(builder);
            NotificationManagerCompat.from( service ).notify( notificationId, builder.build() );
        }
    }

    
    private class InvitationNotification extends GenericNotification
    {
        private InvitationNotification()
        {
            super(service.getString(R2.string.group_invitation_was_received), service.getString(R2.string.click_to_view), 2);
        }
    }
    
    
    private class GenericNotification extends BaseNotification
    {
        /**
         * code becomes the request code of the tap intent; building and posting share one try, so
         * a failure is only logged.
         */
        private GenericNotification( final String title, final String detail, int code )
        {
            try
            {
                // Create notification
                Intent intent = BrirotoService.createMainIntent(service);
                builder.setTicker( title )
                    .setSmallIcon( icons.getIcon( 12 ) )
                    .setWhen( System.currentTimeMillis() )
                    .setAutoCancel( true )
                    .setOnlyAlertOnce( true )
                    .setDefaults( 4 )
                    .setVibrate( new long[] { 0L, 50L, 30L, 50L, 70L, 50L, 30L, 50L } )
                    .setContentIntent(createPendingIntent(service, intent, code));
                setTitle( title );
                setDetail( detail );
                getNotificationManager().notify( notificationId, builder.build() );
            }
            catch ( Exception ex )
            {
                Logger.logException( ex, false );
            }
        }
    }
    
    
    /**
     * Ongoing notification showing the longest time left across tracked tickets. update either
     * posts it, starting the foreground state once per tracking period, or cancels it and leaves
     * the foreground. A CountDownTimer rewrites the title every second and calls update again when
     * it runs out.
     */
    private class RemainingNotification extends BaseNotification
    {
        private CountDownTimer      countDownTimer;
        private String              remainingTitle;
        /**
         * showTitle lets the ticker carry the title once per tracking period, and alertShown
         * records that the foreground start was done; update resets both when nothing is tracked.
         */
        private boolean             showTitle           = true;
        private boolean             alertShown          = false;

        public RemainingNotification() {
            try {
                // The ticker stays empty and when stays 0 until update fills them in; setOngoing
                // keeps the user from swiping it away.
                builder.setTicker(null)
                    .setSmallIcon( icons.getIcon( 0 ) )
                    .setWhen(0)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(createPendingIntent(service, BrirotoService.createMainIntent(service), 0));
            } catch(Exception e) {
                Logger.logException(e, false);
            }
        }

        private void update()
        {
            builder.setWhen(0L);

            boolean computed = computeRemaining();
            // With nothing to track, the timer stops, the notification is cancelled and the
            // service leaves the foreground; resetting the two flags lets the next tracking period
            // alert and show its ticker again.
            if ( !computed )
            {
                cancelCountdown();
                getNotificationManager().cancel( notificationId );
                // Allow next notification to alert
                alertShown = false;
                ServiceHelper.Foreground.stop( service, true );
                showTitle = true;
                builder.setTicker(null);
                return;
            }

            // consumeTitle returns remainingTitle and turns showTitle off, so only the first
            // update after a reset sets ticker text.
            builder.setTicker(showTitle ? consumeTitle() : null);

            // Show notification
            try
            {
                getNotificationManager().notify( notificationId, builder.build() );

                // The foreground start happens once per tracking period, with the same id as the
                // posted notification.
                if ( !alertShown )
                {
                    alertShown = true;
                    ServiceHelper.Foreground.start( service, notificationId, builder.build() );
                }

                // Check battery and network
                if ( isBatteryOk() == false )
                {
                    checkBattery();
                }
                else if ( isNetworkOk() == false )
                {
                    checkNetwork();
                }
            }
            catch ( final Exception ex )
            {
                Logger.logException( ex, false );
            }
        }

        /**
         * Returns false when briroto is null, when it is active with sharing notifications off, or
         * when no ticket has time left.
         */
        private boolean computeRemaining() {
            long max = 0;
            long maxDuration = 0;
            int trackingCount = 0;
            int currAttemptCount = 0;
            int maxAttemptCount = 0;

            // Nothing is tracked when briroto is null, or when it is active and sharing
            // notifications are off; an inactive briroto is processed whatever that setting says.
            if(briroto != null && (!briroto.isActive() || BrirotoService.isSharingNotificationEnabled())) {
                long time = briroto.getTime();
                TicketStore ticketStore = (TicketStore)briroto.getTickets();
                if(ticketStore != null) {
                    List<Ticket> tickets = Helpers.toList(briroto.getTickets().getAll());
                    for (Ticket ticket : tickets) {
                        // Public tickets are skipped entirely and add nothing to time or attempts.
                        if (ticket.isPublic()) {
                            continue;
                        }

                        // A false result from addTicket ends the loop, so later tickets are not
                        // considered at all.
                        if (!ticketStore.addTicket(ticket, time)) {
                            break;
                        }

                        // Time left, floored at zero: at time 1000, tickets expiring at 5000 and
                        // 3000 give 4000 and 2000, so max ends at 4000 and trackingCount at 2.
                        long elapsed = ticket.getExpiresAt() > time ? ticket.getExpiresAt() - time : 0;

                        if (elapsed > 0) {
                            ++trackingCount;

                            List<ShareCode> shareCodes = Helpers.toList(ticket.getCodes());

                            // Attempts are summed over every share code of every ticket with time
                            // left; the totals drive the icon and the detail text.
                            for (ShareCode shareCode : shareCodes) {
                                currAttemptCount += shareCode.getAttempts();
                                maxAttemptCount += shareCode.getMaxAttempts();
                            }
                        }

                        if (elapsed > max) {
                            max = elapsed;
                            maxDuration = ticket.getDuration();
                        }
                    }
                }
            }

            boolean isTracking = trackingCount >= 1;

            // While tracking, the icon reflects the attempt count through getCountIcon, and the
            // title and countdown use the longest time left.
            if ( isTracking )
            {
                builder.setSmallIcon( getCountIcon( currAttemptCount ) );
                remainingTitle = service.getString( R2.string.remaining_title,
                                                  Helpers.formatDuration( service, max, true ) );
                startCountdown( max, maxDuration );
                setDetails( currAttemptCount, maxAttemptCount );
            }

            return isTracking;
        }

        private String consumeTitle()
        {
            showTitle = false;
            return remainingTitle;
        }

        private void startCountdown( long max, long maxDuration )
        {
            // Any earlier timer is cancelled so only one ticks at a time; the new one counts down
            // from max in 1000 ms steps.
            cancelCountdown();

            // Count down from the longest remaining time
            countDownTimer = new CountDownTimer( max, 1000 )
            {
                @Override
                public void onTick( final long millis )
                {
                    // Update the remaining time
                    String cleanTimeRemaining = String.format(service.getString(R2.string.remaining_title), Helpers.formatDuration(service, millis, true));
                    // Each tick rebuilds the title from the milliseconds left and reposts, leaving
                    // the ticker untouched.
                    setTitle( cleanTimeRemaining );
                    getNotificationManager().notify( notificationId, builder.build() );
                }

                @Override
                public void onFinish()
                {
                    // Goes through the outer field rather than this object, so a notification that
                    // removeNotification already dropped does not restart itself; update starts a
                    // new countdown if time remains.
                    if ( null != remainingNotification )
                    {
                        remainingNotification.update();
                    }
                }
            };
            countDownTimer.start();
        }

        private void cancelCountdown()
        {
            if ( null != countDownTimer )
            {
                countDownTimer.cancel();
            }
        }


        private void setDetails( final int currAttemptCount, final int maxAttemptCount )
        {
            setDetail( String.format( service.getString( R2.string.remaining_details ), currAttemptCount,
                    maxAttemptCount ) );
            // Posts at once, so one tracking update notifies here and again in update.
            getNotificationManager().notify( notificationId, builder.build() );
        }


        private boolean isBatteryOk()
        {
            final Toggleable flag = briroto.getFlag();
            // A missing flag counts as OK; otherwise the flag's enabled state is the answer.
            final boolean enabled = ( ( null != flag ) ? flag.isEnabled() : true );
            return enabled;
        }


        /**
         * Shows the warning icon and low-battery text only after the foreground alert; otherwise,
         * including when the flag is fine, it does a full update, which restores the normal icon
         * and details while tracking.
         */
        public void checkBattery()
        {
            // If the battery is low, show a warning
            if ( ( isBatteryOk() == false ) && ( alertShown == true ) )
            {
                builder.setSmallIcon( icons.getIcon( 13 ) );
                setDetail( service.getString(R2.string.low_battey_warning) );
                getNotificationManager().notify( notificationId, builder.build() );
            }
            else
            {
                update();
            }
        }


        private boolean isNetworkOk()
        {
            final Expirable expiry = briroto.getExpiry();
            // A missing expiry counts as not OK, the opposite default to isBatteryOk; otherwise OK
            // means not expired.
            return ( ( null != expiry ) ? !expiry.isExpired() : false );
        }

        
        /**
         * Same rule as checkBattery, with the no-network text.
         */
        public void checkNetwork()
        {
            // If there is no network, show a warning
            if ( ( isNetworkOk() == false ) && ( alertShown == true ) )
            {
                builder.setSmallIcon( icons.getIcon( 13 ) );
                setDetail( service.getString(R2.string.no_network_connection) );
                getNotificationManager().notify( notificationId, builder.build() );
            }
            else
            {
                update();
            }
        }
    }


    /**
     * Each instance takes the next id from notificationIdBase and builds its own builder with
     * service as context, so service must be set before any notification is constructed.
     */
    private class BaseNotification extends NotificationCompat
    {
        protected final int notificationId = notificationIdBase++;

        protected final NotificationCompat.Builder builder = new NotificationCompat.Builder( service );

        public void remove()
        {

            // Cancels only the posted notification; callers clear the field that held it.
            getNotificationManager().cancel( notificationId );
        }

        protected void setTitle( String title )
        {
            builder.setContentTitle(title);
        }

        protected void setDetail( String detail )
        {
            builder.setContentText( detail );
        }
    }
}
