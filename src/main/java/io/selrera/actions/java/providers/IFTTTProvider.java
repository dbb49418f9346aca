/*
 * Holds the IFTTT tag list as an immutable map from tag id to Tag, wrapped in ProviderData. The
 * provider passes its settings, data and disabled flag to AbstractProvider. construct builds a
 * fresh IFTTTProvider from those three parts, and getType always reports Type.IFTTT.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.IFTTTProviderSettings;

/**
 * Provider holding the IFTTT tags of the account, keyed by tag id.
 */
public class IFTTTProvider extends AbstractProvider<IFTTTProviderSettings, IFTTTProvider.ProviderData> {

    public enum Type implements Executor.Provider.ProviderType {
        IFTTT;
    }

    public static class Tag {
        public final int id;
        public final String name;

        public Tag(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class ProviderData {
        public final ImmutableMap<Integer, Tag> tags;

        public ProviderData(ImmutableMap<Integer, Tag> tags) {
            this.tags = tags;
        }

        /**
         * Two ProviderData are equal when their tag maps are equal. Tag does not override equals,
         * so tags compare by identity: a map rebuilt with new Tag objects of the same id and name
         * is unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return tags.equals(((ProviderData) o).tags);
        }

        @Override
        public int hashCode() {
            return tags.hashCode();
        }
    }

    public IFTTTProvider(IFTTTProviderSettings settings, ProviderData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.IFTTT;
    }

    @Override
    public Executor.Provider<IFTTTProviderSettings, ProviderData> construct(IFTTTProviderSettings settings, ProviderData data, boolean disabled) {
        return new IFTTTProvider(settings, data, disabled);
    }
}
