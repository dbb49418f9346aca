/*
 * Holds a provider's settings, data and disabled flag in final fields and changes them only by
 * copying. Each with-method passes the current values, with one replaced, to the subclass's
 * construct, which builds the new provider.
 */
package io.selrera.core.java.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;

public abstract class AbstractProvider<S extends Schema, D> implements Executor.Provider<S, D> {

    private final S settings;
    private final D data;
    private final boolean disabled;

    public AbstractProvider(S settings, D data, boolean disabled) {
        this.settings = settings;
        this.data = data;
        this.disabled = disabled;
    }

    /**
     * This is the factory behind every with-method. It should return an instance of the concrete
     * subclass, because withData casts its result to whatever provider type the caller asks for,
     * and a mismatch fails as a ClassCastException at the call site.
     */
    public abstract Executor.Provider<S, D> construct(S settings, D data, boolean disabled);

    @Override
    public final D getData() {
        return this.data;
    }

    @Override
    public final S getSettings() {
        return this.settings;
    }

    @Override
    public final boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public final Executor.Provider<S, D> withSettings(S settings) {
        return construct(settings, data, disabled);
    }

    @SuppressWarnings("unchecked")
    public final <P extends Executor.Provider<S, D>> P withData(D data) {
        return (P) construct(settings, data, disabled);
    }

    @Override
    public final Executor.Provider<S, D> withDisabled(boolean disabled) {
        return construct(settings, data, disabled);
    }
}
