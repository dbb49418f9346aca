/*
 * Declares the Unified Remote provider type and its data. The data is a single installed flag.
 * UnifiedRemoteProviderExecuter replaces that flag through withData when an install check finds a
 * change. construct builds a fresh provider from settings, data and the disabled flag.
 */
package io.selrera.actions.android.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;

public class UnifiedRemoteProvider extends AbstractProvider<UnifiedRemoteProviderSettings, UnifiedRemoteProvider.UnifiedRemoteData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.UNIFIED_REMOTE;
    }

    public UnifiedRemoteProvider(UnifiedRemoteProviderSettings settings, UnifiedRemoteData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<UnifiedRemoteProviderSettings, UnifiedRemoteData> construct(UnifiedRemoteProviderSettings settings, UnifiedRemoteData data, boolean disabled) {
        return new UnifiedRemoteProvider(settings, data, disabled);
    }


    public enum Type implements Executor.Provider.ProviderType {
        UNIFIED_REMOTE
    }

    /**
     * Immutable; a change in install state is applied by building a new instance.
     */
    public static class UnifiedRemoteData {
        public final boolean installed;

        public UnifiedRemoteData(boolean installed) {
            this.installed = installed;
        }
    }
}
