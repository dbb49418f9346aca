/*
 * Abstract push service with no operations of its own. It has only a static instance, null until
 * setInstance is called, and a service type that is always Type.MIXPANEL_PUSH.
 */
package io.selrera.core.android.services;

import io.selrera.core.service.Service2;

public abstract class MixpanelPush implements Service2<MixpanelPush> {
    private static MixpanelPush instance = null;

    public static MixpanelPush getInstance() {
        return instance;
    }

    public static void setInstance(MixpanelPush instance) {
        MixpanelPush.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_PUSH;
    }

    public enum Type implements ServiceType {
        MIXPANEL_PUSH
    }
}
