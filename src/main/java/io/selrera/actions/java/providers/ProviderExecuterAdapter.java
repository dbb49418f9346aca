/*
 * Holds the current provider for a provider executer, swaps it on update, and tells an optional
 * listener each time it changes. update stores the new provider before calling the onUpdate hook
 * and then the listener, so both already see the new value through getProvider.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.providers.ProviderExecuter;
import io.selrera.core.java.services.Executor;

public abstract class ProviderExecuterAdapter<S extends Schema, P extends Executor.Provider<S, D>, D>
        implements ProviderExecuter<S, P, D> {
    /**
     * Null until setProviderUpdateListener is called; notifyUpdated does nothing while it is null.
     */
    private Executor.ProviderListener providerUpdateListener = null;
    protected P provider;

    public ProviderExecuterAdapter(P provider) {
        this.provider = provider;
    }

    @Override
    public final void setProviderUpdateListener(Executor.ProviderListener providerListener) {
        providerUpdateListener = providerListener;
    }

    protected final void notifyUpdated() {
        if(providerUpdateListener != null) providerUpdateListener.onProviderUpdated(getProvider());
    }

    @Override
    public final P getProvider() {
        return provider;
    }

    @Override
    public final void update(P provider) {
        P old = this.provider;

        this.provider = provider;
        onUpdate(old, this.provider);
        notifyUpdated();
    }

    @Override
    public final Executor.Provider.ProviderType getType() {
        return provider.getType();
    }

    protected void onUpdate(P oldProvider, P newProvider) {
    }
}
