/*
 * Abstract firmware service that declares only its single-value service-type enum and implements
 * no Service2 methods itself.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;

public abstract class Firmware implements Service2<Firmware> {

    public enum Type implements ServiceType {
        FIRMWARE;
    }
}
