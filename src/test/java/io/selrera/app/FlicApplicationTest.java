/*
 * Boots the manifest's Application and checks what starting it sets up. The Android and Manager
 * singletons are in place, and an added task reaches the "manager" database. The library interface
 * service resolves by name and answers a register call through its binder. A paired StandInButton
 * press sends exactly one GET to a loopback server. settle waits on the background thread and then
 * the main thread between steps, so checks run after the work the steps queued.
 */
package io.selrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpServer;

import io.selrera.actions.java.actions.InternetRequestAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.thirdparty.FlicBinderService;
import io.selrera.core.events.Equatable;
import io.selrera.poiclib.StandInButton;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.core.java.services.DB;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.services.java.LocalManager;

/** The start (io/selrera/app/robolectric.properties boots the manifest's Application for these tests). */
@RunWith(RobolectricTestRunner.class)
public class FlicApplicationTest {

    /** Waits for the background thread, then the main thread, to run what was queued on them. */
    static void settle() throws InterruptedException {
        // The background thread goes first, so work it hands to the main thread is queued before
        // the main latch is submitted.
        CountDownLatch io = new CountDownLatch(1);
        Threads.getInstance().postToBackground(io::countDown);
        // The 10-second bound makes a stuck thread fail the test instead of hanging it.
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
        // Lets the startup work finish before a task is added.
        settle();

        Manager.getInstance().addTask(new Manager.Task("start-task", "Leaving", new Manager.Properties(),
                Manager.Task.Icon.HOME, Manager.Task.Color.TEAL, true, false));
        // Gives the persister time to write the new task before the database is read.
        settle();

        // Reads the row straight from the manager database by its uuid, so the check does not rely
        // on the Manager's in-memory list.
        try (Connection connection = DB.getInstance().getDataSource("manager").getConnection();
             ResultSet row = connection.createStatement().executeQuery("SELECT name FROM tasks WHERE uuid = 'start-task'")) {
            assertTrue(row.next());
            assertEquals("Leaving", row.getString("name"));
        }
        assertNotNull(Manager.getInstance().findTask("start-task"));
    }

    @Test
    public void aThirdPartyAppBindsTheLibraryInterfaceAndRegisters() throws Exception {
        // A third-party app binds by the interface's name, as its grab (ButtonGrabberActivity's "intfId") needs an id from it.
        Intent bind = new Intent("io.selrera.lib.IFlicLibInterface").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the service by action plus package, as another app would.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0);
        assertNotNull(resolved);
        // Without export another app could not bind this service.
        assertTrue(resolved.serviceInfo.exported);
        assertEquals(FlicBinderService.class.getName(), resolved.serviceInfo.name);
        // The binder the service returns to a bind with this intent.
        IBinder binder = Robolectric.buildService(FlicBinderService.class, bind).create().get().onBind(bind);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token must match the descriptor the service checks. The arguments follow:
        // a new Binder, an id, a token and a name.
        data.writeInterfaceToken("io.selrera.lib.IFlicLibInterface");
        data.writeStrongBinder(new Binder());
        data.writeString("app-id");
        data.writeString("app-token");
        data.writeString("Remote");
        // FIRST_CALL_TRANSACTION is the code of the interface's first method.
        assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
        // The reply is rewound before reading. readException throws if the call failed on the
        // service side, and only then is the returned long read.
        reply.setDataPosition(0);
        reply.readException();
        assertNotEquals(0L, reply.readLong());
    }

    @Test
    public void aPressOnAStandInButtonRunsTheActionBoundToItsClick() throws Exception {
        AtomicReference<String> requested = new AtomicReference<>();
        CountDownLatch received = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Method and full URI are recorded together, so the query string is checked too.
            requested.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.countDown();
        });
        server.start();
        try (StandInButton button = new StandInButton()) {
            settle();
            assertTrue("the button was not paired", button.pairThroughScanWizard());
            settle();

            // The edit screen's step: an action bound to the button's click.
            String address = StandInButton.ADDRESS.toLowerCase();
            Manager.Button known = Manager.getInstance().findButton(address);
            assertNotNull(known);
            InternetRequestActionSettings settings = new InternetRequestActionSettings();
            // The query n=1 checks that the whole URL, query included, is sent unchanged.
            settings.getUrl().getValue().value = new Equatable.ValueBox<>("http://127.0.0.1:" + server.getAddress().getPort() + "/pressed?n=1");
            settings.getRequestMode().getValue().value = new Equatable.ScalarValue<>(InternetRequestField.Mode.INTERNET_GET);
            Manager.Properties properties = new Manager.Properties(new Manager.ServiceCollection(ImmutableList.<Manager.Entity<?, ?>>of(
                    new InternetRequestAction("get", settings, new Manager.Duration(), null))), new Manager.ServiceCollection(), new Manager.ServiceCollection());
            // Replaces the paired button's bindings with only the request on click, keeping its
            // uuid, color, kind and serial number.
            Manager.getInstance().dropButton(new Manager.Button(address, known.uuid, "Desk", properties, known.color, known.spu, known.serialNumber));
            settle();

            // With only a click bound, the program runs it on the button's down event.
            button.press();
            assertTrue("the bound request was not sent", StandInButton.pumpUntil(() -> received.getCount() == 0, null));
            assertEquals("GET /pressed?n=1", requested.get());
            // One press runs its action once.
            settle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            assertEquals(1, requests.get());
        } finally {
            // Stops the server even when an assertion failed.
            server.stop(0);
        }
    }
}
