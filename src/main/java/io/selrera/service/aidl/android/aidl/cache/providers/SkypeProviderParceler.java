/*
 * Carries Skype provider pieces across a binder Parcel: its settings, a single enabled flag and a
 * live handle to a provider. Settings go inside a Parcelable wrapper that writes no bytes, so the
 * reader gets a new SkypeSettings rather than the sender's object. parcelData and
 * unparcelProviderData share a one-byte layout. parcelRemote wraps a local StepsInstallService in
 * an ISkypeProvider stub, and unparcelRemoteProvider rebuilds a StepsInstallService from that
 * binder, so a value written by one is meant to be read by the other. Errors on either side end up
 * as ServiceException for callers of the proxy.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.android.providers.SkypeProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.ISkypeProvider;
import io.selrera.service.android.cache.providers.FlagProviders.FlagState;
import io.selrera.service.android.cache.providers.FlagProviders.StepsInstallService;
import io.selrera.settings.android.alarm.SkypeSettings;

public class SkypeProviderParceler implements ProviderParceler<SkypeSettings, FlagState, StepsInstallService> {
    /**
     * Wrapper that lets settings be passed as an AIDL argument; only the constructor taking
     * settings keeps the given object.
     */
    public static class ParcelableSkypeSettings implements Parcelable {
        public final SkypeSettings settings;

        public ParcelableSkypeSettings(SkypeSettings settings) {
            this.settings = settings;
        }

        // The settings carry no state, so a fresh instance is created instead of reading.
        protected ParcelableSkypeSettings(Parcel in) {
            settings = new SkypeSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        /**
         * Used by unparcelSettings and by the stub's generated code to rebuild the wrapper;
         * newArray returns an array of nulls of the requested size.
         */
        public static final Creator<ParcelableSkypeSettings> CREATOR = new Creator<ParcelableSkypeSettings>() {
            @Override
            public ParcelableSkypeSettings createFromParcel(Parcel parcel) {
                return new ParcelableSkypeSettings(parcel);
            }

            @Override
            public ParcelableSkypeSettings[] newArray(int size) {
                return new ParcelableSkypeSettings[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel parcel, SkypeSettings settings) {
        ParcelHelper.writeParcelable(parcel, new ParcelableSkypeSettings(settings), 0);
    }

    @Override
    public SkypeSettings unparcelSettings(Parcel parcel) {
        return ParcelHelper.readParcelable(parcel, ParcelableSkypeSettings.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel out, FlagState state) {
        // One byte, 1 when enabled and 0 otherwise; this is the whole layout unparcelProviderData
        // expects.
        out.writeByte((byte) (state.isEnabled() ? 1 : 0));
    }

    @Override
    public FlagState unparcelProviderData(Parcel parcel) {
        // Any byte other than 1 reads as false, so a written 1 gives enabled true and a written 0
        // gives enabled false.
        final boolean enabled = parcel.readByte() == 1;
        // The result is a fixed snapshot of the value read, not tied to the state object that was
        // written.
        return new FlagState() {
            @Override
            public boolean isEnabled() {
                return enabled;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final StepsInstallService provider) {
        // Exposes the local provider as a binder stub. The stub methods declare only
        // RemoteException, so a ServiceException from the provider is carried back as an
        // IllegalStateException, which the binder can deliver to the caller.
        parcel.writeStrongInterface(new ISkypeProvider.Stub() {
            @Override
            public void checkInstalled() throws RemoteException {
                try {
                    provider.checkInstalled();
                } catch (ServiceException e) {
                    // Only the text of the ServiceException crosses the binder; its cause and
                    // stack are lost.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setSettings(ParcelableSkypeSettings settings) throws RemoteException {
                try {
                    // When the call arrives from another process, settings.settings is the fresh
                    // instance made by the Parcel constructor, not the caller's object.
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

        });
    }

    @Override
    public StepsInstallService unparcelRemoteProvider(Parcel parcel) {
        // For a binder from the same process, asInterface gives back the local stub itself, so
        // calls skip parceling and the wrapper passes through unchanged; otherwise it gives a
        // proxy that parcels each call.
        final ISkypeProvider stub = ISkypeProvider.Stub.asInterface(parcel.readStrongBinder());
        // Proxy for the stub written by parcelRemote. Each call crosses the binder, and a
        // RemoteException or IllegalStateException is rethrown as ServiceException.
        return new StepsInstallService() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Only SkypeSettings is accepted. Any other Schema fails here with
                // ClassCastException before the binder is called.
                setSettings((SkypeSettings) schema);
            }

            @Override
            public void checkInstalled() throws ServiceException {
                try {
                    stub.checkInstalled();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    stub.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Not part of StepsInstallService, so in this code it is reached only through bind.
            public void setSettings(SkypeSettings settings) throws ServiceException {
                try {
                    stub.setSettings(new ParcelableSkypeSettings(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Tells callers which provider kind this parceler handles.
        return SkypeProvider.Type.SKYPE;
    }
}
