/*
 * Converts Uber provider settings, account credentials and the remote provider object to and from
 * Android Parcels so they can cross a Binder boundary. Settings go through UberSettingsParcel. The
 * account goes as four strings in a fixed order. The remote provider goes as an IUberProvider stub
 * whose calls forward to a local RemoteProvider. unparcelRemoteProvider wraps the received binder
 * back into a RemoteProvider, so each client method pairs with a stub method, for example
 * requestRide with setLocation. Failures are translated at every hop: ServiceException becomes
 * IllegalStateException going into Binder, and RemoteException or IllegalStateException become
 * ServiceException coming out.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.core.Schema;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IUberProvider;
import io.selrera.service.aidl.android.cache.providers.UberCancelCurrentRequestCallback;
import io.selrera.service.aidl.android.cache.providers.UberCurrentRequestCallback;
import io.selrera.service.aidl.android.cache.providers.UberGetProductsCallback;
import io.selrera.service.android.cache.providers.UberProvider;
import io.selrera.settings.android.alarm.UberProviderSettings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state, so each method depends only on its arguments and one instance can serve
 * any number of parcels.
 */
public class UberProviderParceler implements ProviderParceler<UberProviderSettings, UberProvider.UberAccount, UberProvider.RemoteProvider> {

    private static final Logger logger = LoggerFactory.getLogger(UberProviderParceler.class);

    @Override
    public void parcelSettings(Parcel dest, final UberProviderSettings bindings) {
        // The settings are wrapped rather than written field by field, so unparcelSettings must
        // read with UberSettingsParcel.CREATOR for both sides to agree on the format.
        ParcelHelper.writeParcelable(dest, new UberSettingsParcel(bindings), 0);
    }

    @Override
    public UberProviderSettings unparcelSettings(Parcel source) {
        // Returns whatever settings the CREATOR built, and its Parcel constructor makes a fresh
        // UberProviderSettings instead of reading fields, so the result is not the instance given
        // to parcelSettings.
        return ParcelHelper.readParcelable(source, UberSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, UberProvider.UberAccount account) {
        // The write order is the wire format: clientId, clientSecret, accessToken, refreshToken.
        // unparcelProviderData reads them back in that order, so adding or reordering a field
        // means changing both methods together. Parcel.writeString accepts null, and a null token
        // comes back as null.
        dest.writeString(account.getClientId());
        dest.writeString(account.getClientSecret());
        dest.writeString(account.getAccessToken());
        dest.writeString(account.getRefreshToken());
    }

    @Override
    public UberProvider.UberAccount unparcelProviderData(Parcel source) {
        // These reads must follow parcelData's order exactly. All four values are strings, so a
        // mismatch raises no error and would swap the credentials without notice.
        final String clientId = source.readString();
        final String clientSecret = source.readString();
        final String accessToken = source.readString();
        final String refreshToken = source.readString();
        // The anonymous UberAccount captures only the four local values, so it is a fixed snapshot
        // that later reads from the parcel cannot change.
        return new UberProvider.UberAccount() {
            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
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
    public void parcelRemote(Parcel dest, final UberProvider.RemoteProvider remoteProvider) {
        // The stub runs in this process, and each incoming Binder call is carried out on
        // remoteProvider. Each method catches only ServiceException and rethrows it as
        // IllegalStateException built from e.toString(). The AIDL methods declare only
        // RemoteException, and IllegalStateException is one of the runtime exceptions a Binder
        // reply can carry back to the caller. The original cause and stack trace are not sent.
        dest.writeStrongInterface(new IUberProvider.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void checkInstalled() throws RemoteException {
                try {
                    remoteProvider.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void registerListener(final UberCurrentRequestCallback callback) throws RemoteException {
                try {
                    // registerListener is served by getCurrentRequest. Each update or error the
                    // provider reports is forwarded to the AIDL callback held by the other
                    // process.
                    remoteProvider.getCurrentRequest(new UberProvider.RemoteProvider.RemoteCurrentRequestCallback() {
                        @Override
                        public void onRequestUpdate(String requestId, String status, int waitingTime, double estimatedCost) throws ServiceException {
                            try {
                                callback.onUpdate(requestId, status, waitingTime, estimatedCost);
                            } catch (RemoteException e) {
                                // A RemoteException from the callback, such as when its process
                                // has died, is rethrown as an unchecked RuntimeException rather
                                // than a ServiceException. It does not go through the
                                // ServiceException translation used elsewhere.
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onRequestError(Error error) throws ServiceException {
                            try {
                                // The Error enum crosses Binder as its ordinal, and the client
                                // side turns it back with Error.values()[error]. Both processes
                                // must therefore share the same constant order. For example, the
                                // third constant is sent as 2 and read back as values()[2].
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void registerCallback(final UberCancelCurrentRequestCallback callback) throws RemoteException {
                try {
                    // registerCallback is served by cancelRequest. The outcome of the cancellation
                    // is reported through the AIDL callback's onSuccess or onError.
                    remoteProvider.cancelRequest(new UberProvider.RemoteProvider.ActionCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                // A failure to deliver to the callback becomes a ServiceException,
                                // which goes to whatever code inside the provider invokes this
                                // ActionCallback.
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
            public void setLocation(double lat, double lon, final UberGetProductsCallback callback) throws RemoteException {
                try {
                    // setLocation is served by requestRide with the same coordinates, and the
                    // products come back through the AIDL callback.
                    remoteProvider.requestRide(lat, lon, new UberProvider.RemoteProvider.ProductsCallback() {
                        @Override
                        public void onProducts(List<UberProvider.UberProduct> products) throws ServiceException {
                            // Each UberProduct is copied field by field into an UberProviderParcel
                            // so the list can be written to a Parcel. For example, a product with
                            // capacity 4 is sent as the int 4 alongside its four strings. An empty
                            // product list is sent as an empty list, and the order of the list is
                            // kept.
                            List<UberProviderParcel> uberProducts = new ArrayList<UberProviderParcel>();
                            for (UberProvider.UberProduct p : products) {
                                uberProducts.add(new UberProviderParcel(p.getId(), p.getDisplayName(), p.getDescription(), p.getCapacity(), p.getImage()));
                            }
                            try {
                                callback.onProducts(uberProducts);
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
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // Only the settings object is handed on. Across processes UberSettingsParcel carries
            // no data, so the provider receives a freshly built UberProviderSettings.
            @Override
            public void setConfig(UberSettingsParcel settingsParcel) throws RemoteException {
                try {
                    remoteProvider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public UberProvider.RemoteProvider unparcelRemoteProvider(Parcel source) {
        // Each RemoteProvider method below forwards to this binder. It turns a RemoteException, or
        // the IllegalStateException produced by the stub side, into ServiceException, so callers
        // only have to handle one checked failure type.
        final IUberProvider binder = IUberProvider.Stub.asInterface(source.readStrongBinder());
        return new UberProvider.RemoteProvider() {
            // The cast assumes the settings are UberProviderSettings. Any other Schema throws
            // ClassCastException.
            @Override
            public void bind(Schema _settings) throws ServiceException {
                setConfig((UberProviderSettings) _settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    binder.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void checkInstalled() throws ServiceException {
                try {
                    binder.checkInstalled();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void getCurrentRequest(final RemoteCurrentRequestCallback callback) throws ServiceException {
                try {
                    // A new listener stub is created on every call. The remote side receives it as
                    // an UberCurrentRequestCallback and calls back into this process through it.
                    binder.registerListener(new UberCurrentRequestCallback.UberCurrentRequestCallbackStub() {
                        @Override
                        public void onUpdate(String requestId, String status, int waitingTime, double estimatedCost) throws RemoteException {
                            try {
                                callback.onRequestUpdate(requestId, status, waitingTime, estimatedCost);
                            } catch (ServiceException e) {
                                // The local callback's ServiceException is converted so it can be
                                // thrown from a method that declares only RemoteException and
                                // carried back to the calling process.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // This reverses error.ordinal() from the stub side. An int outside
                                // 0 to values().length - 1 throws ArrayIndexOutOfBoundsException
                                // before the callback runs.
                                callback.onRequestError(UberProvider.RemoteProvider.RemoteCurrentRequestCallback.Error.values()[error]);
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
            public void cancelRequest(final ActionCallback callback) throws ServiceException {
                try {
                    binder.registerCallback(new UberCancelCurrentRequestCallback.UberCancelCurrentRequestCallbackStub() {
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
            public void requestRide(double lat, double lon, final ProductsCallback callback) throws ServiceException {
                try {
                    binder.setLocation(lat, lon, new UberGetProductsCallback.UberGetProductsCallbackStub() {
                        @Override
                        public void onProducts(List<UberProviderParcel> uberParcels) throws RemoteException {
                            // Rebuilds each UberProviderParcel as an UberProduct whose getters
                            // return the parcel's final fields. The values and their order are the
                            // same as those the stub side sent.
                            List<UberProvider.UberProduct> uberProducts = new ArrayList<UberProvider.UberProduct>();
                            for (final UberProviderParcel uberParcel : uberParcels) {
                                uberProducts.add(new UberProvider.UberProduct() {
                                    @Override
                                    public String getId() {
                                        return uberParcel.id;
                                    }

                                    @Override
                                    public String getDisplayName() {
                                        return uberParcel.displayName;
                                    }

                                    @Override
                                    public String getDescription() {
                                        return uberParcel.description;
                                    }

                                    @Override
                                    public int getCapacity() {
                                        return uberParcel.capacity;
                                    }

                                    @Override
                                    public String getImage() {
                                        return uberParcel.image;
                                    }
                                });
                            }
                            try {
                                callback.onProducts(uberProducts);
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
                    binder.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    binder.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // bind reaches this method after its cast. The settings are wrapped in
            // UberSettingsParcel so they can be passed as an AIDL parcelable argument.
            public void setConfig(UberProviderSettings config) throws ServiceException {
                try {
                    binder.setConfig(new UberSettingsParcel(config));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Returns the Type constant from the actions-package UberProvider, not the imported
        // service UberProvider, to identify this parceler.
        return io.selrera.actions.android.providers.UberProvider.Type.UBER;
    }

    /**
     * A flat, immutable copy of one product for transport. writeToParcel and the Parcel
     * constructor must use the same field order: id, displayName, description, capacity, image.
     */
    public static class UberProviderParcel implements Parcelable {
        public static final Creator<UberProviderParcel> CREATOR = new Creator<UberProviderParcel>() {
            @Override
            public UberProviderParcel createFromParcel(Parcel in) {
                return new UberProviderParcel(in);
            }

            @Override
            public UberProviderParcel[] newArray(int size) {
                return new UberProviderParcel[size];
            }
        };
        public final String id;
        public final String displayName;
        public final String description;
        public final int capacity;
        public final String image;

        public UberProviderParcel(String id, String displayName, String description, int capacity, String image) {
            this.id = id;
            this.displayName = displayName;
            this.description = description;
            this.capacity = capacity;
            this.image = image;
        }

        /**
         * Reads in exactly the order writeToParcel writes. capacity is the only int, and it sits
         * between the description and image strings.
         */
        protected UberProviderParcel(Parcel in) {
            id = in.readString();
            displayName = in.readString();
            description = in.readString();
            capacity = in.readInt();
            image = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(displayName);
            dest.writeString(description);
            dest.writeInt(capacity);
            dest.writeString(image);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the parcel.
            return 0;
        }
    }

    public static class UberSettingsParcel implements Parcelable {
        public static final Creator<UberSettingsParcel> CREATOR = new Creator<UberSettingsParcel>() {
            @Override
            public UberSettingsParcel createFromParcel(Parcel in) {
                return new UberSettingsParcel(in);
            }

            @Override
            public UberSettingsParcel[] newArray(int size) {
                return new UberSettingsParcel[size];
            }
        };
        /**
         * On the sending side this holds the caller's instance. On the receiving side it holds a
         * new default object.
         */
        public final UberProviderSettings settings;

        public UberSettingsParcel(UberProviderSettings _settings) {
            settings = _settings;
        }

        // The settings carry no parcelled state, so a fresh instance is created on read.
        protected UberSettingsParcel(Parcel in) {
            settings = new UberProviderSettings();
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
