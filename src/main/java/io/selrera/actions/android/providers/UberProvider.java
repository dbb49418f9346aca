/*
 * Declares the Uber provider type and its immutable data. UberData holds OAuth client credentials,
 * the access and refresh tokens, and a flag for whether the Uber app is installed.
 * UberProviderExecuter replaces the data through withData whenever it authorizes, unauthorizes,
 * refreshes a token or checks the install. UberProviderSerializer stores and restores the data.
 */
package io.selrera.actions.android.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.UberProviderSettings;

public class UberProvider extends AbstractProvider<UberProviderSettings, UberProvider.UberData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // Delegates to getUberType, so both methods always report Type.UBER.
        return getUberType();
    }

    public UberProvider(UberProviderSettings settings, UberData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<UberProviderSettings, UberData> construct(UberProviderSettings settings, UberData data, boolean disabled) {
        return new UberProvider(settings, data, disabled);
    }

    public enum Type implements Executor.Provider.ProviderType {
        UBER
    }

    public Type getUberType() {
        return Type.UBER;
    }

    /**
     * Immutable value. To change a field, build a new instance. The executer treats a null token
     * as not authorized and nulls all four auth fields in unauthorize.
     */
    public static class UberData {

        public final String clientId;
        public final String clientSecret;
        public final String token;
        public final String refreshToken;
        /**
         * Kept up to date by UberProviderExecuter.checkInstalled, which only replaces the data
         * when this flag differs from the live check.
         */
        public final boolean uberInstalled;

        public UberData(String clientId, String clientSecret, String token, String refreshToken, boolean uberInstalled) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.refreshToken = refreshToken;
            this.uberInstalled = uberInstalled;
        }
    }
}
