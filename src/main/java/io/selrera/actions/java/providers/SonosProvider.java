package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import java.util.Objects;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SonosProviderSettings;

/**
 * Provider holding the known Sonos speakers, keyed by speaker id.
 */
public class SonosProvider extends AbstractProvider<SonosProviderSettings, SonosProvider.Speakers> {

    public enum Type implements Executor.Provider.ProviderType {
        SONOS;
    }

    public static class Speaker {
        public final String id, ip, name;
        /**
         * Not persisted; every speaker loaded by SonosProviderSerializer has false here.
         */
        public final boolean connected;
        public final boolean available;

        public Speaker(String id, String ip, String name, boolean connected, boolean available) {
            this.id = id;
            this.ip = ip;
            this.name = name;
            this.connected = connected;
            this.available = available;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Speaker that = (Speaker) o;
            return connected == that.connected
                    && available == that.available
                    && Objects.equals(id, that.id)
                    && Objects.equals(ip, that.ip)
                    && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, ip, name, connected, available);
        }
    }

    public static class Speakers {
        public final ImmutableMap<String, Speaker> speakersById;

        public Speakers(ImmutableMap<String, Speaker> speakersById) {
            this.speakersById = speakersById;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return speakersById.equals(((Speakers) o).speakersById);
        }

        @Override
        public int hashCode() {
            return speakersById.hashCode();
        }
    }

    public SonosProvider(SonosProviderSettings settings, Speakers data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.SONOS;
    }

    @Override
    public Executor.Provider<SonosProviderSettings, Speakers> construct(SonosProviderSettings settings, Speakers data, boolean disabled) {
        return new SonosProvider(settings, data, disabled);
    }
}
