/*
 * Moves Waze provider settings, its paused state and its remote SleepInstallService across a
 * Binder boundary. The paused flag is written as one byte, and settings travel through
 * WazeSettingsParcel. The service is exported as an IWazeProvider stub that forwards
 * checkInstalled, setDisabled and setConfig to the local service. unparcelRemoteProvider wraps the
 * received binder back into a SleepInstallService. The stub turns ServiceException into
 * IllegalStateException, and the client turns RemoteException or IllegalStateException back into
 * ServiceException.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.android.providers.WazeProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.core.Schema;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IWazeProvider;
import io.selrera.service.android.cache.providers.ActiveProviders;
import io.selrera.settings.android.alarm.WazeProviderSettings;

public class WazeProviderParceler implements ProviderParceler<WazeProviderSettings, ActiveProviders.ActiveState, ActiveProviders.SleepInstallService> {
    @Override
    public void parcelSettings(Parcel dest, final WazeProviderSettings bindings) {
        ParcelHelper.writeParcelable(dest, new WazeSettingsParcel(bindings), 0);
    }

    @Override
    public WazeProviderSettings unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, WazeSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, ActiveProviders.ActiveState _state) {
        // paused is encoded as 1 and not paused as 0, and unparcelProviderData must read exactly
        // one byte back.
        dest.writeByte((byte) (_state.isPaused() ? 1 : 0));
    }

    @Override
    public ActiveProviders.ActiveState unparcelProviderData(Parcel source) {
        // Compares with 1 exactly, so a byte of 0 or any other value yields paused false.
        final boolean paused = source.readByte() == 1;
        return new ActiveProviders.ActiveState() {
            @Override
            public boolean isPaused() {
                return paused;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final ActiveProviders.SleepInstallService _remote) {
        // Each call arriving through Binder runs on _remote. A ServiceException becomes an
        // IllegalStateException with only its toString() text, because these AIDL methods may
        // declare only RemoteException.
        dest.writeStrongInterface(new IWazeProvider.Stub() {
            @Override
            public void checkInstalled() throws RemoteException {
                try {
                    _remote.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    _remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setConfig(WazeSettingsParcel parcel) throws RemoteException {
                try {
                    _remote.bind(parcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public ActiveProviders.SleepInstallService unparcelRemoteProvider(Parcel source) {
        // The returned service sends every call through this binder. bind casts the settings and
        // reaches setConfig, which wraps them in WazeSettingsParcel.
        final IWazeProvider binder = IWazeProvider.Stub.asInterface(source.readStrongBinder());
        return new ActiveProviders.SleepInstallService() {
            // The cast throws ClassCastException for any Schema other than WazeProviderSettings.
            @Override
            public void bind(Schema _settings) throws ServiceException {
                setConfig((WazeProviderSettings) _settings);
            }

            @Override
            public void checkInstalled() throws ServiceException {
                try {
                    binder.checkInstalled();
                } catch (RemoteException | IllegalStateException e) {
                    // A transport failure and the stub's translated ServiceException both reach
                    // the caller as ServiceException.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    binder.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            public void setConfig(WazeProviderSettings config) throws ServiceException {
                try {
                    binder.setConfig(new WazeSettingsParcel(config));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Identifies this parceler by the WAZE type from the actions package.
        return WazeProvider.Type.WAZE;
    }

    /**
     * Lets the settings be passed as a typed AIDL argument. writeToParcel writes nothing and the
     * Parcel constructor reads nothing, so the two directions stay in step.
     */
    public static class WazeSettingsParcel implements Parcelable {
        public static final Creator<WazeSettingsParcel> CREATOR = new Creator<WazeSettingsParcel>() {
            @Override
            public WazeSettingsParcel createFromParcel(Parcel in) {
                return new WazeSettingsParcel(in);
            }

            @Override
            public WazeSettingsParcel[] newArray(int size) {
                return new WazeSettingsParcel[size];
            }
        };
        public final WazeProviderSettings settings;

        public WazeSettingsParcel(WazeProviderSettings _settings) {
            settings = _settings;
        }

        // The settings carry no parcelled state, so a fresh instance is created on read.
        protected WazeSettingsParcel(Parcel in) {
            settings = new WazeProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
