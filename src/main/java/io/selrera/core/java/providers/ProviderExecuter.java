/*
 * Pairs the current provider of one provider type with a way to replace it through update and a
 * way to register a listener for provider updates.
 */
package io.selrera.core.java.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;

/**
 * The type parameters run S, P, D, with D last even though P depends on it.
 */
public interface ProviderExecuter<S extends Schema, P extends Executor.Provider<S, D>, D> {
    P getProvider();
    Executor.Provider.ProviderType getType();

    void update(P provider);
    void setProviderUpdateListener(Executor.ProviderListener listener);
}
