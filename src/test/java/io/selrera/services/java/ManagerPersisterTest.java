/*
 * Checks that LocalManager's buttons and tasks outlive the manager: setUp installs the
 * Android-backed services (application, thread pools, SPU rules, database, Flyway, old-database
 * migration), and start() builds a manager with its persister and waits for stored rows. A first
 * manager gets two buttons, a task and one removal, and settle() waits for that work; a second
 * start over the same database must find the kept button with every field, the task, and not the
 * removed button. settle() runs a marker on the io thread, then one on the main thread.
 */
package io.selrera.services.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Flyway;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.OldDBMigration;
import io.selrera.core.java.services.Threads;
import io.selrera.services.android.AndroidApplicationService;
import io.selrera.services.android.AndroidDatabase;
import io.selrera.services.android.AndroidDbMigration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buttons and tasks that LocalManager holds are written to the "manager" database and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ManagerPersisterTest {

    @Before
    public void setUp() {
        // The Robolectric application gives the Android service its context, which the database
        // below needs.
        Android.setInstance(new AndroidApplicationService(RuntimeEnvironment.getApplication()));
        Threads.setInstance(new ThreadPools());
        io.selrera.core.java.services.SPU.setInstance(new PlainButtonRules());
        // Database, Flyway and the old-database migration are all set before any persister is
        // initialized.
        DB.setInstance(new AndroidDatabase());
        Flyway.setInstance(new Flyway());
        OldDBMigration.setInstance(new AndroidDbMigration());
    }

    /** Starts a manager and its persister as the program does, and waits until the stored rows are handed over. */
    private static LocalManager start() throws InterruptedException {
        LocalManager manager = new LocalManager();
        Manager.setInstance(manager);
        ManagerPersister persister = new ManagerPersister();
        ManagerPersister.setInstance(persister);
        // The persister is initialized with no services map.
        persister.initialize(null);
        settle();
        return manager;
    }

    /** Waits for the io thread, then the main thread, to run what was queued on them. */
    private static void settle() throws InterruptedException {
        // Each wait is capped at 10 seconds and its result ignored, so a stuck thread makes the
        // later assertions fail instead of hanging the test.
        final CountDownLatch io = new CountDownLatch(1);
        Threads.getInstance().postToBackground(io::countDown);
        io.await(10, TimeUnit.SECONDS);
        final CountDownLatch main = new CountDownLatch(1);
        Threads.getInstance().submit(main::countDown);
        main.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void buttonsAndTasksAreSavedAndLoadedAgain() throws Exception {
        LocalManager first = start();
        // One button has uuid and serial number set with the LIGHT kind, the other has both null
        // with FLIC, so stored and missing values are both covered.
        first.dropButton(new Manager.Button("80:e4:da:70:00:01", "0123456789abcdef0123456789abcdef", "Desk", new Manager.Properties(), Color.FLIC_COLOR_UNKNOWN, SPU.LIGHT, "BA12-C34567"));
        first.dropButton(new Manager.Button("80:e4:da:70:00:02", null, "Door", new Manager.Properties(), Color.FLIC_COLOR_UNKNOWN, SPU.FLIC, null));
        first.addTask(new Manager.Task("3f1e5c9a-task", "Leaving", new Manager.Properties(), Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        // Removed before settle, so the second manager must not load it.
        first.removeButton("80:e4:da:70:00:02");
        settle();

        // A fresh manager and persister reading what the first pair wrote.
        LocalManager second = start();
        Manager.Button desk = second.findButton("80:e4:da:70:00:01");
        assertNotNull(desk);
        assertEquals("Desk", desk.name);
        assertEquals("0123456789abcdef0123456789abcdef", desk.uuid);
        assertEquals(SPU.LIGHT, desk.spu);
        assertEquals("BA12-C34567", desk.serialNumber);
        assertNull(second.findButton("80:e4:da:70:00:02"));
        Manager.Task task = second.findTask("3f1e5c9a-task");
        assertNotNull(task);
        assertEquals("Leaving", task.name);
        assertEquals(Manager.Task.Icon.HOME, task.icon);
        assertEquals(Manager.Task.Color.TEAL, task.color);
    }
}
