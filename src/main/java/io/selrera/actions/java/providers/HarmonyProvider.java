/*
 * Defines the Harmony provider type and its stored data. Credentials holds a client id, secret,
 * access token and a map of Hub values keyed by id. Each Hub carries its id, status, message, name
 * and a map of Activity values keyed by string. The provider passes settings, credentials and a
 * disabled flag to AbstractProvider, and construct produces a new instance. Notification names two
 * outcomes: failing to start and failing to end an activity.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.HarmonySettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarmonyProvider extends AbstractProvider<HarmonySettings, HarmonyProvider.Credentials> {
    private static final Logger logger = LoggerFactory.getLogger(HarmonyProvider.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return getHarmonyType();
    }

    public HarmonyProvider(HarmonySettings settings, Credentials data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<HarmonySettings, Credentials> construct(HarmonySettings settings, Credentials data, boolean disabled) {
        return new HarmonyProvider(settings, data, disabled);
    }

    public Type getHarmonyType() {
        return Type.HARMONY;
    }

    public enum Type implements Executor.Provider.ProviderType {
        HARMONY
    }

    public enum Notification {
        UNABLE_TO_START_ACTIVITY, UNABLE_TO_END_ACTIVITY
    }

    public static class Hub {
        public final String id;
        public final Status status;
        public final String message;
        public final String name;
        /**
         * Activities are keyed by a string, and nothing here checks that key against Activity.id.
         */
        public final ImmutableMap<String, Activity> activities;

        public enum Status {
            ONLINE, OFFLINE
        }

        public static class Activity {
            public final String id;
            public final String key;
            public final Type type;
            public final String name;

            public enum Type {
                WATCH_TV, WATCH_DVD, PLAY_GAME, LISTEN_TO_MUSIC, CUSTOM, SURF_WEB, WATCH_NETFLIX, MAKE_VIDEO_CALL, WATCH_APPLE_TV, WATCH_ROKU, PCTV, SMART_TV, WATCH_FIRE_TV, LISTEN_TO_SONOS, UNKNOWN
            }

            public Activity(String id, String key, Type type, String name) {
                this.id = id;
                this.key = key;
                this.type = type;
                this.name = name;
            }
        }

        public Hub(String id, Status status, String message, String name, ImmutableMap<String, Activity> activities) {
            this.id = id;
            this.status = status;
            this.message = message;
            this.name = name;
            this.activities = activities;
        }
    }

    public static class Credentials {
        public final String clientId;
        public final String clientSecret;
        public final String token;

        /**
         * hubs must be non-null, because equals and hashCode call its methods directly, unlike the
         * null-checked string fields.
         */
        public final ImmutableMap<String, Hub> hubs;

        public Credentials(String clientId, String clientSecret, String token, ImmutableMap<String, Hub> hubs) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.hubs = hubs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Credentials that = (Credentials) o;

            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null)
                return false;
            if (clientSecret != null ? !clientSecret.equals(that.clientSecret) : that.clientSecret != null)
                return false;
            if (token != null ? !token.equals(that.token) : that.token != null) return false;
            // Hub and Activity keep Object's identity equals. Map equality here therefore holds
            // only when both maps contain the very same Hub instances, and two hubs built
            // separately from identical data count as different.
            return hubs.equals(that.hubs);
        }

        @Override
        public int hashCode() {
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (token != null ? token.hashCode() : 0);
            // The map's hash sums its entry hashes, each built from the key string and the Hub's
            // identity hash. This keeps hashCode consistent with the identity-based equals.
            result = 31 * result + hubs.hashCode();
            return result;
        }
    }
}
