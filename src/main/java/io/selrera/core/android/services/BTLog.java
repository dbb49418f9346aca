/*
 * Abstract log-sending service kept as a static instance, null until setInstance is called.
 * Subclasses implement sendLog for a device and text, reporting through a Callback with separate
 * success and error hooks.
 */
package io.selrera.core.android.services;

import io.selrera.core.service.Service2;

public abstract class BTLog implements Service2<BTLog> {
    private static BTLog instance = null;

    public static BTLog getInstance() {
        return instance;
    }

    public static void setInstance(BTLog instance) {
        BTLog.instance = instance;
    }

    public interface Callback {
        void onSuccess();
        void onError();
    }

    @Override
    public ServiceType getServiceType() {
        return Type.BT_LOG;
    }

    public enum Type implements ServiceType {
        BT_LOG
    }

    public abstract void sendLog(String device, String text, Callback cb);
}
