/*
 * Defines how one provider type reads and writes its settings, provider data and remote provider
 * through a Parcel, plus a registry that finds the implementation for a type string. The registry
 * is filled once from ServiceLoader when the class initializes, and findByType scans it in order.
 */
package io.selrera.service.jidl.jidl.parcels.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ProviderParceler<S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>> {
    Executor.Provider.ProviderType getType();
    S unparcelSettings(Parcel source);
    void parcelSettings(Parcel destination, S settings);
    void parcelData(Parcel destination, PD data);
    void parcelRemote(Parcel destination, RP data);
    PD unparcelProviderData(Parcel source);
    RP unparcelRemoteProvider(Parcel source);

    class ProviderParcelerRegistry {
        /**
         * Public and mutable, so entries can also be added or removed at runtime; findByType sees
         * the list as it stands.
         */
        public static List<ProviderParceler> parcelers = new ArrayList<>();
        static {
            // Runs once, when the registry class is initialized; only implementations that
            // ServiceLoader can find at that point are added.
            for (ProviderParceler parceler : ServiceLoader.load(ProviderParceler.class)) {
                parcelers.add(parceler);
            }
        }

        public static <S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>> ProviderParceler<S, PD, RP> findByType(String type) {
            for (ProviderParceler parceler : parcelers) {
                // Matches on getType().toString(), so the key string must equal that text exactly;
                // if two parcelers share a type, the first in the list wins.
                if (parceler.getType().toString().equals(type)) {
                    return (ProviderParceler<S, PD, RP>) parceler;
                }
            }
            // An unmatched type, including null, ends here, since equals(null) is false for every
            // entry.
            throw new RuntimeException("Unknown provider type: " + type);
        }
    }
}
