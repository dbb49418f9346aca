/*
 * Moves Telldus provider data across an Android Binder boundary in both directions: settings,
 * account data with its device list, and a live remote-provider handle. Account data is written as
 * four strings followed by a typed list of devices, and unparcelProviderData reads the same fields
 * in the same order into anonymous read-only snapshots. parcelRemote runs on the side that owns
 * the real provider and exports it as an ITelldusProvider stub, while unparcelRemoteProvider runs
 * on the other side and wraps the received binder back into a TelldusProvider.RemoteProvider.
 * Failures cross the boundary as IllegalStateException and become ServiceException again on the
 * calling side.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ITelldusProvider;
import io.selrera.service.aidl.java.cache.providers.TelldusProviderRefreshCallback;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.settings.java.providers.TelldusProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The three type arguments are the settings, the account data and the remote handle, and each has
 * a parcel/unparcel pair that must be used together on one Parcel.
 */
public class TelldusProviderParceler implements ProviderParceler<TelldusProviderSettings, TelldusProvider.TelldusAccount, TelldusProvider.RemoteProvider> {
    /**
     * Wraps TelldusProviderSettings in a Parcelable so that ParcelHelper and the AIDL setSettings
     * call can carry it.
     */
    public static class TelldusSettingsParcel implements Parcelable {
        public final TelldusProviderSettings settings;

        public TelldusSettingsParcel(TelldusProviderSettings settings) {
            this.settings = settings;
        }

        protected TelldusSettingsParcel(Parcel in) {
            settings = new TelldusProviderSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        /**
         * Used both by ParcelHelper.readParcelable in unparcelSettings and by the AIDL layer when
         * a TelldusSettingsParcel argument arrives through setSettings.
         */
        public static final Creator<TelldusSettingsParcel> CREATOR = new Creator<TelldusSettingsParcel>() {
            @Override
            public TelldusSettingsParcel createFromParcel(Parcel in) {
                return new TelldusSettingsParcel(in);
            }

            @Override
            public TelldusSettingsParcel[] newArray(int size) {
                return new TelldusSettingsParcel[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel parcel, TelldusProviderSettings settings) {
        // Flags are 0 because the value is not a method return; unparcelSettings must read this
        // with the same CREATOR at the same Parcel position.
        ParcelHelper.writeParcelable(parcel, new TelldusSettingsParcel(settings), 0);
    }

    @Override
    public TelldusProviderSettings unparcelSettings(Parcel parcel) {
        // Unwraps the rebuilt parcel and returns only its settings field.
        return ParcelHelper.readParcelable(parcel, TelldusSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, final TelldusProvider.TelldusAccount authInfo) {
        // The four credential strings are written in a fixed order that unparcelProviderData reads
        // back field by field, so adding or reordering a field here requires the same change
        // there.
        parcel.writeString(authInfo.getConsumerKey());
        parcel.writeString(authInfo.getConsumerSecret());
        parcel.writeString(authInfo.getToken());
        parcel.writeString(authInfo.getTokenSecret());
        // Each device is wrapped so writeTypedList can write the element count followed by each
        // element; an empty device list writes a count of 0 and reads back as an empty list.
        List<TelldusItemParcel> items = new ArrayList<>();
        for (TelldusProvider.TelldusDevice item : authInfo.getDevices()) {
            items.add(new TelldusItemParcel(item));
        }
        parcel.writeTypedList(items);
    }

    /**
     * Carries one TelldusDevice. The writing side holds the caller's device, and the reading side
     * holds an anonymous snapshot built in the Parcel constructor.
     */
    public static class TelldusItemParcel implements Parcelable {
        public final TelldusProvider.TelldusDevice item;

        public TelldusItemParcel(TelldusProvider.TelldusDevice item) {
            this.item = item;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: id, name, optional min
         * level, optional max level, type, model, uuid and dimmable.
         */
        protected TelldusItemParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            final Integer minLevel;
            final Integer maxLevel;
            // Each nullable level is preceded by a marker byte, and an int follows only when the
            // marker is 1. For example, min null and max 10 are written as bytes 0, then 1, then
            // int 10, and read back as null and 10.
            minLevel = in.readByte() == 1 ? in.readInt() : null;
            maxLevel = in.readByte() == 1 ? in.readInt() : null;
            final int type = in.readInt();
            final String model = in.readString();
            final String uuid = in.readString();
            // A boolean travels as a byte, with 1 for true and 0 for false.
            final boolean dimmable = in.readByte() == 1;
            // The anonymous device returns the values captured above, so later changes to the
            // sender's device do not reach it.
            item = new TelldusProvider.TelldusDevice() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public Integer getLevelMin() {
                    return minLevel;
                }

                @Override
                public Integer getLevelMax() {
                    return maxLevel;
                }

                @Override
                public int getType() {
                    return type;
                }

                @Override
                public String getModel() {
                    return model;
                }

                @Override
                public String getUuid() {
                    return uuid;
                }

                @Override
                public boolean isDimmable() {
                    return dimmable;
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(item.getId());
            parcel.writeString(item.getName());
            // A marker byte of 0 tells the reader that no int follows, which keeps null distinct
            // from any real level value.
            if (item.getLevelMin() == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeInt(item.getLevelMin());
            }
            if (item.getLevelMax() == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeInt(item.getLevelMax());
            }
            // Type and dimmable are primitives and are never null, so they need no marker byte.
            parcel.writeInt(item.getType());
            parcel.writeString(item.getModel());
            parcel.writeString(item.getUuid());
            parcel.writeByte((byte) (item.isDimmable() ? 1 : 0));
        }

        public static final Creator<TelldusItemParcel> CREATOR = new Creator<TelldusItemParcel>() {
            @Override
            public TelldusItemParcel createFromParcel(Parcel in) {
                return new TelldusItemParcel(in);
            }

            @Override
            public TelldusItemParcel[] newArray(int size) {
                return new TelldusItemParcel[size];
            }
        };
    }

    @Override
    public TelldusProvider.TelldusAccount unparcelProviderData(Parcel parcel) {
        final String consumerKey = parcel.readString();
        final String consumerSecret = parcel.readString();
        final String token = parcel.readString();
        final String tokenSecret = parcel.readString();
        final List<TelldusProvider.TelldusDevice> devices = new ArrayList<>();
        // createTypedArrayList reads the count written by writeTypedList and builds each element
        // through TelldusItemParcel.CREATOR. The wrappers are then discarded, and only the devices
        // are kept.
        for (TelldusItemParcel item : parcel.createTypedArrayList(TelldusItemParcel.CREATOR)) {
            devices.add(item.item);
        }
        // The returned account is a fixed snapshot of the values just read. Its getDevices returns
        // the same list instance on every call.
        return new TelldusProvider.TelldusAccount() {
            @Override
            public List<? extends TelldusProvider.TelldusDevice> getDevices() {
                return devices;
            }

            @Override
            public String getConsumerKey() {
                return consumerKey;
            }

            @Override
            public String getConsumerSecret() {
                return consumerSecret;
            }

            @Override
            public String getToken() {
                return token;
            }

            @Override
            public String getTokenSecret() {
                return tokenSecret;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final TelldusProvider.RemoteProvider remoteProvider) {
        // writeStrongInterface sends a Binder stub, and each call the peer makes on it runs here
        // and is forwarded to the local remoteProvider.
        parcel.writeStrongInterface(new ITelldusProvider.Stub() {
            @Override
            public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws RemoteException {
                try {
                    remoteProvider.authorize(consumerKey, consumerSecret, token, tokenSecret);
                } catch (ServiceException e) {
                    // IllegalStateException is one of the runtime exceptions that Binder carries
                    // back to the calling process, and only its message survives, so the
                    // ServiceException is flattened into its toString text.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void registerRefreshCallback(final TelldusProviderRefreshCallback callback) throws RemoteException {
                try {
                    remoteProvider.refresh(new TelldusProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The Error enum crosses the boundary as its ordinal, so both
                                // sides must declare the constants in the same order.
                                callback.onError(error.ordinal());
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

            @Override
            public void setSettings(TelldusSettingsParcel settings) throws RemoteException {
                try {
                    // The peer's setSettings call arrives here and becomes a bind on the local
                    // provider, using the settings unwrapped from the parcel.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public TelldusProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface turns the binder into an ITelldusProvider, returning a proxy when the stub
        // lives in another process or the local object when it lives in the same one.
        final ITelldusProvider remote = ITelldusProvider.Stub.asInterface(parcel.readStrongBinder());

        return new TelldusProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The Schema is cast to TelldusProviderSettings, so a bind with any other Schema
                // type throws ClassCastException before any remote call is made.
                setSettings((TelldusProviderSettings) settings);
            }

            @Override
            public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws ServiceException {
                try {
                    remote.authorize(consumerKey, consumerSecret, token, tokenSecret);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // Each refresh exports a new callback stub, and on the other side that stub's
                    // arrival triggers refresh on the real provider.
                    remote.registerRefreshCallback(new TelldusProviderRefreshCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // The int is turned back into an Error by ordinal, so an index
                                // outside values() throws ArrayIndexOutOfBoundsException.
                                refreshCallback.onError(TelldusProvider.RemoteProvider.RefreshCallback.Error.values()[error]);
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
                    remote.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    remote.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // This method is not declared by RemoteProvider and is reached through bind. It wraps
            // the settings in a TelldusSettingsParcel for the AIDL call.
            public void setSettings(TelldusProviderSettings settings) throws ServiceException {
                try {
                    remote.setSettings(new TelldusSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the actions-side TelldusProvider rather than the imported
        // cache-side TelldusProvider, so it is written fully qualified.
        return io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS;
    }
}
