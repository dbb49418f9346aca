/*
 * Declares the Jawbone provider kind and the immutable values it carries. Each change to
 * credentials or paths makes a new JawboneData and, through withData, a new provider.
 * JawboneProviderExecuter does this and posts each path to the workouts API.
 */
package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.List;

/**
 * Provider whose data holds the Jawbone client credentials, the tokens and the tracked paths not
 * yet uploaded, keyed by uuid. It has no settings of its own.
 */
public class JawboneProvider extends AbstractProvider<JawboneProviderSettings, JawboneProvider.JawboneData> {
    /**
     * JAWBONE is the only constant, and it is what getType returns.
     */
    public static enum Type implements Executor.Provider.ProviderType {
        JAWBONE
    }

    /**
     * Every field is final, so a change of token or paths means building a new instance. The four
     * credential strings are null when no account is authorized, as in the executer's starting
     * data.
     */
    public static class JawboneData {
        public final String clientId, clientSecret;
        public final String token, refreshToken;
        /**
         * Guava's immutable map cannot be changed in place, so adding or removing a path means
         * building a new map.
         */
        public final ImmutableMap<String, JawbonePath> paths;

        public JawboneData(String clientId, String clientSecret, String token, String refreshToken, ImmutableMap<String, JawbonePath> paths) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.refreshToken = refreshToken;
            // The map is stored as given, not copied.
            this.paths = paths;
        }
    }

    /**
     * One tracked path: its uuid, tracking mode, recorded locations, start time and whether it was
     * uploaded.
     */
    public static class JawbonePath {
        private final String uuid;
        private final TrackActivityModeField.MODE mode;
        /**
         * Order matters: postWorkout adds up the distances between neighbouring locations and
         * takes the end time from the last one.
         */
        private final List<Location> locations;
        private final long startTime;
        private final boolean uploaded;

        public JawbonePath(String uuid, TrackActivityModeField.MODE mode, List<Location> locations, long startTime, boolean uploaded) {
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

    /**
     * Settings, data and the disabled flag go straight to AbstractProvider.
     */
    public JawboneProvider(JawboneProviderSettings settings, JawboneData data, boolean disabled) {
        super(settings, data, disabled);
    }

    /**
     * Makes a new provider of this type from settings, data and a disabled flag; no state is
     * shared with this one.
     */
    @Override
    public Executor.Provider<JawboneProviderSettings, JawboneData> construct(JawboneProviderSettings settings, JawboneData data, boolean disabled) {
        return new JawboneProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.JAWBONE;
    }
}
