/*
 * Abstract grabbing service held in a static instance, null until set. grab takes an id, URL, user
 * agent, raw post bytes and a FlicBinder GrabCallback. Sessions are keyed by a String id and can
 * be looked up, listed, sent messages, watched with a SessionCallback, or cancelled. getBinder
 * hands out an IBinder for the service.
 */
package io.selrera.core.android.services;

import android.os.IBinder;

import java.util.Map;

import io.selrera.core.android.thirdparty.FlicBinder.GrabCallback;
import io.selrera.core.service.Service2;

public abstract class Grabber implements Service2<Grabber> {
    private static Grabber instance = null;

    public static Grabber getInstance() {
        return instance;
    }

    public static void setInstance(Grabber instance) {
        Grabber.instance = instance;
    }

    /**
     * The constructor stores the caller's extras map as is, so later changes to that map show
     * through the final field.
     */
    public static class Session {
        public final Map<String, String> extras;
        public final String url;

        public Session(Map<String, String> extras, String url) {
            this.extras = extras;
            this.url = url;
        }
    }

    /**
     * Receives the session id together with its Session.
     */
    public interface SessionCallback {
        void onSession(String sessionId, Session session);
    }

    @Override
    public ServiceType getServiceType() {
        return Type.GRABBER;
    }

    public enum Type implements ServiceType {
        GRABBER
    }

    public abstract void grab(long id, String url, String userAgent, byte[] postData, GrabCallback cb);
    public abstract void sendMessage(String sessionId, String message);
    public abstract void addCallback(String sessionId, SessionCallback cb);
    public abstract IBinder getBinder();
    public abstract Session getSession(String sessionId);
    public abstract void cancel(String sessionId);
    public abstract Map<String, Session> getSessions();
}
