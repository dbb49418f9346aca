/*
 * Serializes an ExecutorEntry whose layout depends on its executor type. The type string is
 * written first. The ProviderParceler found for that type then writes three blocks: settings from
 * the target, data from the provider, and the remote part from the resolver. Reading looks up the
 * parceler by that same string before it decodes anything.
 */
package io.selrera.service.jidl.jidl.parcels.mirrors.providers;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.service.mirrors.executors.ExecutorEntry;

public class ProviderParcel implements Parcelable {
    public static final Creator<ProviderParcel> CREATOR = new Creator<ProviderParcel>() {
        @Override
        public ProviderParcel createFromParcel(Parcel in) {
            return new ProviderParcel(in);
        }

        @Override
        public ProviderParcel[] newArray(int size) {
            return new ProviderParcel[size];
        }
    };
    private final ExecutorEntry<?, ?, ?> mirror;

    public ProviderParcel(Parcel in) {
        final String executorType = in.readString();
        ProviderParceler providerParceler = ProviderParceler.ProviderParcelerRegistry.findByType(executorType);

        // The three unparcel calls run left to right, in the same order as parcelSettings,
        // parcelData and parcelRemote in writeToParcel. The entry's type comes from the parceler,
        // not from the raw string.
        mirror = new ExecutorEntry<>(providerParceler.getType(), providerParceler.unparcelSettings(in), providerParceler.unparcelProviderData(in), providerParceler.unparcelRemoteProvider(in));
    }

    @Override
    public void writeToParcel(Parcel dest) {
        // The lookup key and the written string both come from getType().toString(), so findByType
        // on the reading side receives exactly the key used here.
        ProviderParceler providerParceler = ProviderParceler.ProviderParcelerRegistry.findByType(getMirror().getType().toString());
        dest.writeString(getMirror().getType().toString());
        providerParceler.parcelSettings(dest, mirror.getTarget());
        providerParceler.parcelData(dest, mirror.getProvider());
        providerParceler.parcelRemote(dest, mirror.getResolver());
    }

    public ExecutorEntry<?, ?, ?> getMirror() {
        return mirror;
    }
}
