package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.List;

/**
 * Provider whose data holds the Runkeeper client credentials, a token and the tracked paths not
 * yet uploaded, keyed by uuid. It has no settings of its own.
 */
public class RunkeeperProvider extends AbstractProvider<RunkeeperProviderSettings, RunkeeperProvider.RunkeeperData> {
    public static enum Type implements Executor.Provider.ProviderType {
        RUNKEEPER
    }

    public static class RunkeeperData {
        public final String clientId, clientSecret;
        public final String token;
        public final ImmutableMap<String, RunkeeperPath> paths;

        public RunkeeperData(String clientId, String clientSecret, String token, ImmutableMap<String, RunkeeperPath> paths) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.paths = paths;
        }
    }

    /**
     * One tracked path: its uuid, tracking mode, recorded locations, start time and whether it was
     * uploaded.
     */
    public static class RunkeeperPath {
        private final String uuid;
        private final TrackActivityModeField.MODE mode;
        private final List<Location> locations;
        private final long startTime;
        private final boolean uploaded;

        public RunkeeperPath(String uuid, TrackActivityModeField.MODE mode, List<Location> locations, long startTime, boolean uploaded) {
            this.uuid = uuid;
            this.mode = mode;
            this.locations = locations;
            this.startTime = startTime;
            this.uploaded = uploaded;
        }

        public String getUuid() {
            return uuid;
        }

        public TrackActivityModeField.MODE getMode() {
            return mode;
        }

        public List<Location> getLocations() {
            return locations;
        }

        public long getStartTime() {
            return startTime;
        }

        public boolean isUploaded() {
            return uploaded;
        }
    }

    public RunkeeperProvider(RunkeeperProviderSettings settings, RunkeeperData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<RunkeeperProviderSettings, RunkeeperData> construct(RunkeeperProviderSettings settings, RunkeeperData data, boolean disabled) {
        return new RunkeeperProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.RUNKEEPER;
    }
}
