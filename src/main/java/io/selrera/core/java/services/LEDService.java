/*
 * Abstract LED service that declares only its single-value service-type enum and implements no
 * Service2 methods itself.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;

public abstract class LEDService implements Service2<LEDService> {

    public enum Type implements ServiceType {
        LED_SERVICE;
    }
}
