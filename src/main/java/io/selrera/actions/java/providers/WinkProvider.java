/*
 * Holds an immutable WINK provider value: settings plus WinkData, which bundles OAuth client
 * credentials, access and refresh tokens and a map of scenes keyed by scene id. A new provider is
 * made with construct from settings, data and the disabled flag instead of changing this one.
 * WinkData defines value equality and a matching hash over all five fields, so two snapshots can
 * be compared.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WinkProviderSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkProvider extends AbstractProvider<WinkProviderSettings, WinkProvider.WinkData> {
    private static final Logger logger = LoggerFactory.getLogger(WinkProvider.class);

    public WinkProvider(WinkProviderSettings settings, WinkData data, boolean disabled) {
        super(settings, data, disabled);
    }

    /**
     * Builds a fresh WinkProvider from the three given parts; this instance's own settings and
     * data play no part in the result.
     */
    @Override
    public Executor.Provider<WinkProviderSettings, WinkProvider.WinkData> construct(WinkProviderSettings settings, WinkProvider.WinkData data, boolean disabled) {
        return new WinkProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getWinkType();
    }

    /**
     * getType delegates here, so both methods return the same WINK constant.
     */
    public WinkProvider.Type getWinkType() {
        return Type.WINK;
    }

    public enum Type implements Executor.Provider.ProviderType {
        WINK
    }

    /**
     * Any of the four strings may be null, as in the executer's empty default; scenes must not be
     * null because equals and hashCode dereference it directly.
     */
    public static class WinkData {
        public final String clientId;
        public final String clientSecret;
        public final String accessToken;
        public final String refreshToken;
        public final ImmutableMap<String, WinkScene> scenes;

        public WinkData(String clientId, String clientSecret, String accessToken, String refreshToken, ImmutableMap<String, WinkScene> scenes) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.scenes = scenes;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;

            WinkData winkData = (WinkData) other;

            // Null-safe comparison: two nulls count as equal, while null against a non-null string
            // counts as different.
            if (clientId != null ? !clientId.equals(winkData.clientId) : winkData.clientId != null) return false;
            if (clientSecret != null ? !clientSecret.equals(winkData.clientSecret) : winkData.clientSecret != null) return false;
            if (accessToken != null ? !accessToken.equals(winkData.accessToken) : winkData.accessToken != null) return false;
            if (refreshToken != null ? !refreshToken.equals(winkData.refreshToken) : winkData.refreshToken != null) return false;
            // WinkScene does not override equals, so the scene maps match only when the same keys
            // map to the same WinkScene objects; equal ids and names held in separate objects
            // compare unequal.
            return scenes.equals(winkData.scenes);
        }

        @Override
        public int hashCode() {
            // Combines the fields with the usual multiplier of 31 and lets a null field contribute
            // 0, which keeps the hash consistent with equals.
            int result = clientId != null ? clientId.hashCode() : 0;
            result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
            result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
            result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
            result = 31 * result + scenes.hashCode();
            return result;
        }
    }

    /**
     * The id is also the key under which the scene is stored in WinkData.scenes; with no equals or
     * hashCode, instances compare by identity.
     */
    public static class WinkScene {
        public final String id;
        public final String name;

        public WinkScene(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
