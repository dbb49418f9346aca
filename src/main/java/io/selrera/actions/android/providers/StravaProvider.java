/*
 * Defines the Strava provider's immutable values. StravaData holds client credentials, a token and
 * a map of activities keyed by string. StravaActivity carries a uuid, a tracking mode, recorded
 * locations, a start time and an enabled flag. StravaProvider combines settings and data through
 * AbstractProvider, construct returns a fresh instance from given parts, and getType reports the
 * STRAVA constant used to match this provider with its counterparts.
 */
package io.selrera.actions.android.providers;

import android.location.Location;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.settings.android.fields.TrackActivityModeField;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StravaProvider extends AbstractProvider<StravaProviderSettings, StravaProvider.StravaData> {
    public static enum Type implements Executor.Provider.ProviderType {
        STRAVA
    }

    private final static Logger logger = LoggerFactory.getLogger(StravaProvider.class);

    public static class StravaData {
        public final String clientId, clientSecret;
        /**
         * ImmutableMap keyed by string, so changing the set of activities means building new data,
         * like every other field here.
         */
        public final ImmutableMap<String, StravaActivity> activities;
        public final String token;

        public StravaData(String clientId, String clientSecret, String token, ImmutableMap<String, StravaActivity> activities) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.activities = activities;
        }
    }

    /**
     * Fields are private with getters and no setters, so an activity's values are fixed once
     * constructed.
     */
    public static class StravaActivity {
        private String uuid;
        private TrackActivityModeField.MODE mode;
        private List<Location> locations;
        private long startTime;
        private boolean enabled;

        public long getStartTime() {
            return startTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public TrackActivityModeField.MODE getMode() {
            return mode;
        }

        public String getUuid() {
            return uuid;
        }

        public List<Location> getLocations() {
            return locations;
        }

        public StravaActivity(String uuid, TrackActivityModeField.MODE mode, List<Location> locations, long startTime, boolean enabled) {
            this.uuid = uuid;
            this.mode = mode;
            this.locations = locations;
            this.startTime = startTime;
            this.enabled = enabled;
        }
    }

    public StravaProvider(StravaProviderSettings settings, StravaData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<StravaProviderSettings, StravaData> construct(StravaProviderSettings settings, StravaData data, boolean disabled) {
        // Returns a new StravaProvider rather than altering this one, keeping each provider value
        // immutable.
        return new StravaProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getStravaType();
    }

    /**
     * Typed accessor that returns the enum itself, so callers need not cast from ProviderType.
     */
    public Type getStravaType() {
        return Type.STRAVA;
    }
}
