/*
 * Defines the per-type hook that writes and reads an action's settings, plus a static registry
 * filled from ServiceLoader when ParcelerRegistry is first initialised. find scans the list in
 * order and returns the first parceler whose getType() string equals the name, so with duplicates
 * the earliest entry wins.
 */
package io.selrera.service.jidl.jidl.parcels.cache.actions;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ActionParceler<S extends Schema> {
    Manager.Entity.Kind getType();
    void parcelSettings(Parcel parcel, S settings);
    S unparcelSettings(Parcel parcel);

    public static class ParcelerRegistry {
        /**
         * The list is public and mutable, so entries added at runtime are also searched, after the
         * loaded ones.
         */
        public static List<ActionParceler> parcelers = new ArrayList<>();

        // Parcelers are discovered through ServiceLoader
        static {
            ServiceLoader<ActionParceler> loader = ServiceLoader.load(ActionParceler.class);
            for (ActionParceler parceler : loader) {
                parcelers.add(parceler);
            }
        }

        public static <S extends Schema> ActionParceler<S> find(String action) {
            for (ActionParceler parceler : parcelers) {
                if (parceler.getType().toString().equals(action))
                    return parceler;
            }
            // An empty list or a missing type ends here.
            throw new RuntimeException("Unknown action type: '"+action+"'");
        }
    }
}
