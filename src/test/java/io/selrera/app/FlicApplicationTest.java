package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.services.java.LocalManager;

/** The start (io/selrera/app/robolectric.properties boots the manifest's Application for these tests). */
@RunWith(RobolectricTestRunner.class)
public class FlicApplicationTest {

    /** Waits for the background thread, then the main thread, to run what was queued on them. */
    private static void settle() throws InterruptedException {
        CountDownLatch io = new CountDownLatch(1);
        Threads.getInstance().postToBackground(io::countDown);
        assertTrue(io.await(10, TimeUnit.SECONDS));
        CountDownLatch main = new CountDownLatch(1);
        Threads.getInstance().submit(main::countDown);
        assertTrue(main.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void startSetsTheServicesAndATaskAddedIsStoredByTheStartedPersister() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlicApplication);
        assertSame(RuntimeEnvironment.getApplication(), Android.getInstance().getApplication());
        assertTrue(Manager.getInstance() instanceof LocalManager);
        settle();

        Manager.getInstance().addTask(new Manager.Task("start-task", "Leaving", new Manager.Properties(),
                Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        settle();

        try (Connection connection = DB.getInstance().getDataSource("manager").getConnection();
             ResultSet row = connection.createStatement().executeQuery("SELECT name FROM tasks WHERE uuid = 'start-task'")) {
            assertTrue(row.next());
            assertEquals("Leaving", row.getString("name"));
        }
        assertNotNull(Manager.getInstance().findTask("start-task"));
    }
}
