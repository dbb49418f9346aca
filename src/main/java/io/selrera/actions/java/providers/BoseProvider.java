/*
 * Models Bose speakers for the provider framework: SpeakerData wraps an immutable map of Speaker
 * objects keyed by id. Each speaker holds its network endpoint, a connection flag and an immutable
 * map of Preset entries keyed by preset id. getType returns the single BOSE constant, and
 * construct builds a new provider from settings, data and a disabled flag. The model classes are
 * fixed after construction, so any change means building new maps and a new provider.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.BoseProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoseProvider extends AbstractProvider<BoseProviderSettings, BoseProvider.SpeakerData> {
    private static final Logger logger = LoggerFactory.getLogger(BoseProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        BOSE;
    }

    public static class Preset {
        public final int id;
        public final String name;
        /**
         * Preset payload kept as a string and round-tripped unchanged by BoseProviderSerializer.
         */
        public final String xml;

        public Preset(int id, String name, String xml) {
            this.id = id;
            this.name = name;
            this.xml = xml;
        }
    }

    public static class Speaker {
        public final String id, ip;
        public final short port;
        public final String name;

        /**
         * Not persisted: BoseProviderSerializer rebuilds every speaker with connected set to
         * false.
         */
        public final boolean connected;
        public final ImmutableMap<Integer, Preset> presets;

        public Speaker(String id, String ip, short port, String name, boolean connected, ImmutableMap<Integer, Preset> presets) {
            this.id = id;
            this.ip = ip;
            this.port = port;
            this.name = name;
            this.connected = connected;
            this.presets = presets;
        }
    }

    public enum PresetNumber {
        PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5, PRESET_6
    }

    /**
     * Equality compares the speakers map. Speaker has no equals override, so equal SpeakerData
     * means the same Speaker instances under the same keys.
     */
    public static class SpeakerData {
        public final ImmutableMap<String, Speaker> speakers;

        public SpeakerData(ImmutableMap<String, Speaker> speakers) {
            this.speakers = speakers;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SpeakerData that = (SpeakerData) o;

            return speakers.equals(that.speakers);

        }

        @Override
        public int hashCode() {
            return speakers.hashCode();
        }
    }

    public BoseProvider(BoseProviderSettings settings, SpeakerData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getBoseType();
    }

    @Override
    public Executor.Provider<BoseProviderSettings, SpeakerData> construct(BoseProviderSettings settings, SpeakerData data, boolean disabled) {
        return new BoseProvider(settings, data, disabled);
    }

    public BoseProvider.Type getBoseType() {
        return BoseProvider.Type.BOSE;
    }
}
