/*
 * Registers an SMS service type with the service framework. It has a static holder set through
 * setInstance, an enum with a single SMS constant that getServiceType returns, no dependencies and
 * an initialize that does nothing.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMS implements Service2<SMS> {
    private static final Logger logger = LoggerFactory.getLogger(SMS.class);
    /**
     * Null until setInstance is called. getInstance returns it as it is, without creating one.
     */
    private static SMS instance = null;

    public static SMS getInstance() {
        return instance;
    }

    public static void setInstance(SMS instance) {
        SMS.instance = instance;
    }

    public enum Type implements ServiceType {
        SMS
    }

    @Override
    public ServiceType getServiceType() {
        return Type.SMS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }
}
