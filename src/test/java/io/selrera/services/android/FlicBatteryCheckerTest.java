/*
 * Installs Robolectric services, three buttons whose battery levels are 20, 12 and 80, and a
 * Notify that keeps every notification it is asked to show. It then starts FlicBatteryChecker
 * twice, as two program starts. The test expects the first round to notify once each for the
 * buttons named Desk and Lamp, and the second round to add nothing.
 */
package io.selrera.services.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;
import io.selrera.services.java.LocalManager;
import io.selrera.services.java.PlainButtonRules;
import io.selrera.services.java.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A button whose battery runs low raises one notification, and not again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class FlicBatteryCheckerTest {
    /** Notify that keeps what it is asked to show (NotificationService needs the screens' settings). */
    static class ShownNotifications extends Notify {
        /**
         * Synchronized because the checker works through the Threads pool, so notifications can be
         * added on pool threads while the test thread reads them.
         */
        final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
        @Override public void showNotification(String title, String message) { shown.add(title + ": " + message); }
        @Override public void notify2(String title, String text) { }
        @Override public Set<? extends ServiceType> getDependencies() { return Collections.emptySet(); }
        @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
    }

    private ShownNotifications notifications;

    @Before
    public void setUp() throws Exception {
        Android.setInstance(new AndroidApplicationService(RuntimeEnvironment.getApplication()));
        Threads.setInstance(new ThreadPools());
        notifications = new ShownNotifications();
        Notify.setInstance(notifications);
        io.selrera.core.java.services.SPU.setInstance(new PlainButtonRules());
        LocalManager manager = new LocalManager();
        Manager.setInstance(manager);
        // Three buttons: Desk and Door of type FLIC, and Lamp of type LIGHT. Their addresses end
        // in 01, 02 and 03.
        manager.dropButton(new Manager.Button("80:e4:da:70:00:01", null, "Desk", new Manager.Properties(), Color.FLIC_COLOR_UNKNOWN, SPU.FLIC, null));
        manager.dropButton(new Manager.Button("80:e4:da:70:00:02", null, "Lamp", new Manager.Properties(), Color.FLIC_COLOR_UNKNOWN, SPU.LIGHT, null));
        manager.dropButton(new Manager.Button("80:e4:da:70:00:03", null, "Door", new Manager.Properties(), Color.FLIC_COLOR_UNKNOWN, SPU.FLIC, null));
        FlicManager.setInstance(new io.selrera.services.java.FlicManagerWithoutRadio() {
            @Override public Integer getBatteryLevel(String uuid) {
                // The level is chosen by address suffix: 01 (Desk) gets 20, 02 (Lamp) gets 12, and
                // any other address, here Door, gets 80.
                return uuid.endsWith("01") ? 20 : uuid.endsWith("02") ? 12 : 80;
            }
        });
    }

    /** Starts a checker, as at program start, and waits for its first round. */
    private static void checkOnce() throws InterruptedException {
        // Constructing the checker is enough to start it. The instance is not kept.
        new FlicBatteryChecker();
        CountDownLatch done = new CountDownLatch(1);
        // Waits on a task submitted after the checker starts. The test relies on that task running
        // only once the checker's first round has finished.
        Threads.getInstance().submit(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void lowButtonsAreNotifiedOncePerDischarge() throws Exception {
        checkOnce();
        // Sorted so the checks don't depend on the order in which notifications arrived. After the
        // shared prefix "Low Battery: Your Flic ", "Desk" sorts before "Single Lamp".
        Collections.sort(notifications.shown);
        assertEquals(2, notifications.shown.size());
        assertTrue(notifications.shown.get(0), notifications.shown.get(0).startsWith("Low Battery: Your Flic Desk is running low"));
        assertTrue(notifications.shown.get(1), notifications.shown.get(1).startsWith("Low Battery: Your Flic Single Lamp is running low"));

        // A second checker, as after a restart. The levels have not changed, yet the count stays
        // at 2, so no button is notified again.
        checkOnce();
        assertEquals(2, notifications.shown.size());
    }
}
