/*
 * Robolectric tests of AndroidGrabber talking to FlicBinder, with a FlicManager that has no radio
 * and holds one added button. The first test asks for a grab and expects FlicBinder's refusal text
 * through the GrabCallback, then listens for session changes after sendMessage. The second test
 * stores an app mapping, registers and activates a client through the binder using the address in
 * capitals, and waits for a session naming the app. Answers cross threads through blocking queues
 * polled with a 5-second limit, so a missing answer shows up as a null.
 */
package io.selrera.services.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;

import io.selrera.core.android.R;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Grabber;
import io.selrera.core.android.thirdparty.AppMappingStore;
import io.selrera.core.android.thirdparty.FlicBinder;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Threads;
import io.selrera.ipc.LibCallback;
import io.selrera.services.java.FlicManagerWithoutRadio;
import io.selrera.services.java.ThreadPools;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A third-party grab goes through AndroidGrabber to FlicBinder, and FlicBinder's session changes come back. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGrabberTest {
    /**
     * Lower-case address. The second test passes it in capitals to check that FlicBinder still
     * matches it to this button.
     */
    private static final String BUTTON = "80:e4:da:70:00:01";

    @Before
    public void startServicesWithTheButton() {
        // Each test installs fresh process-wide service instances, then adds the button to the new
        // FlicManager.
        Android.setInstance(new AndroidApplicationService(RuntimeEnvironment.getApplication()));
        Threads.setInstance(new ThreadPools());
        FlicManager.setInstance(new FlicManagerWithoutRadio());
        FlicManager.getInstance().addButton(BUTTON, false, FlicManager.LatencyMode.NormalLatency, 0);
    }

    @Test
    public void grabReachesFlicBinderAndSessionChangesComeBack() throws Exception {
        Grabber grabber = new AndroidGrabber();

        // The button is known but not paired: FlicBinder looks up its state and refuses the grab.
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        grabber.grab(1L, BUTTON, "app-id", new byte[32], new FlicBinder.GrabCallback() {
            @Override public void onStarted() { results.add("started"); }
            @Override public void onResult(String errorString, Intent intent) { results.add(errorString + " " + intent); }
        });
        // errorString + " " + intent turns a null intent into " null", so the expected text is the
        // not-connected message with no intent.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.button_grabber_not_connected) + " null",
                results.poll(5, TimeUnit.SECONDS));

        // Releasing the app's hold on the button makes FlicBinder report the button's new session.
        final BlockingQueue<Grabber.Session> sessions = new LinkedBlockingQueue<>();
        grabber.addCallback(BUTTON, new Grabber.SessionCallback() {
            @Override public void onSession(String button, Grabber.Session session) {
                if (BUTTON.equals(button)) sessions.add(session);
            }
        });
        grabber.sendMessage(BUTTON, "app-id");
        Grabber.Session session = sessions.poll(5, TimeUnit.SECONDS);
        // Checks for null before the lines below read the session, so a poll that timed out fails
        // here and not with a NullPointerException.
        assertTrue(session != null && session.extras.isEmpty());
        assertNull(session.url);
        // The grabber's stored session has the same extras as the one delivered to the callback.
        assertEquals(session.extras, grabber.getSession(BUTTON).extras);
    }

    @Test
    public void anAppThatActivatesItsButtonByItsBluetoothAddressGetsIt() throws Exception {
        // The app grabbed the button before; Android names its Bluetooth address in capitals.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.example.remote");
        // Ties the button to the package named for the calling uid, with "app-id" and "Remote",
        // before any client registers.
        new AppMappingStore(RuntimeEnvironment.getApplication()).addIfAbsent(BUTTON, "com.example.remote", "app-id", "Remote");
        Grabber grabber = new AndroidGrabber();
        final BlockingQueue<Grabber.Session> sessions = new LinkedBlockingQueue<>();
        grabber.addCallback(BUTTON, (button, session) -> sessions.add(session));

        // The binder the grabber exposes to other apps, cast so the test can call it directly.
        FlicBinder binder = (FlicBinder) grabber.getBinder();
        // A plain Binder stands in for the app's callback. The returned client id identifies the
        // app in the next two calls.
        long client = binder.registerListener(LibCallback.Stub.asInterface(new Binder()), "app-id", "app-token", "Remote");
        binder.registerButton(client, BUTTON.toUpperCase());
        binder.activate(client, BUTTON.toUpperCase());
        // Activation hands the button to the app, the most recent one to activate it.
        Grabber.Session session;
        // Skips sessions that have no url. The loop ends at the first session with a url or at a
        // null from a 5-second timeout.
        do {
            session = sessions.poll(5, TimeUnit.SECONDS);
        } while (session != null && session.url == null);
        assertTrue(session != null && "app-id".equals(session.url));
    }
}
