/*
 * Abstract analytics service held in a static instance slot: implementations record named events
 * for a user through track, attach traits with identify and push out pending data with flush; its
 * type is MIXPANEL.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import org.json.JSONObject;

public abstract class Mixpanel implements Service2<Mixpanel> {
    private static Mixpanel instance;

    /**
     * Null until setInstance is called.
     */
    public static Mixpanel getInstance() {
        return instance;
    }

    public static void setInstance(Mixpanel instance) {
        Mixpanel.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return getType();
    }

    public Type getType() {
        return Type.MIXPANEL;
    }

    public static enum Type implements ServiceType {
        MIXPANEL
    }

    public abstract void track(String userId, String event, JSONObject properties);

    public abstract void identify(String userId, JSONObject traits);

    public abstract void flush();
}
