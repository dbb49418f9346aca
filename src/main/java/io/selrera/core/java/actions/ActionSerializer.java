/*
 * Defines JSON serialization for an action kind's settings and data, plus construction of the
 * entity from them. The nested registry discovers implementations through ServiceLoader once, when
 * the Registry class initializes. forType returns the first registered serializer whose kind
 * matches. forName first renames a few legacy names, then returns the kind of a registered
 * serializer whose printed kind equals the name.
 */
package io.selrera.core.java.actions;

import com.google.gson.JsonElement;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ActionSerializer<S extends Schema, D> {
    Manager.Entity.Kind getType();
    JsonElement serializeSettings(S value);
    S deserializeSettings(JsonElement element);
    JsonElement serializeData(D value);
    D deserializeData(JsonElement element);
    Manager.Entity<S, D> construct(final String uuid, final S settings, final Manager.Duration timeContext, D data);

    class Registry {
        private static List<ActionSerializer> serializers = new ArrayList<>();
        static {
            // Loading runs in the static initializer, so the list is filled once; serializers that
            // appear on the classpath later are not seen, and the order follows ServiceLoader
            // iteration.
            ServiceLoader<ActionSerializer> loader = ServiceLoader.load(ActionSerializer.class);
            for (ActionSerializer serializer : loader) {
                serializers.add(serializer);
            }
        }

        public static <S extends Schema, D> ActionSerializer<S, D> forType(Manager.Entity.Kind type) {
            for (ActionSerializer serializer : serializers) {
                // Kinds are compared by identity. If several serializers share a kind, the first
                // loaded wins; an unregistered kind throws rather than returning null.
                if (serializer.getType() == type) {
                    return serializer;
                }
            }
            throw new RuntimeException("Unknown action type: " + type);
        }

        public static Manager.Entity.Kind forName(String name) {
            // Some older type names map to the current ones
            if ("PHILIPS_HUE_LIGHTS".equals(name))
                name = "PHILIPS_HUE";
            else if ("SONOS_NAVIGATE".equals(name))
                name = "SONOS";
            else if ("HARMONY_ACTIVITY_TOGGLE".equals(name))
                name = "HARMONY";

            // Matches on the kind's toString. For example, a stored "PHILIPS_HUE_LIGHTS" is
            // renamed to "PHILIPS_HUE" above, and it then resolves only if some serializer's kind
            // prints as exactly that.
            for (ActionSerializer serializer : serializers) {
                if (serializer.getType().toString().equals(name)) {
                    return serializer.getType();
                }
            }
            throw new RuntimeException("Unknown action type: " + name);
        }
    }
}
