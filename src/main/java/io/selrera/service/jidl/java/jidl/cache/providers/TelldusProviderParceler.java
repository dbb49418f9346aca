/*
 * Converts Telldus provider settings, account data and a remote provider handle to and from a
 * Parcel, so they can cross a process boundary through the rpc layer. parcelData and
 * unparcelProviderData must write and read the four credential strings and the device list in the
 * same order. Each device travels through TelldusDeviceParcel. parcelRemote wraps a local
 * RemoteProvider in a TelldusProviderService stub, and unparcelRemoteProvider wraps the binder
 * read from a parcel in a RemoteProvider proxy, so calls made on the proxy reach the stub's
 * provider. Settings travel through TelldusSettingsParcel, which writes no data.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.service.jidl.java.callbacks.SuccessErrorListener;
import io.selrera.service.jidl.java.callbacks.TelldusProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.TelldusProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the Telldus provider type returned by getType. It holds no fields, so every method works
 * only on its arguments.
 */
public class TelldusProviderParceler implements ProviderParceler<TelldusProviderSettings, TelldusProvider.TelldusAccount, TelldusProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel dest, TelldusProviderSettings schema) {
        // Written as a typed object so that unparcelSettings can read it back with
        // TelldusSettingsParcel.CREATOR; the two calls must stay paired.
        dest.writeTypedObject(new TelldusSettingsParcel(schema));
    }

    @Override
    public TelldusProviderSettings unparcelSettings(Parcel source) {
        // Returns the settings instance built by the parcel constructor, not the object that was
        // written.
        return source.readTypedObject(TelldusSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, TelldusProvider.TelldusAccount data) {
        // The order here, four strings and then the device list, is the order unparcelProviderData
        // reads. Changing one side without the other shifts every later field.
        dest.writeString(data.getConsumerKey());
        dest.writeString(data.getConsumerSecret());
        dest.writeString(data.getToken());
        dest.writeString(data.getTokenSecret());
        // Devices are wrapped in TelldusDeviceParcel so that each one is written by its own
        // writeToParcel.
        List<TelldusDeviceParcel> devices = new ArrayList<>();
        for (TelldusProvider.TelldusDevice device : data.getDevices()) {
            devices.add(new TelldusDeviceParcel(device));
        }
        dest.writeTypedList(devices);
    }

    @Override
    public TelldusProvider.TelldusAccount unparcelProviderData(Parcel source) {
        // Reads in the order parcelData wrote: consumer key, consumer secret, token, token secret,
        // then the devices.
        final String consumerKey = source.readString();
        final String consumerSecret = source.readString();
        final String token = source.readString();
        final String tokenSecret = source.readString();
        final List<TelldusProvider.TelldusDevice> devices = new ArrayList<>();
        // Each parcel's device field is unwrapped, so the returned account exposes plain
        // TelldusDevice objects.
        for (TelldusDeviceParcel p : source.createTypedArrayList(TelldusDeviceParcel.CREATOR)) {
            devices.add(p.device);
        }
        // The account is a snapshot whose getters return the values captured above; they never
        // change after this point.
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

    /**
     * Exposes a local RemoteProvider as a binder stub. Each stub method forwards the incoming call
     * to remoteProvider.
     */
    @Override
    public void parcelRemote(Parcel dest, final TelldusProvider.RemoteProvider remoteProvider) {
        // The stub runs in the process that owns remoteProvider. A ServiceException from the
        // provider is rethrown as RuntimeException, because the stub methods may only declare
        // RemoteException.
        dest.writeInterface(new TelldusProviderService.Stub() {
            @Override
            public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws RemoteException {
                try {
                    remoteProvider.authorize(consumerKey, consumerSecret, token, tokenSecret);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setCallback(final SuccessErrorListener cb) throws RemoteException {
                try {
                    // A setCallback call from the other side starts a refresh on the local
                    // provider. The caller's listener then receives the outcome.
                    remoteProvider.refresh(new TelldusProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                cb.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The error crosses the boundary as its enum ordinal, for example
                                // 1 for the second constant. The proxy side turns it back with
                                // values()[error], so both sides need the same constant order.
                                cb.onError(error.ordinal());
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
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider.unauthorize();
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setConfig(TelldusSettingsParcel config) throws RemoteException {
                try {
                    // The settings here come from a TelldusSettingsParcel read on this side, so
                    // they are a new instance and not the caller's object.
                    remoteProvider.bind(config.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public TelldusProvider.RemoteProvider unparcelRemoteProvider(Parcel source) {
        // The returned RemoteProvider forwards each call to this binder proxy and turns
        // RemoteException into ServiceException.
        final TelldusProviderService service = TelldusProviderService.Stub.asInterface(source.readBinder());
        return new TelldusProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The schema must be a TelldusProviderSettings; any other Schema throws
                // ClassCastException here.
                setConfig((TelldusProviderSettings)schema);
            }

            @Override
            public void refresh(final RefreshCallback cb) throws ServiceException {
                try {
                    // refresh has no remote counterpart of its own. It registers a listener
                    // through setCallback, and the stub side responds by calling refresh on its
                    // provider.
                    service.setCallback(new SuccessErrorListener.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                cb.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // Maps the ordinal back to its constant. An int outside the range
                                // of values() throws ArrayIndexOutOfBoundsException.
                                cb.onError(TelldusProvider.RemoteProvider.RefreshCallback.Error.values()[error]);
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
                    service.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void authorize(String consumerKey, String consumerSecret, String token, String tokenSecret) throws ServiceException {
                try {
                    service.authorize(consumerKey, consumerSecret, token, tokenSecret);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    service.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Not an override. Only bind reaches it, because the anonymous type is not visible to
            // callers holding a RemoteProvider.
            public void setConfig(TelldusProviderSettings config) throws ServiceException {
                try {
                    service.setConfig(new TelldusSettingsParcel(config));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type comes from the actions-side TelldusProvider, not from the imported cache
        // TelldusProvider that shares the simple name.
        return io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS;
    }

    /**
     * Carries one TelldusDevice across a parcel. The device constructor is used for writing, and
     * the parcel constructor, through CREATOR, for reading.
     */
    public static class TelldusDeviceParcel implements Parcelable {
        public final TelldusProvider.TelldusDevice device;

        public TelldusDeviceParcel(TelldusProvider.TelldusDevice device) {
            this.device = device;
        }

        /**
         * Field order must match writeToParcel: id, name, levelMin, levelMax, type, model, uuid,
         * dimmable.
         */
        protected TelldusDeviceParcel(Parcel p) {
            final String id = p.readString();
            final String name = p.readString();
            // Optional values are preceded by a presence flag
            final Integer levelMin = p.readBoolean() ? p.readInt() : null;
            final Integer levelMax = p.readBoolean() ? p.readInt() : null;
            final int type = p.readInt();
            final String model = p.readString();
            final String uuid = p.readString();
            final boolean dimmable = p.readBoolean();
            // The rebuilt device is a fixed snapshot of the values read above.
            device = new TelldusProvider.TelldusDevice() {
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
                    return levelMin;
                }

                @Override
                public Integer getLevelMax() {
                    return levelMax;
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

        /**
         * Used by createTypedArrayList in unparcelProviderData to build each device from the
         * parcel.
         */
        public static final Creator<TelldusDeviceParcel> CREATOR = new Creator<TelldusDeviceParcel>() {
            @Override
            public TelldusDeviceParcel createFromParcel(Parcel p) {
                return new TelldusDeviceParcel(p);
            }

            @Override
            public TelldusDeviceParcel[] newArray(int size) {
                return new TelldusDeviceParcel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(device.getId());
            dest.writeString(device.getName());
            {
                // A null level writes only false. A value such as 5 writes true and then 5, and
                // the reader checks the flag before calling readInt.
                Integer v = device.getLevelMin();
                if (v == null) {
                    dest.writeBoolean(false);
                } else {
                    dest.writeBoolean(true);
                    dest.writeInt(v);
                }
            }
            {
                Integer v = device.getLevelMax();
                if (v == null) {
                    dest.writeBoolean(false);
                } else {
                    dest.writeBoolean(true);
                    dest.writeInt(v);
                }
            }

            // type, model, uuid and dimmable follow the two optional levels, so the reader must
            // consume both presence flags first.
            dest.writeInt(device.getType());
            dest.writeString(device.getModel());
            dest.writeString(device.getUuid());
            dest.writeBoolean(device.isDimmable());
        }
    }

    /**
     * Wraps TelldusProviderSettings both for parcelSettings and for the setConfig call on
     * TelldusProviderService.
     */
    public static class TelldusSettingsParcel implements Parcelable {
        public final TelldusProviderSettings settings;

        public TelldusSettingsParcel(TelldusProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no state, so a fresh instance is created on read
        protected TelldusSettingsParcel(Parcel p) {
            settings = new TelldusProviderSettings();
        }

        public static final Creator<TelldusSettingsParcel> CREATOR = new Creator<TelldusSettingsParcel>() {
            @Override
            public TelldusSettingsParcel createFromParcel(Parcel p) {
                return new TelldusSettingsParcel(p);
            }

            @Override
            public TelldusSettingsParcel[] newArray(int size) {
                return new TelldusSettingsParcel[size];
            }
        };

        /**
         * Writes no bytes, which keeps it in step with the parcel constructor, which reads none.
         */
        @Override
        public void writeToParcel(Parcel dest) {

        }
    }
}
