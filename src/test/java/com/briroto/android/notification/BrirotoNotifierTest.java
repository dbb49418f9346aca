/*
 * Drives BrirotoNotifier under Robolectric against a real BrirotoService and model objects faked
 * with dynamic proxies. Posted notifications are read back from the shadow NotificationManager.
 * Each test starts the notifier, feeds it one event, and checks the title, text, ticker or icon.
 * Two tests then set the ticket's expiry to NOW and replay an event to every listener the notifier
 * registered on the ticket, expecting the notification to disappear. The fakes share state with
 * the test through ticketListeners and expiresAt, which the ticket reads through a Supplier on
 * each call.
 */
package com.briroto.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.briroto.android.common.IndexedList;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.model.Device;
import com.briroto.android.model.Expirable;
import com.briroto.android.model.Notifiable;
import com.briroto.android.model.R2;
import com.briroto.android.model.ShareCode;
import com.briroto.android.model.Ticket;
import com.briroto.android.support.TicketStore;
import com.briroto.android.support.TimedBriroto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class BrirotoNotifierTest
{
    /**
     * The fake briroto returns this from getTime. With expiresAt 90 minutes later, the tests
     * expect "1:30:00 left".
     */
    private static final long NOW = 1_700_000_000_000L;

    private BrirotoService service;
    private TimedBriroto briroto;
    private Ticket ticket;
    /**
     * Receives every listener the notifier adds to the ticket, so tests can fire ticket events by
     * hand.
     */
    private final List<Notifiable> ticketListeners = new ArrayList<>();
    /**
     * 90 * 60 * 1000 is 5,400,000 ms, which fits in an int before it is added to the long NOW.
     * Reassigning this field changes what the ticket reports next.
     */
    private long expiresAt = NOW + 90 * 60 * 1000;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp()
    {
        service = Robolectric.setupService(BrirotoService.class);
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Two attempts out of a maximum of five; the tests expect this as "2 of 5 views left".
        ShareCode code = fake(ShareCode.class, null, "getAttempts", 2, "getMaxAttempts", 5);
        // getExpiresAt is a Supplier, so it tracks expiresAt. getDuration equals the expiry
        // offset, so the whole duration remains at the start.
        ticket = fake(Ticket.class, ticketListeners, "getId", "t1", "isActive", true,
                "getExpiresAt", (Supplier<Long>) () -> expiresAt, "getDuration", 90 * 60 * 1000,
                "getCodes", indexed(code));
        briroto = briroto(ticket);
    }

    private TimedBriroto briroto(Ticket... tickets)
    {
        // The store lists the tickets in the order given and answers true to addTicket.
        TicketStore store = fake(TicketStore.class, null, "getAll", indexed(tickets), "addTicket", true);
        // The fake briroto gives a ContextHolder around the service, the fixed clock, an expiry
        // with its own listener list and a device at battery level 1. Its own listeners go to a
        // list the test never reads.
        return fake(TimedBriroto.class, new ArrayList<>(), "getPlatform", new ContextHolder(service),
                "getTickets", store, "getTime", NOW, "isActive", true,
                "getExpiry", fake(Expirable.class, new ArrayList<>()),
                "getDevice", fake(Device.class, null, "getBatteryLevel", 1));
    }

    @Test
    public void showsRemainingTimeOfASharedTicketAndRemovesItWhenTheTicketExpires()
    {
        BrirotoNotifier notifier = new BrirotoNotifier();
        notifier.start(service, briroto);

        // The notification is expected to be posted by this call itself, with a null subject.
        notifier.onEvent(briroto, 1, 0x80, null);
        shadowOf(Looper.getMainLooper()).idle();   // the countdown's first tick sets the title

        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Sharing location, 1:30:00 left", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 of 5 views left", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R2.drawable.notification_02, shown.getSmallIcon().getResId());
        // Beyond posting, the service must also have been put in the foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The ticket now reports expiry at the current time, and the loop delivers the event to
        // every registered listener.
        expiresAt = NOW;
        // The loop iterates over a copy, so a listener that removes itself during the event does
        // not disturb the live list.
        for (Notifiable listener : new ArrayList<>(ticketListeners))
        {
            listener.onEvent(briroto, 4, 2, ticket);
        }

        assertEquals(0, notifications.size());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void firstRemainingNotificationTicksTheRemainingTime()
    {
        BrirotoNotifier notifier = new BrirotoNotifier();
        notifier.start(service, briroto);

        // There is no looper idle here, so the ticker must already be set on the first post.
        notifier.onEvent(briroto, 1, 0x80, null);

        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Sharing location, 1:30:00 left", String.valueOf(shown.tickerText));
    }

    @Test
    public void aPublicTicketListedFirstLeavesTheSharedTicketCounted()
    {
        // This ticket has no codes, expiry or duration, so those getters fall back to the fake's
        // false, 0 or null defaults.
        Ticket open = fake(Ticket.class, new ArrayList<>(), "getId", "t0", "isPublic", true, "isActive", true);
        briroto = briroto(open, ticket);
        BrirotoNotifier notifier = new BrirotoNotifier();
        notifier.start(service, briroto);

        notifier.onEvent(briroto, 1, 0x80, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Still one notification, carrying the shared ticket's time and view counts rather than
        // the public one's.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Sharing location, 1:30:00 left", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 of 5 views left", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void showsArrivalOfATicketUntilItExpires()
    {
        BrirotoNotifier notifier = new BrirotoNotifier();
        notifier.start(service, briroto);

        // This event passes the ticket itself as the subject.
        notifier.onEvent(briroto, 1, 0x200000, ticket);

        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Arrived at destination", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R2.drawable.notification_arrived, shown.getSmallIcon().getResId());

        // The same expiry replay as the first test, this time clearing the arrival notification.
        expiresAt = NOW;
        for (Notifiable listener : new ArrayList<>(ticketListeners))
        {
            listener.onEvent(briroto, 4, 2, ticket);
        }

        assertEquals(0, notifications.size());
    }

    /**
     * A model object answering by method name; a Supplier answers afresh on each call, listeners
     * go to the given list, other methods give false, 0 or null.
     */
    private static <T> T fake(Class<T> type, List<Notifiable> listeners, Object... answers)
    {
        Map<String, Object> map = new HashMap<>();
        // Answers alternate between name and value; an odd-length array fails with an index error
        // on the last name.
        for (int i = 0; i < answers.length; i += 2)
        {
            map.put((String) answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName())
            {
                // Listener methods are handled before the answer map, so they need no entry. A
                // type faked with a null list throws here if addListener or removeListener is
                // called on it.
                case "addListener": listeners.add((Notifiable) args[0]); return null;
                case "removeListener": listeners.remove(args[0]); return null;
            }
            // The lookup uses the method name only, so overloads share one answer and arguments
            // are ignored.
            Object answer = map.get(method.getName());
            if (answer instanceof Supplier) answer = ((Supplier<?>) answer).get();
            // Unlisted boolean, int and long methods get zero values, because a proxy returning
            // null for a primitive return type throws NullPointerException.
            if (answer == null && method.getReturnType() == boolean.class) return false;
            if (answer == null && method.getReturnType() == int.class) return 0;
            if (answer == null && method.getReturnType() == long.class) return 0L;
            return answer;
        }));
    }

    /**
     * A read-only IndexedList over the given items, kept in their order.
     */
    @SafeVarargs
    private static <T> IndexedList<T> indexed(T... items)
    {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        List<T> list = Arrays.asList(items);
        return new IndexedList<T>()
        {
            public int length() { return list.size(); }
            public T getAt(int index) { return list.get(index); }
            public Iterator<T> iterator() { return list.iterator(); }
        };
    }
}
