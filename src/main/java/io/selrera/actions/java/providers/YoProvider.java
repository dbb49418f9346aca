/*
 * Holds an immutable YO provider value whose settings are a WrappedFieldAction and whose data,
 * YoData, carries no state. construct creates a new instance from settings, data and the disabled
 * flag, and getType always reports YO.
 */
package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.WrappedFieldAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YoProvider extends AbstractProvider<WrappedFieldAction, YoProvider.YoData> {
    private static final Logger logger = LoggerFactory.getLogger(YoProvider.class);

    public YoProvider(WrappedFieldAction settings, YoData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<WrappedFieldAction, YoProvider.YoData> construct(WrappedFieldAction settings, YoProvider.YoData data, boolean disabled) {
        return new YoProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.YO;
    }

    public enum Type implements Executor.Provider.ProviderType {
        YO
    }

    /**
     * With no fields, any two YoData instances of the same class are equal and all hash to 0, so a
     * comparison of provider data never sees a difference.
     */
    public static class YoData {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }
}
