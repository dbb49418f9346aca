/*
 * Maps a provider type name to the parceler that writes and reads that provider's settings, data
 * and remote object on an Android Parcel. Implementations are found once, via ServiceLoader, when
 * ParcelerRegistry is first initialized. After that, forType picks the first one whose getType()
 * string equals the requested name.
 */
package io.selrera.service.aidl.aidl.cache.providers;

import android.os.Parcel;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.cache.providers.ProviderData;
import io.selrera.service.cache.providers.RemoteProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ProviderParceler<S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>> {

    Executor.Provider.ProviderType getType();

    void parcelSettings(Parcel out, S settings);
    S unparcelSettings(Parcel in);

    void parcelData(Parcel out, PD data);
    PD unparcelProviderData(Parcel in);

    void parcelRemote(Parcel out, RP remote);
    RP unparcelRemoteProvider(Parcel in);

    class ParcelerRegistry {
        // Parcelers are discovered through ServiceLoader.
        public static List<ProviderParceler> parcelers = new ArrayList<>();
        static {
            // The list keeps ServiceLoader's iteration order, and that order decides which
            // parceler wins when two report the same type.
            for (ProviderParceler parceler : ServiceLoader.load(ProviderParceler.class)) {
                parcelers.add(parceler);
            }
        }

        @SuppressWarnings("unchecked")
        public static <S extends Schema, PD extends ProviderData, RP extends RemoteProvider<S>>
                ProviderParceler<S, PD, RP> forType(String type) {
            for (ProviderParceler parceler : parcelers) {
                if (parceler.getType().toString().equals(type)) {
                    return parceler;
                }
            }
            // No match, including a null type string, ends in this unchecked exception rather than
            // a null return.
            throw new RuntimeException("Unknown provider type: '" + type + "'");
        }
    }
}
