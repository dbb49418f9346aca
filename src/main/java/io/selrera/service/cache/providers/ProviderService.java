/*
 * Maps a provider's type to its cache payload and remote handle, and offers a lookup over
 * implementations that ServiceLoader finds.
 */
package io.selrera.service.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public interface ProviderService<
        S extends Schema,
        D,
        P extends Executor.Provider<S, D>,
        PE extends ProviderExecuter<S, P, D>,
        PD extends ProviderData,
        RP extends RemoteProvider<S>
        > {

    Executor.Provider.ProviderType getType();

    PD getProviderData(P provider);

    RP getRemoteProvider(final PE executer);

    static class ProviderLookup {

        private static List<ProviderService> services = new ArrayList<>();

        static {
            // Runs once, when ProviderLookup is first initialized. Implementations must be listed
            // under META-INF/services as ServiceLoader requires, and no shown code reloads the
            // list.
            final Iterator<ProviderService> iterator = ServiceLoader.load(ProviderService.class).iterator();
            while (iterator.hasNext()) {
                services.add(iterator.next());
            }
        }

        public static <S extends Schema, D, P extends Executor.Provider<S, D>, PE extends ProviderExecuter<S, P, D>, PD extends ProviderData, RP extends RemoteProvider<S>>
                ProviderService<S, D, P, PE, PD, RP> findByType(Executor.Provider.ProviderType type) {
            // The first service in load order whose getType equals the type wins. The raw service
            // is returned under the caller's type arguments without a check, and an unmatched type
            // throws RuntimeException.
            for (ProviderService service : services) {
                if (service.getType().equals(type)) {
                    return service;
                }
            }
            throw new RuntimeException("Unknown provider type: " + type);
        }
    }

}
