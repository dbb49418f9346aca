/*
 * Abstract service with a static instance slot and type SPU. configure takes a Manager.Button and
 * returns a Button; since Button fields are final, any change comes back as a new object rather
 * than by altering the one passed in. Each list getter returns strings for one category.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.List;

public abstract class SPU implements Service2<SPU> {
    private static SPU instance;

    public static SPU getInstance() {
        return instance;
    }

    public static void setInstance(SPU instance) {
        SPU.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.SPU;
    }

    public static enum Type implements ServiceType {
        SPU
    }

    public abstract Manager.Button configure(Manager.Button button);

    public abstract List<String> getAttentionTypes();

    public abstract List<String> getLightTypes();

    public abstract List<String> getAudioTypes();

    public abstract List<String> getFindMyPhoneTypes();

    public abstract List<String> getSelfieTypes();
}
