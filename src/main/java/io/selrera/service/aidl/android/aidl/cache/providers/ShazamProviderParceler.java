/*
 * Carries Shazam provider pieces across a binder Parcel: its settings, a two-flag toggle state and
 * a live handle to a provider. Settings travel inside a Parcelable wrapper whose writeToParcel
 * writes nothing, so the receiving side gets a new ShazamSettings and not the sender's object.
 * parcelData and unparcelProviderData share a byte layout and must stay in the same order.
 * parcelRemote writes a binder stub around a local FitnessInstallService, and
 * unparcelRemoteProvider turns that binder back into a FitnessInstallService, so the two methods
 * are used as a pair on each side of the Parcel.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IShazamProvider;
import io.selrera.service.android.cache.providers.ToggleProviders.FitnessInstallService;
import io.selrera.service.android.cache.providers.ToggleProviders.ToggleState;
import io.selrera.settings.android.alarm.ShazamSettings;

public class ShazamProviderParceler implements ProviderParceler<ShazamSettings, ToggleState, FitnessInstallService> {
    /**
     * Wrapper that lets settings travel as an AIDL argument; only the constructor taking settings
     * keeps the caller's object.
     */
    public static class ParcelableShazamSettings implements Parcelable {
        public final ShazamSettings settings;

        public ParcelableShazamSettings(ShazamSettings settings) {
            this.settings = settings;
        }

        // The settings carry no state, so a fresh instance is created instead of reading.
        protected ParcelableShazamSettings(Parcel in) {
            settings = new ShazamSettings();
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
        public static final Creator<ParcelableShazamSettings> CREATOR = new Creator<ParcelableShazamSettings>() {
            @Override
            public ParcelableShazamSettings createFromParcel(Parcel parcel) {
                return new ParcelableShazamSettings(parcel);
            }

            @Override
            public ParcelableShazamSettings[] newArray(int size) {
                return new ParcelableShazamSettings[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel parcel, ShazamSettings settings) {
        ParcelHelper.writeParcelable(parcel, new ParcelableShazamSettings(settings), 0);
    }

    @Override
    public ShazamSettings unparcelSettings(Parcel parcel) {
        return ParcelHelper.readParcelable(parcel, ParcelableShazamSettings.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel out, ToggleState state) {
        // Each flag is one byte, 1 for true and 0 for false, with locked written first;
        // unparcelProviderData reads in this same order.
        out.writeByte((byte) (state.isLocked() ? 1 : 0));
        out.writeByte((byte) (state.isVisible() ? 1 : 0));
    }

    @Override
    public ToggleState unparcelProviderData(Parcel parcel) {
        // Any byte other than 1 reads as false. Example: locked true and visible false write 1
        // then 0, which read back as locked true and visible false.
        final boolean locked = parcel.readByte() == 1;
        final boolean visible = parcel.readByte() == 1;
        // The result is a fixed snapshot of the two values read, with no link to the state object
        // that was written.
        return new ToggleState() {
            @Override
            public boolean isLocked() {
                return locked;
            }

            @Override
            public boolean isVisible() {
                return visible;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final FitnessInstallService provider) {
        // Stub methods declare only RemoteException, so a ServiceException from the local provider
        // is rethrown as IllegalStateException, which the binder can carry back to the caller;
        // only e.toString() goes with it, not the original cause.
        parcel.writeStrongInterface(new IShazamProvider.Stub() {
            @Override
            public void checkInstalled() throws RemoteException {
                try {
                    provider.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setSettings(ParcelableShazamSettings settings) throws RemoteException {
                try {
                    // When the call crosses processes, settings.settings is the fresh instance
                    // made by the Parcel constructor, not the caller's object.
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
    public FitnessInstallService unparcelRemoteProvider(Parcel parcel) {
        // Each proxy call goes through this interface; a RemoteException, or an
        // IllegalStateException sent back by the stub from parcelRemote, is rethrown as
        // ServiceException.
        final IShazamProvider stub = IShazamProvider.Stub.asInterface(parcel.readStrongBinder());
        return new FitnessInstallService() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Only ShazamSettings is accepted. Any other Schema fails here with
                // ClassCastException before anything is sent.
                setSettings((ShazamSettings) schema);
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

            // Not part of FitnessInstallService, so in this code it is reached only through bind.
            public void setSettings(ShazamSettings settings) throws ServiceException {
                try {
                    stub.setSettings(new ParcelableShazamSettings(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Tells callers which provider kind this parceler handles.
        return ShazamProvider.Type.SHAZAM;
    }
}
