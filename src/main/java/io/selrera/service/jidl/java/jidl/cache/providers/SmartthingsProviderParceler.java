/*
 * Converts SmartThings provider settings and remote provider handles to and from Parcel form.
 * parcelRemote writes a SmartthingsProviderCallback stub that forwards setDisabled and
 * setProviderConfig to a local provider. unparcelRemoteProvider wraps the read binder in a proxy
 * that calls those two methods. Provider data carries no fields, and settings cross through
 * SmartthingsSettings, which writes nothing.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.SmartThingsProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SmartthingsProvider;
import io.selrera.service.jidl.java.callbacks.SmartthingsProviderCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;

public class SmartthingsProviderParceler implements ProviderParceler<SmartThingsProviderSettings, SmartthingsProvider.SmartthingsProviderConfig, SmartthingsProvider.SmartthingsRemoteProvider> {

    @Override
    public void parcelSettings(Parcel parcel, SmartThingsProviderSettings settings) {
        // SmartthingsSettings writes no fields, so only the typed-object envelope is written.
        parcel.writeTypedObject(new SmartthingsSettings(settings));
    }

    @Override
    public SmartThingsProviderSettings unparcelSettings(Parcel parcel) {
        // CREATOR builds a new default SmartThingsProviderSettings, not the object given to
        // parcelSettings.
        return parcel.readTypedObject(SmartthingsSettings.CREATOR).settings;
    }

    /**
     * The config type has nothing to write, so the parcel is left untouched here.
     */
    @Override
    public void parcelData(Parcel parcel, SmartthingsProvider.SmartthingsProviderConfig data) {
    }

    @Override
    public SmartthingsProvider.SmartthingsProviderConfig unparcelProviderData(Parcel parcel) {
        // Nothing was written for the data, so an empty anonymous config is returned without
        // reading.
        return new SmartthingsProvider.SmartthingsProviderConfig() {};
    }

    @Override
    public void parcelRemote(Parcel parcel, SmartthingsProvider.SmartthingsRemoteProvider remoteProvider) {
        // Stub on the receiving end; a ServiceException from the local provider is rethrown as
        // RuntimeException because these methods declare only RemoteException.
        parcel.writeInterface(new SmartthingsProviderCallback.SmartthingsProviderCallbackStub() {
            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setProviderConfig(SmartthingsSettings smartthingsSettings) throws RemoteException {
                try {
                    // Settings arriving here were rebuilt by the parcel constructor, so they are
                    // defaults.
                    remoteProvider.bind(smartthingsSettings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public SmartthingsProvider.SmartthingsRemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // Must read the slot where parcelRemote wrote the stub; asInterface turns that binder into
        // a callable interface.
        final SmartthingsProviderCallback callback = SmartthingsProviderCallback.SmartthingsProviderCallbackStub.asInterface(parcel.readBinder());

        return new SmartthingsProvider.SmartthingsRemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The cast throws ClassCastException for any Schema that is not a
                // SmartThingsProviderSettings.
                this.setProviderConfig((SmartThingsProviderSettings)schema);
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    callback.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Not part of the interface; reached through bind, and it wraps RemoteException in
            // ServiceException.
            public void setProviderConfig(SmartThingsProviderSettings smartthingsSettings) throws ServiceException {
                try {
                    callback.setProviderConfig(new SmartthingsSettings(smartthingsSettings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return SmartThingsProvider.Type.SMARTTHINGS;
    }

    /**
     * Parcelable wrapper for SmartThingsProviderSettings that carries the reference on the sending
     * side only.
     */
    public static class SmartthingsSettings implements Parcelable {

        public final SmartThingsProviderSettings settings;

        public SmartthingsSettings(SmartThingsProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }

        /**
         * Used by readTypedObject and by binder reads of SmartthingsSettings arguments.
         */
        public static final Creator<SmartthingsSettings> CREATOR = new Creator<SmartthingsSettings>() {
            @Override
            public SmartthingsSettings createFromParcel(Parcel parcel) {
                return new SmartthingsSettings(parcel);
            }

            @Override
            public SmartthingsSettings[] newArray(int i) {
                return new SmartthingsSettings[i];
            }
        };

        // Nothing is written to the parcel, so the receiving side starts from default settings.
        protected SmartthingsSettings(Parcel parcel) {
            this.settings = new SmartThingsProviderSettings();
        }
    }

}
