/*
 * Tests that a GrabberMirror on the UI side, set up with an adapter over a proxy to GrabberStub,
 * reads a session held by the service-side Grabber and hears updates pushed to the callback that
 * registration leaves on that side. The Threads and Grabber singletons are installed first,
 * because GrabberStub is built with no arguments and the seeded session can only reach it through
 * the Grabber instance. Registering the listener is followed by a bounded poll before the
 * service-side callback is used, and a latch waits for the update to arrive.
 */
package io.selrera.service.aidl.service;

import android.os.IBinder;

import io.selrera.core.android.services.Grabber;
import io.selrera.core.android.thirdparty.FlicBinder.GrabCallback;
import io.selrera.core.java.services.Threads;
import io.selrera.core.service.Service2;
import io.selrera.service.aidl.RemoteBinder;
import io.selrera.service.aidl.remote.GrabberMirrorAdapter;
import io.selrera.service.aidl.remote.GrabberService;
import io.selrera.service.android.mirrors.services.GrabberMirror;
import io.selrera.services.java.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GrabberMirrorTest {

    /** The service process's grabber sessions, as the core holds them. */
    static class Sessions extends Grabber {
        final Map<String, Session> sessions = new HashMap<>();
        final Map<String, SessionCallback> callbacks = new HashMap<>();

        public void grab(long id, String url, String userAgent, byte[] postData, GrabCallback cb) { }
        public void sendMessage(String sessionId, String message) { }
        /**
         * A later callback for the same session id replaces the earlier one.
         */
        public void addCallback(String sessionId, SessionCallback cb) { callbacks.put(sessionId, cb); }
        public IBinder getBinder() { return null; }
        public Session getSession(String sessionId) { return sessions.get(sessionId); }
        public void cancel(String sessionId) { sessions.remove(sessionId); }
        public Map<String, Session> getSessions() { return sessions; }
        public Set<? extends ServiceType> getDependencies() { return Collections.emptySet(); }
        public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
    }

    /**
     * The UI's grabber mirror, backed by the AIDL adapter, reaches the service's grabber stub
     * through the binder and brings back the session; a session update comes back the same way.
     */
    @Test
    public void mirrorCallsReachTheServiceStubAndReturn() throws Exception {
        Threads.setInstance(new ThreadPools());
        Sessions sessions = new Sessions();
        Map<String, String> extras = new HashMap<>();
        extras.put("button", "B1");
        // Session s1 is seeded with known extras and url so the values that come back through the
        // binder can be compared.
        sessions.sessions.put("s1", new Grabber.Session(extras, "https://example.invalid/grab"));
        Grabber.setInstance(sessions);

        IBinder serviceBinder = new GrabberStub();
        GrabberMirror mirror = new GrabberMirror();
        // RemoteBinder makes asInterface return the proxy, so each mirror call is marshalled
        // through the stub instead of reaching it as a local object.
        mirror.setValue(new GrabberMirrorAdapter(GrabberService.GrabberServiceStub.asInterface(new RemoteBinder(serviceBinder))));

        // The session that comes back has been read from a parcel, so it is checked by url and
        // extras and not by identity.
        Grabber.Session session = mirror.getGrabber("s1");
        assertEquals("https://example.invalid/grab", session.url);
        assertEquals(extras, session.extras);

        // The latch lets the test wait for an update that may arrive on another thread; the
        // one-element array lets the anonymous callback hand its result back.
        final CountDownLatch updated = new CountDownLatch(1);
        final String[] seen = new String[1];
        mirror.registerListener("s1", new Grabber.SessionCallback() {
            public void onSession(String sessionId, Grabber.Session update) {
                seen[0] = sessionId + " " + update.url;
                updated.countDown();
            }
        });
        // Waits at most 100 rounds of 20 ms, about 2 seconds, for registration to leave a callback
        // for s1 on the service side; if none appears, the get on the next line returns null and
        // the test fails there.
        for (int i = 0; i < 100 && !sessions.callbacks.containsKey("s1"); i++) Thread.sleep(20);
        // Calls the service-side callback as the grabber would on a change; to reach the listener,
        // the update has to cross the binder back to the mirror.
        sessions.callbacks.get("s1").onSession("s1", new Grabber.Session(extras, "https://example.invalid/next"));
        // Bounded at 5 seconds, so a lost update fails the test instead of hanging it.
        assertTrue(updated.await(5, TimeUnit.SECONDS));
        assertEquals("s1 https://example.invalid/next", seen[0]);
    }
}
