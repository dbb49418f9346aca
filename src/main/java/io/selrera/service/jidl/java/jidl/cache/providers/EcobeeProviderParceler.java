/*
 * Carries an authorization provider's settings, its auth data and its remote control interface
 * across the RPC boundary. Auth data is written as four strings followed by a typed list of device
 * parcels, and it is rebuilt as an anonymous AuthInfo that holds the decoded values. parcelRemote
 * exposes a local AuthProvider as an EcobeeProviderListener binder, and unparcelRemoteProvider
 * wraps the binder it reads into an AuthProvider proxy that forwards each call to that listener.
 * Errors are re-wrapped at each hop: ServiceException becomes RuntimeException on the serving
 * side, and RemoteException becomes ServiceException on the calling side. Each write method and
 * its read partner must handle the same fields in the same order.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.service.jidl.java.callbacks.EcobeeProviderListener;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.EcobeeSettings;

import java.util.ArrayList;
import java.util.List;

public class EcobeeProviderParceler implements ProviderParceler<EcobeeSettings, AuthProviders.AuthInfo, AuthProviders.AuthProvider> {

    @Override
    public void parcelSettings(Parcel dest, EcobeeSettings settings) {
        // Written as one typed object, so unparcelSettings must read it back with
        // EcobeeSettingsParcel.CREATOR.
        dest.writeTypedObject(new EcobeeSettingsParcel(settings));
    }

    @Override
    public EcobeeSettings unparcelSettings(Parcel parcel) {
        EcobeeSettingsParcel ecobeeSettingsParcel = parcel.readTypedObject(EcobeeSettingsParcel.CREATOR);
        // The result is whatever EcobeeSettingsParcel's parcel constructor built.
        return ecobeeSettingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel dest, AuthProviders.AuthInfo data) {
        // Field order is clientId, clientSecret, accessToken, refreshToken, then the device list,
        // and unparcelProviderData reads in this same order. Adding a field means changing both
        // methods at the same spot.
        dest.writeString(data.getClientId());
        dest.writeString(data.getClientSecret());
        dest.writeString(data.getAccessToken());
        dest.writeString(data.getRefreshToken());
        List<EcobeeDeviceParcel> parcels = new ArrayList<>();
        // Each account is wrapped so the list can be written as a typed list; EcobeeDeviceParcel
        // has no null flag, so each account here must be non-null.
        for (AuthProviders.AuthAccount device : data.getAccounts()) {
            parcels.add(new EcobeeDeviceParcel(device));
        }
        dest.writeTypedList(parcels);
    }

    @Override
    public AuthProviders.AuthInfo unparcelProviderData(Parcel parcel) {
        // The four strings are read in the order parcelData wrote them, before the list; reading
        // them in another order would swap the token values.
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String accessToken = parcel.readString();
        final String refreshToken = parcel.readString();
        List<EcobeeDeviceParcel> parcels = parcel.createTypedArrayList(EcobeeDeviceParcel.CREATOR);
        final List<AuthProviders.AuthAccount> devices = new ArrayList<>();
        // Unwraps the decoded parcels into plain accounts, keeping their order; an empty written
        // list gives an empty devices list.
        for (EcobeeDeviceParcel deviceParcel : parcels) {
            devices.add(deviceParcel.device);
        }
        // The returned AuthInfo keeps the captured values, and getAccounts returns the same list
        // on every call.
        return new AuthProviders.AuthInfo() {
            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }

            @Override
            public List<? extends AuthProviders.AuthAccount> getAccounts() {
                return devices;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final AuthProviders.AuthProvider provider) {
        // The stub forwards each call to the provider; setAuthCallback goes to setCallback and
        // setEcobeeState goes to bind. ServiceException is re-thrown as RuntimeException because
        // the stub methods declare only RemoteException.
        dest.writeInterface(new EcobeeProviderListener.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long tokenExpiry) throws RemoteException {
                try {
                    // All five values, including the tokenExpiry long, are passed through
                    // unchanged.
                    provider.authorize(clientId, clientSecret, accessToken, refreshToken, tokenExpiry);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setAuthCallback(final io.selrera.service.jidl.java.callbacks.AuthCallback listener) throws RemoteException {
                try {
                    // Wraps the remote AuthCallback so the provider can call it as a local
                    // callback, turning RemoteException into ServiceException.
                    provider.setCallback(new AuthProviders.AuthProvider.AuthCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                listener.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                listener.onError();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    provider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    provider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setEcobeeState(EcobeeSettingsParcel settings) throws RemoteException {
                try {
                    // This is the serving end of the proxy's bind and sendSettings pair.
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public AuthProviders.AuthProvider unparcelRemoteProvider(Parcel parcel) {
        // The binder must be read where parcelRemote wrote the interface; asInterface gives a
        // listener whose calls go over RPC.
        final EcobeeProviderListener listener = EcobeeProviderListener.Stub.asInterface(parcel.readBinder());
        return new AuthProviders.AuthProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // bind casts to EcobeeSettings, so any other Schema type throws ClassCastException
                // before a remote call is made.
                sendSettings((EcobeeSettings) settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long tokenExpiry) throws ServiceException {
                try {
                    listener.authorize(clientId, clientSecret, accessToken, refreshToken, tokenExpiry);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(final AuthCallback callback) throws ServiceException {
                try {
                    // The fully qualified name is needed because AuthProvider has its own nested
                    // AuthCallback, which the parameter type refers to. A new stub is created on
                    // each call, and a ServiceException from the local callback is re-thrown as
                    // RuntimeException.
                    listener.setAuthCallback(new io.selrera.service.jidl.java.callbacks.AuthCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    listener.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    listener.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // This method is not an interface method; it is reached through bind.
            public void sendSettings(EcobeeSettings settings) throws ServiceException {
                try {
                    listener.setEcobeeState(new EcobeeSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type tag that identifies which provider kind this parceler serves.
        return EcobeeProvider.Type.ECOBEE;
    }

    /**
     * Wire format: id, name and model as three strings, with no null flag, so writeToParcel needs
     * a non-null device.
     */
    public static class EcobeeDeviceParcel implements Parcelable {
        final public AuthProviders.AuthAccount device;
        public static final Parcelable.Creator<EcobeeDeviceParcel> CREATOR = new Parcelable.Creator<EcobeeDeviceParcel>() {
            @Override
            public EcobeeDeviceParcel createFromParcel(Parcel in) {
                return new EcobeeDeviceParcel(in);
            }

            @Override
            public EcobeeDeviceParcel[] newArray(int size) {
                return new EcobeeDeviceParcel[size];
            }
        };

        public EcobeeDeviceParcel(AuthProviders.AuthAccount device) {
            this.device = device;
        }

        protected EcobeeDeviceParcel(Parcel in) {
            // Must read in the order writeToParcel writes: id, then name, then model.
            final String id = in.readString();
            final String name = in.readString();
            final String model = in.readString();
            // The decoded strings are captured in final locals, so the rebuilt account is a fixed
            // snapshot.
            device = new AuthProviders.AuthAccount() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getModel() {
                    return model;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(device.getId());
            dest.writeString(device.getName());
            dest.writeString(device.getModel());
        }
    }

    /**
     * writeToParcel writes no bytes, and the parcel constructor reads none and creates a new
     * EcobeeSettings instead. The two must stay in step, or the fields that follow in the same
     * parcel would shift.
     */
    public static class EcobeeSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<EcobeeSettingsParcel> CREATOR = new Parcelable.Creator<EcobeeSettingsParcel>() {
            @Override
            public EcobeeSettingsParcel createFromParcel(Parcel in) {
                return new EcobeeSettingsParcel(in);
            }

            @Override
            public EcobeeSettingsParcel[] newArray(int size) {
                return new EcobeeSettingsParcel[size];
            }
        };
        final public EcobeeSettings settings;

        public EcobeeSettingsParcel(EcobeeSettings settings) {
            this.settings = settings;
        }

        protected EcobeeSettingsParcel(Parcel in) {
            settings = new EcobeeSettings();
        }

        @Override
        public void writeToParcel(Parcel dest) {
        }
    }
}
