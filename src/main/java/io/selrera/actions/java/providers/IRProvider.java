/*
 * Defines the IR provider type and its stored data: named infrared recordings, each a raw int
 * sequence, kept in an immutable map by id. The provider itself only passes settings, data and the
 * disabled flag to AbstractProvider and reports the single IR type.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.IRProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRProvider extends AbstractProvider<IRProviderSettings, IRProvider.IrData> {
    private static final Logger logger = LoggerFactory.getLogger(IRProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        IR
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getIrType();
    }

    public static class IrRecording {
        public final String id;
        public final String name;
        /**
         * Raw IR sequence as captured by recording and later sent by play. The array is stored as
         * given.
         */
        public final int[] data;

        public IrRecording(String id, String name, int[] data) {
            this.id = id;
            this.name = name;
            this.data = data;
        }
    }

    public static class IrData {
        public final ImmutableMap<String, IrRecording> recordings;

        public IrData(ImmutableMap<String, IrRecording> recordings) {
            this.recordings = recordings;
        }

        /**
         * Equality and hash depend only on the recordings map. IrRecording does not override
         * equals, so two maps match only when they hold the same recording objects under the same
         * ids.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IrData irData = (IrData) o;

            return recordings.equals(irData.recordings);

        }

        @Override
        public int hashCode() {
            return recordings.hashCode();
        }
    }

    public IRProvider(IRProviderSettings settings, IrData data, boolean disabled) {
        super(settings, data, disabled);
    }

    public Type getIrType() {
        return Type.IR;
    }

    @Override
    public io.selrera.core.java.services.Executor.Provider<IRProviderSettings, IrData> construct(IRProviderSettings settings, IrData data, boolean disabled) {
        return new IRProvider(settings, data, disabled);
    }
}
