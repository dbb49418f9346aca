/*
 * Converts providers to and from Gson JSON, and also converts their settings and data separately.
 * A registry finds the serializer for a provider type; ServiceLoader fills it once, when the
 * nested Registry class is first initialized.
 */
package io.selrera.core.java.providers;

import com.google.gson.JsonElement;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ProviderSerializer<S extends Schema, D> {
    JsonElement serialize(Executor.Provider<S, D> provider);
    Executor.Provider<S, D> deserialize(JsonElement jsonElement);

    Executor.Provider.ProviderType getType();

    JsonElement serializeSettings(S settings);
    S deserializeSettings(JsonElement jsonElement);

    JsonElement serializeData(D data);
    D deserializeData(JsonElement jsonElement);

    Executor.Provider<S, D> construct(S settings, D data, boolean disabled);

    // Serializers are discovered through ServiceLoader.
    public static class Registry {
        /**
         * The static block fills this list once, and afterwards it is only read. If no
         * implementation is registered on the classpath, the list stays empty and both lookups
         * always throw.
         */
        private static List<ProviderSerializer> serializers = new ArrayList<>();

        static {
            for (ProviderSerializer providerSerializer : ServiceLoader.load(ProviderSerializer.class)) {
                serializers.add(providerSerializer);
            }
        }

        /**
         * Scans the list and compares types by reference. If two serializers report the same type,
         * the one ServiceLoader yielded first wins. The return is an unchecked cast to the
         * caller's S and D.
         */
        public static <S extends Schema, D> ProviderSerializer<S, D> forType(Executor.Provider.ProviderType type) {
            for (ProviderSerializer providerSerializer : serializers) {
                if (providerSerializer.getType() == type) {
                    return providerSerializer;
                }
            }
            throw new RuntimeException("Unknown provider type: " + type);
        }

        /**
         * Matches the text against each serializer type's toString, the same form the adapter
         * writes under "type". A type name read back from JSON therefore resolves to the
         * registered type object.
         */
        public static Executor.Provider.ProviderType parseType(String type) {
            for (ProviderSerializer providerSerializer : serializers) {
                if (providerSerializer.getType().toString().equals(type)) {
                    return providerSerializer.getType();
                }
            }
            throw new RuntimeException("Unknown provider type: " + type);
        }
    }
}
