/*
 * Carries a SmartThings provider across an Android Binder boundary, using the same parceling
 * contract as the other providers but with only settings and an on/off switch. The provider data
 * is empty, so parcelData writes nothing and unparcelProviderData returns a blank config.
 * parcelRemote wraps the local remote provider in an AIDL stub, and unparcelRemoteProvider wraps
 * the received binder in a proxy; bind on the proxy reaches bind on the original provider through
 * setConfig. ServiceException and RemoteException/IllegalStateException are translated into each
 * other at each crossing.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.SmartThingsProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.service.ServiceException;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.java.cache.providers.SmartthingsProvider;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;

public class SmartthingsProviderParceler implements ProviderParceler<SmartThingsProviderSettings, SmartthingsProvider.SmartthingsProviderConfig, SmartthingsProvider.SmartthingsRemoteProvider> {
    @Override
    public void parcelSettings(Parcel parcel, SmartThingsProviderSettings settings) {
        // The wrapper writes nothing, so unparcelSettings always yields a new default
        // SmartThingsProviderSettings.
        ParcelHelper.writeParcelable(parcel, new SmartthingsSettingsParcel(settings), 0);
    }

    @Override
    public SmartThingsProviderSettings unparcelSettings(Parcel parcel) {
        return ParcelHelper.readParcelable(parcel, SmartthingsSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, SmartthingsProvider.SmartthingsProviderConfig providerData) {
        // This provider carries no data.
    }

    @Override
    public SmartthingsProvider.SmartthingsProviderConfig unparcelProviderData(Parcel parcel) {
        // An empty anonymous implementation is enough because parcelData writes no bytes for this
        // provider.
        return new SmartthingsProvider.SmartthingsProviderConfig() {
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, SmartthingsProvider.SmartthingsRemoteProvider remoteProvider) {
        final SmartthingsProvider.SmartthingsRemoteProvider remoteProvider2 = remoteProvider;
        // The AIDL interface's simple name is the same as the cache SmartthingsProvider, so it is
        // written fully qualified.
        parcel.writeStrongInterface(new io.selrera.service.aidl.java.cache.providers.SmartthingsProvider.Stub() {

            @Override
            public void setConfig(SmartthingsSettingsParcel settingsParcel) throws RemoteException {
                try {
                    // The local provider is bound to the settings that SmartthingsSettingsParcel's
                    // CREATOR produced on this side.
                    remoteProvider2.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    // ServiceException does not cross Binder, so its text is rethrown as
                    // IllegalStateException, which Binder delivers to the calling process.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider2.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public SmartthingsProvider.SmartthingsRemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the raw binder read from the parcel into the AIDL interface that the
        // proxy methods call.
        final io.selrera.service.aidl.java.cache.providers.SmartthingsProvider remoteProvider = io.selrera.service.aidl.java.cache.providers.SmartthingsProvider.Stub.asInterface(parcel.readStrongBinder());

        final io.selrera.service.aidl.java.cache.providers.SmartthingsProvider finalRemoteProvider = remoteProvider;
        return new SmartthingsProvider.SmartthingsRemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The Schema is cast to SmartThingsProviderSettings, so any other Schema type
                // throws ClassCastException here.
                setConfig((SmartThingsProviderSettings) settings);
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    finalRemoteProvider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    // Transport failures and IllegalStateExceptions relayed from the stub both
                    // reach the caller as ServiceException.
                    throw new ServiceException(e);
                }
            }

            public void setConfig(SmartThingsProviderSettings settings) throws ServiceException {
                try {
                    // Wraps the settings in the Parcelable type that the AIDL setConfig method
                    // declares.
                    finalRemoteProvider.setConfig(new SmartthingsSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type comes from the actions package's SmartThingsProvider class.
        return SmartThingsProvider.Type.SMARTTHINGS;
    }

    /**
     * Wraps SmartThingsProviderSettings as the Parcelable used by parcelSettings and the AIDL
     * setConfig call.
     */
    public static class SmartthingsSettingsParcel implements Parcelable {
        public final SmartThingsProviderSettings settings;

        public SmartthingsSettingsParcel(SmartThingsProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nothing is written; the reading side creates fresh settings.
        }

        protected SmartthingsSettingsParcel(Parcel in) {
            // Each instance read from a parcel holds a newly constructed default settings object.
            settings = new SmartThingsProviderSettings();
        }

        public static final Creator<SmartthingsSettingsParcel> CREATOR = new Creator<SmartthingsSettingsParcel>() {
            @Override
            public SmartthingsSettingsParcel createFromParcel(Parcel source) {
                return new SmartthingsSettingsParcel(source);
            }

            @Override
            public SmartthingsSettingsParcel[] newArray(int size) {
                return new SmartthingsSettingsParcel[size];
            }
        };
    }
}
