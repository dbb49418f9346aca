/*
 * Defines the Samsung Multiroom provider and its data: SamsungData maps speaker ids to Speaker
 * values holding id, ip, name and a connected flag. getType returns SAMSUNG_MULTIROOM through
 * getProviderType. construct builds a new instance from settings, data and a disabled flag through
 * AbstractProvider's constructor.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungMultiroomProvider extends AbstractProvider<SamsungMultiroomProviderSettings, SamsungMultiroomProvider.SamsungData> {
    private static final Logger logger = LoggerFactory.getLogger(SamsungMultiroomProvider.class);

    public static class SamsungData {
        public final ImmutableMap<String, Speaker> speakers;

        public SamsungData(ImmutableMap<String, Speaker> speakers) {
            this.speakers = speakers;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            // Requires the exact same class, so subclass instances never compare equal.
            if(o == null || getClass() != o.getClass()) return false;

            SamsungData samsungData = (SamsungData) o;

            // Speaker does not override equals, so this map comparison matches speakers by object
            // identity. Two SamsungData built from separately created but identical speakers are
            // therefore not equal.
            return speakers.equals(samsungData.speakers);

        }

        @Override
        public int hashCode() {
            return speakers.hashCode();
        }
    }

    public static enum Type implements Executor.Provider.ProviderType {
        SAMSUNG_MULTIROOM
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getProviderType();
    }

    public SamsungMultiroomProvider(SamsungMultiroomProviderSettings settings, SamsungData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<SamsungMultiroomProviderSettings, SamsungData> construct(SamsungMultiroomProviderSettings settings, SamsungData data,
                                                     boolean disabled) {
        return new SamsungMultiroomProvider(settings, data, disabled);
    }

    public Type getProviderType() {
        return Type.SAMSUNG_MULTIROOM;
    }

    public static class Speaker {
        public final String id;
        public final String ip;
        public final String name;
        /**
         * connected is final here, unlike in the Hue Light type, so a change in connection state
         * means building a new Speaker.
         */
        public final boolean connected;
        public Speaker(String id, String ip, String name, boolean connected) {
            this.id = id;
            this.ip = ip;
            this.name = name;
            this.connected = connected;
        }
    }

    public enum Notification {
        SAMSUNG_ERROR;
    }
}
