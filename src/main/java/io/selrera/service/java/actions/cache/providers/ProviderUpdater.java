/*
 * Applies enable/disable and settings changes to a provider owned by a ProviderExecuter. It builds
 * a changed provider from the current one and passes that to the executer's update method.
 */
package io.selrera.service.java.actions.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;

public class ProviderUpdater {

    public static <S extends Schema, P extends Executor.Provider<S, D>, D> void setDisabled(ProviderExecuter<S, P, D> executer, boolean disabled) {
        P provider = executer.getProvider();
        // A provider already in the requested state is left alone, and update is not called.
        if (provider.isDisabled() != disabled) {
            executer.update((P) provider.withDisabled(disabled));
        }
    }

    public static <S extends Schema, P extends Executor.Provider<S, D>, D> void updateSettings(ProviderExecuter<S, P, D> executer, S settings) {
        // Unlike setDisabled, this never compares old and new values, so every call results in an
        // update with the given settings.
        executer.update((P) executer.getProvider().withSettings(settings));
    }
}
