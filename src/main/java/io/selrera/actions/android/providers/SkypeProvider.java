/*
 * Models the calling-app provider, whose data holds a single installed flag that the executer
 * keeps current. construct builds a new instance from given settings, data and disabled flag.
 */
package io.selrera.actions.android.providers;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.SkypeSettings;

public class SkypeProvider extends AbstractProvider<SkypeSettings, SkypeProvider.SkypeData> {

    @Override
    public ProviderType getType() {
        return skypeType();
    }

    public SkypeProvider(SkypeSettings settings, SkypeData data, boolean disabled) {
        super(settings, data, disabled);
    }

    public Type skypeType() {
        return Type.SKYPE;
    }

    /**
     * Set by the executer's checkInstalled from a live package lookup.
     */
    public static class SkypeData {
        public final boolean installed;

        public SkypeData(boolean installed) {
            this.installed = installed;
        }
    }

    public enum Type implements ProviderType {
        SKYPE
    }

    @Override
    public Executor.Provider<SkypeSettings, SkypeData> construct(SkypeSettings settings, SkypeData data, boolean disabled) {
        return new SkypeProvider(settings, data, disabled);
    }
}
