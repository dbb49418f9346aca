/*
 * Declares a service of type SENSORS_EXECUTOR_CONNECTOR that depends on the sensors, manager and
 * executor services. It has a static instance holder and an initialize that does nothing.
 */
package io.selrera.services.android;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Sensors;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public class SensorsExecutorConnector implements Service2<SensorsExecutorConnector> {
    public enum Type implements ServiceType {
        SENSORS_EXECUTOR_CONNECTOR
    }

    private static SensorsExecutorConnector instance;

    public static SensorsExecutorConnector getInstance() {
        return instance;
    }

    public static void setInstance(SensorsExecutorConnector instance) {
        SensorsExecutorConnector.instance = instance;
    }

    @Override
    public ServiceType getServiceType() {
        // Delegates to getConnectorType, which returns the same constant typed as this class's own
        // enum for callers that need that type.
        return getConnectorType();
    }

    public Type getConnectorType() {
        return Type.SENSORS_EXECUTOR_CONNECTOR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of(Sensors.Type.SENSORS, Manager.Type.MANAGER, Executor.Type.EXECUTOR);
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }
}
