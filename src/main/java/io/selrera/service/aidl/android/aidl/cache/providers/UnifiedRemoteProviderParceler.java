/*
 * Moves Unified Remote provider settings, its enabled state and its remote service across a Binder
 * boundary. The enabled state is a single autoStart flag written as one byte, and settings travel
 * through UnifiedRemoteSettingsParcel. The service is exported as an IUnifiedRemoteProvider stub
 * that forwards checkInstalled, setDisabled and setConfig to the local HeartRateInstallService.
 * unparcelRemoteProvider builds the matching client, turning RemoteException and
 * IllegalStateException into ServiceException, while the stub turns ServiceException into
 * IllegalStateException.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.android.providers.UnifiedRemoteProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.core.Schema;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IUnifiedRemoteProvider;
import io.selrera.service.android.cache.providers.EnabledProviders;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;

public class UnifiedRemoteProviderParceler implements ProviderParceler<UnifiedRemoteProviderSettings, EnabledProviders.EnabledState, EnabledProviders.HeartRateInstallService> {
    @Override
    public void parcelSettings(Parcel dest, UnifiedRemoteProviderSettings _bindings) {
        ParcelHelper.writeParcelable(dest, new UnifiedRemoteSettingsParcel(_bindings), 0);
    }

    @Override
    public UnifiedRemoteProviderSettings unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, UnifiedRemoteSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, EnabledProviders.EnabledState _state) {
        // true is written as 1 and false as 0, and unparcelProviderData must read the same single
        // byte.
        dest.writeByte((byte) (_state.isAutoStart() ? 1 : 0));
    }

    @Override
    public EnabledProviders.EnabledState unparcelProviderData(Parcel source) {
        // Only an exact 1 counts as true, so any other byte value reads back as autoStart false.
        final boolean autoStart = source.readByte() == 1;
        return new EnabledProviders.EnabledState() {
            @Override
            public boolean isAutoStart() {
                return autoStart;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final EnabledProviders.HeartRateInstallService _remote) {
        // Incoming Binder calls run against _remote. A ServiceException is rethrown as
        // IllegalStateException carrying only e.toString(), because the AIDL methods declare only
        // RemoteException.
        dest.writeStrongInterface(new IUnifiedRemoteProvider.Stub() {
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
            public void setConfig(UnifiedRemoteSettingsParcel parcel) throws RemoteException {
                try {
                    _remote.bind(parcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public EnabledProviders.HeartRateInstallService unparcelRemoteProvider(Parcel source) {
        // The returned service forwards every call to this binder. bind casts the settings and
        // reaches setConfig, which wraps them in UnifiedRemoteSettingsParcel for the AIDL call.
        final IUnifiedRemoteProvider binder = IUnifiedRemoteProvider.Stub.asInterface(source.readStrongBinder());
        return new EnabledProviders.HeartRateInstallService() {
            // The cast throws ClassCastException for any Schema other than UnifiedRemoteProviderSettings.
            @Override
            public void bind(Schema _settings) throws ServiceException {
                setConfig((UnifiedRemoteProviderSettings) _settings);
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

            public void setConfig(UnifiedRemoteProviderSettings config) throws ServiceException {
                try {
                    binder.setConfig(new UnifiedRemoteSettingsParcel(config));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Identifies this parceler by the UNIFIED_REMOTE type from the actions package.
        return UnifiedRemoteProvider.Type.UNIFIED_REMOTE;
    }

    /**
     * Lets the settings be passed as a typed AIDL argument. It writes nothing and reads nothing,
     * so the two directions stay in step.
     */
    public static class UnifiedRemoteSettingsParcel implements Parcelable {
        public static final Creator<UnifiedRemoteSettingsParcel> CREATOR = new Creator<UnifiedRemoteSettingsParcel>() {
            @Override
            public UnifiedRemoteSettingsParcel createFromParcel(Parcel in) {
                return new UnifiedRemoteSettingsParcel(in);
            }

            @Override
            public UnifiedRemoteSettingsParcel[] newArray(int size) {
                return new UnifiedRemoteSettingsParcel[size];
            }
        };
        public final UnifiedRemoteProviderSettings settings;

        public UnifiedRemoteSettingsParcel(UnifiedRemoteProviderSettings _settings) {
            settings = _settings;
        }

        // The settings carry no parcelled state, so a fresh instance is created on read.
        protected UnifiedRemoteSettingsParcel(Parcel in) {
            settings = new UnifiedRemoteProviderSettings();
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
