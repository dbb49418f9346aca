package io.selrera.actions.java.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;

/**
 * SmartThings is reached through the vendor's cloud (SmartThingsActionExecuter triggers it there), so the
 * provider holds no data of its own.
 */
public class SmartThingsProvider extends AbstractProvider<SmartThingsProviderSettings, SmartThingsProvider.SmartThingsData> {

    public SmartThingsProvider(SmartThingsProviderSettings settings, SmartThingsData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider<SmartThingsProviderSettings, SmartThingsData> construct(SmartThingsProviderSettings settings, SmartThingsData data, boolean disabled) {
        return new SmartThingsProvider(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.SMARTTHINGS;
    }

    public enum Type implements Executor.Provider.ProviderType {
        SMARTTHINGS
    }

    /** The provider's data, read as Data by the cache binder; it has no fields, so all instances are equal. */
    public static class Data {
        @Override
        public boolean equals(Object o) {
            return o != null && getClass() == o.getClass();
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    /** Data under the name the provider service uses. */
    public static class SmartThingsData extends Data {
    }
}
