/*
 * Exposes a settings read/write service whose getSettings and setSettings forward to the ConfigApi
 * backend returned by ObservableValue.getValue(). Settings travel as Settings2, an immutable
 * holder of three booleans. The mirror has no dependencies and an empty initialize. Its shared
 * instance sits in a static field that getInstance returns as null until setInstance runs.
 */
package io.selrera.service.jidl.mirrors.services;

import com.google.common.collect.ImmutableSet;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.services.ObservableValue;

import java.util.Map;
import java.util.Set;

public class ConfigMirror extends ObservableValue<ConfigMirror, ConfigMirror.ConfigApi> {
    private static ConfigMirror instance;

    @Override
    public ServiceType getServiceType() {
        return Type.CONFIG_MIRROR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {}

    public static ConfigMirror getInstance() {
        return instance;
    }

    public static void setInstance(ConfigMirror instance) {
        ConfigMirror.instance = instance;
    }

    public enum Type implements ServiceType {CONFIG_MIRROR}

    public interface ConfigApi {
        Settings2 getSettings() throws ServiceException;

        void setSettings(Settings2 settings) throws ServiceException;
    }

    public Settings2 getSettings() throws ServiceException {
        return getValue().getSettings();
    }

    public void setSettings(Settings2 settings) throws ServiceException {
        getValue().setSettings(settings);
    }

    /**
     * Immutable value: all three flags are final and set only by the constructor, so changing any
     * setting means building a new Settings2 and passing it to setSettings.
     */
    public static class Settings2 {
        public final boolean optionA;
        public final boolean optionB;
        public final boolean optionC;

        public Settings2(boolean optionA, boolean optionB, boolean optionC) {
            this.optionA = optionA;
            this.optionB = optionB;
            this.optionC = optionC;
        }
    }
}
