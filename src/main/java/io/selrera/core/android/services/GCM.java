/*
 * Abstract GCM messaging service kept as a static instance, null until set. Listeners, identified
 * by getKey, get token changes and messages as a type string plus a Bundle. Subclasses supply the
 * sender id and hold the token. getServiceType goes through the overridable getGcmType, which
 * defaults to Type.GCM.
 */
package io.selrera.core.android.services;

import android.os.Bundle;

import io.selrera.core.service.Service2;

public abstract class GCM implements Service2<GCM> {
    private static GCM instance = null;

    public static GCM getInstance() {
        return instance;
    }

    public static void setInstance(GCM instance) {
        GCM.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return getGcmType();
    }

    public interface Listener {
        String getKey();

        void onTokenChanged(String token);
        void onMessageReceived(String type, Bundle bundle);
    }

    public abstract void addListener(Listener listener);

    public Type getGcmType() {
        return Type.GCM;
    }

    public abstract String getSenderId();

    public abstract String getToken();

    public abstract void setToken(String token);

    public enum Type implements ServiceType {
        GCM
    }
}
