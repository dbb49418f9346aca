/*
 * Sends an ExecutorEntry through a Parcel by delegating to a ProviderParceler chosen by the
 * entry's type. The type's string form is written first, so the reader can look up the same
 * parceler in ParcelerRegistry before reading the settings, provider data and remote provider that
 * were written.
 */
package io.selrera.service.aidl.aidl.provider;

import android.os.Parcel;
import android.os.Parcelable;

import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.mirrors.executors.ExecutorEntry;

public class ProviderParcel implements Parcelable {
    private final ExecutorEntry<?, ?, ?> provider;

    public ProviderParcel(ExecutorEntry<?, ?, ?> provider) {
        this.provider = provider;
    }

    public ProviderParcel(Parcel in) {
        ProviderParceler parceler = ProviderParceler.ParcelerRegistry.forType(in.readString());
        // Constructor arguments run left to right, so settings, data and remote are unparcelled in
        // the order writeToParcel parcels them.
        this.provider = new ExecutorEntry(
                parceler.getType(),
                parceler.unparcelSettings(in),
                parceler.unparcelProviderData(in),
                parceler.unparcelRemoteProvider(in));
    }

    public ExecutorEntry<?, ?, ?> getProvider() {
        return provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parceler is looked up with the same string that is written next, so writer and
        // reader pick the parceler for the same key.
        ProviderParceler parceler = ProviderParceler.ParcelerRegistry.forType(getProvider().getType().toString());
        dest.writeString(getProvider().getType().toString());
        parceler.parcelSettings(dest, provider.getTarget());
        parceler.parcelData(dest, provider.getProvider());
        parceler.parcelRemote(dest, provider.getResolver());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProviderParcel> CREATOR = new Creator<ProviderParcel>() {
        @Override
        public ProviderParcel createFromParcel(Parcel source) {
            return new ProviderParcel(source);
        }

        @Override
        public ProviderParcel[] newArray(int size) {
            return new ProviderParcel[size];
        }
    };
}
