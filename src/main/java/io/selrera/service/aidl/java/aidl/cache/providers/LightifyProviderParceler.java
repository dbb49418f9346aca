/*
 * Carries a Lightify provider's settings, token data and remote control object across an Android
 * Parcel, with each writer paired to one reader. Settings travel in LightifySettingsParcel, which
 * writes nothing and reads back a new LightifyProviderSettings. Token data is the access token
 * followed by a typed list of id and name device entries, rebuilt on read as fixed snapshots.
 * parcelRemote exposes a local TokenProvider as an ILightifyProvider binder stub, and
 * unparcelRemoteProvider wraps a received binder back into a TokenProvider. A ServiceException on
 * one side crosses the binder as an IllegalStateException and becomes a ServiceException again on
 * the other side.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.LightifyProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.ILightifyProvider;
import io.selrera.service.java.cache.providers.SettingsProviders;
import io.selrera.settings.java.providers.LightifyProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Output from each parcel method can only be read by its matching unparcel method, called at the
 * same position in the Parcel, because the values are read by position.
 */
public class LightifyProviderParceler implements ProviderParceler<LightifyProviderSettings, SettingsProviders.TokenInfo, SettingsProviders.TokenProvider> {

    /**
     * No fields cross the Parcel, so the receiving side always gets a new LightifyProviderSettings
     * instead of the sender's object.
     */
    public static class LightifySettingsParcel implements Parcelable {
        public final LightifyProviderSettings settings;

        public LightifySettingsParcel(LightifyProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes no bytes, and the Parcel constructor reads none, so the stream position stays
         * aligned.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        // The settings carry no state, so reading just creates a fresh instance.
        protected LightifySettingsParcel(Parcel in) {
            this.settings = new LightifyProviderSettings();
        }

        public static final Creator<LightifySettingsParcel> CREATOR = new Creator<LightifySettingsParcel>() {
            @Override
            public LightifySettingsParcel createFromParcel(Parcel source) {
                return new LightifySettingsParcel(source);
            }

            @Override
            public LightifySettingsParcel[] newArray(int size) {
                return new LightifySettingsParcel[size];
            }
        };
    }

    /**
     * Wraps one device entry for a typed list. It is written as id then name and read back into an
     * Identity whose values cannot change.
     */
    public static class LightifyDeviceParcel implements Parcelable {
        public final SettingsProviders.Identity device;

        public LightifyDeviceParcel(SettingsProviders.Identity device) {
            this.device = device;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(device.getId());
            dest.writeString(device.getName());
        }

        /**
         * Both values are strings, so reading them in a different order would swap id and name
         * without any error.
         */
        protected LightifyDeviceParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            device = new SettingsProviders.Identity() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }

        public static final Creator<LightifyDeviceParcel> CREATOR = new Creator<LightifyDeviceParcel>() {
            @Override
            public LightifyDeviceParcel createFromParcel(Parcel source) {
                return new LightifyDeviceParcel(source);
            }

            @Override
            public LightifyDeviceParcel[] newArray(int size) {
                return new LightifyDeviceParcel[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel dest, LightifyProviderSettings settings) {
        // The settings pass through ParcelHelper with flags 0. unparcelSettings reads them back
        // with the same CREATOR.
        ParcelHelper.writeParcelable(dest, new LightifyProviderParceler.LightifySettingsParcel(settings), 0);
    }

    @Override
    public LightifyProviderSettings unparcelSettings(Parcel source) {
        return ParcelHelper.readParcelable(source, LightifyProviderParceler.LightifySettingsParcel.CREATOR).settings;
    }

    /**
     * Writes the access token, then the device list. No other part of TokenInfo is sent, so the
     * receiver sees only these two values.
     */
    @Override
    public void parcelData(Parcel dest, SettingsProviders.TokenInfo data) {
        dest.writeString(data.getAccessToken());
        // A new list is always built and written with a count prefix. No entries produces an empty
        // list on the reading side and never null.
        List<LightifyProviderParceler.LightifyDeviceParcel> deviceParcels = new ArrayList<>();
        for (SettingsProviders.Identity device : data.getEntries()) {
            deviceParcels.add(new LightifyProviderParceler.LightifyDeviceParcel(device));
        }
        dest.writeTypedList(deviceParcels);
    }

    @Override
    public SettingsProviders.TokenInfo unparcelProviderData(Parcel source) {
        String accessToken = source.readString();
        List<SettingsProviders.Identity> devices = new ArrayList<>();
        // Each entry is rebuilt through the CREATOR and unwrapped into a plain Identity.
        for (LightifyProviderParceler.LightifyDeviceParcel deviceParcel : source.createTypedArrayList(LightifyProviderParceler.LightifyDeviceParcel.CREATOR)) {
            devices.add(deviceParcel.device);
        }
        // The returned snapshot gives back the same captured token and list instance on every
        // call.
        return new SettingsProviders.TokenInfo() {
            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public List<? extends SettingsProviders.Identity> getEntries() {
                return devices;
            }
        };
    }

    /**
     * The binder method is named refresh, but on this side it registers the callback through
     * remote.setCallback. In the same way, setCallback on the unparceled proxy calls stub.refresh.
     */
    @Override
    public void parcelRemote(Parcel dest, final SettingsProviders.TokenProvider remote) {
        dest.writeStrongInterface(new ILightifyProvider.LightifyProviderStub() {
            @Override
            public void authorize(String accountId, String accountEmail, String accessToken, String refreshToken) throws RemoteException {
                try {
                    remote.authorize(accountId, accountEmail, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refresh(final LightifyProviderRefreshCallback callback) throws RemoteException {
                try {
                    // The error path carries no value, so no error detail crosses the binder. A
                    // RemoteException or IllegalStateException from the remote callback becomes a
                    // ServiceException for the local provider.
                    remote.setCallback(new SettingsProviders.TokenProvider.TokenCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remote.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setProviderData(LightifyProviderParceler.LightifySettingsParcel parcel) throws RemoteException {
                try {
                    remote.bind(parcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public SettingsProviders.TokenProvider unparcelRemoteProvider(Parcel source) {
        // Wraps the received binder. Every RemoteException or IllegalStateException it throws is
        // turned into a ServiceException.
        final ILightifyProvider stub = ILightifyProvider.LightifyProviderStub.asInterface(source.readStrongBinder());
        return new SettingsProviders.TokenProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // Casts the schema to LightifyProviderSettings. Any other Schema type throws
                // ClassCastException before any binder call is made.
                setProviderData((LightifyProviderSettings) schema);
            }

            // The four strings go to the stub in this order, and the stub side passes them to
            // remote.authorize in the same order. Their meaning therefore depends on position, not
            // on parameter names.
            @Override
            public void authorize(String token, String refreshToken, String displayName, String uuid) throws ServiceException {
                try {
                    stub.authorize(token, refreshToken, displayName, uuid);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(final TokenCallback callback) throws ServiceException {
                try {
                    // A new callback stub is sent on each call. A ServiceException from the local
                    // callback is turned into an IllegalStateException so it can be reported back
                    // through the binder.
                    stub.refresh(new LightifyProviderRefreshCallback.LightifyProviderRefreshCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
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

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    stub.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Has no @Override. bind uses this method, which wraps the settings so the binder can
            // send them.
            public void setProviderData(LightifyProviderSettings settings) throws ServiceException {
                try {
                    stub.setProviderData(new LightifyProviderParceler.LightifySettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };

    }

    /**
     * Returns the Lightify constant from the actions package's LightifyProvider, which identifies
     * which provider this parceler handles.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return LightifyProvider.Type.LIGHTIFY;
    }

}
