/*
 * Holds named button configurations for the provider framework: ConfigData wraps an immutable map
 * of Config2 entries. Each Config2 pairs an id and a display name with a Manager.Properties
 * configuration. ConfigProviderExecuter and ConfigProviderSerializer key this map by each entry's
 * id. getType returns the single CONFIG constant, and construct builds a new provider from
 * settings, data and a disabled flag.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.providers.ConfigSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigProvider extends AbstractProvider<ConfigSettings, ConfigProvider.ConfigData> {
    private static final Logger logger = LoggerFactory.getLogger(ConfigProvider.class);

    public enum Type implements Executor.Provider.ProviderType {
        CONFIG;
    }

    /**
     * Equal when the configs maps are equal. Config2 keeps identity equality, so only the same
     * Config2 objects under the same keys compare equal.
     */
    public static class ConfigData {
        public final ImmutableMap<String, Config2> configs;

        public ConfigData(ImmutableMap<String, Config2> configs) {
            this.configs = configs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConfigData that = (ConfigData) o;

            return configs.equals(that.configs);
        }

        @Override
        public int hashCode() {
            return configs.hashCode();
        }
    }

    /**
     * Immutable holder with final fields and getters only. The executer replaces an entry by
     * building a new Config2 and a new map rather than changing one in place.
     */
    public static class Config2 {
        private final String id;
        private final String name;
        private final Manager.Properties config;

        public Config2(String id, String name, Manager.Properties config) {
            this.id = id;
            this.name = name;
            this.config = config;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public Manager.Properties getConfig() {
            return config;
        }
    }

    public ConfigProvider(ConfigSettings settings, ConfigData data, boolean disabled) {
        super(settings, data, disabled);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return getConfigType();
    }

    @Override
    public Executor.Provider<ConfigSettings, ConfigData> construct(ConfigSettings settings, ConfigData data, boolean disabled) {
        return new ConfigProvider(settings, data, disabled);
    }

    public ConfigProvider.Type getConfigType() {
        return ConfigProvider.Type.CONFIG;
    }
}
