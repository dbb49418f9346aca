/*
 * Abstract Firebase Cloud Messaging service kept as a static instance, null until set. Listeners,
 * identified by getKey, receive each RemoteMessage and token change, while the token itself is
 * read and stored through getToken and setToken. getServiceType goes through the overridable
 * getFcmType, which defaults to Type.FCM.
 */
package io.selrera.core.android.services;

import com.google.firebase.messaging.RemoteMessage;

import io.selrera.core.service.Service2;

public abstract class FCM implements Service2<FCM> {
    private static FCM instance = null;

    public static FCM getInstance() {
        return instance;
    }

    public static void setInstance(FCM instance) {
        FCM.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return getFcmType();
    }

    public interface Listener {
        String getKey();

        void onMessageReceived(RemoteMessage remoteMessage);
        void onTokenChanged(String token);
    }

    public abstract void addListener(Listener listener);

    public Type getFcmType() {
        return Type.FCM;
    }

    public abstract String getToken();

    public abstract void setToken(String token);

    public enum Type implements ServiceType {
        FCM
    }
}
