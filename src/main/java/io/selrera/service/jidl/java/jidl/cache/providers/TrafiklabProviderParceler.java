/*
 * Converts Trafiklab provider settings, provider data and a live discovery provider to and from a
 * Parcel so they can be used on the other side of a binder. parcelRemote wraps a local
 * DiscoveryProvider in a TrafiklabProviderService stub and writes it as an interface;
 * unparcelRemoteProvider reads that binder back and returns a DiscoveryProvider proxy whose calls
 * are forwarded through it. Results travel as Stop parcels: the serving side turns each
 * DiscoveredDevice into a Stop, and the proxy side rebuilds devices from Stops using the same four
 * fields in the same slots. At each hop the checked exception type is swapped so that it fits the
 * interface being implemented.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.service.jidl.java.callbacks.TrafiklabItemsCallback;
import io.selrera.service.jidl.java.callbacks.TrafiklabProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every method builds its objects from its arguments, so one instance can handle
 * any number of parcels.
 */
public class TrafiklabProviderParceler implements ProviderParceler<TrafiklabProviderSettings, DiscoveryProviders.DiscoveryInfo, DiscoveryProviders.DiscoveryProvider> {


    @Override
    public void parcelSettings(Parcel dest, final TrafiklabProviderSettings settings) {
        // The settings that unparcelSettings returns are a new default instance, not this object,
        // because TrafiklabSettingsParcel writes no fields.
        TrafiklabSettingsParcel parcel = new TrafiklabSettingsParcel(settings);
        dest.writeTypedObject(parcel);
    }

    @Override
    public TrafiklabProviderSettings unparcelSettings(Parcel src) {
        TrafiklabSettingsParcel parcel = src.readTypedObject(TrafiklabSettingsParcel.CREATOR);
        return parcel.settings;
    }

    /**
     * Writes nothing, and unparcelProviderData reads nothing, so the two stay in step; a field
     * written here would also have to be read there.
     */
    @Override
    public void parcelData(Parcel dest, DiscoveryProviders.DiscoveryInfo discoveryInfo) {

    }

    @Override
    public DiscoveryProviders.DiscoveryInfo unparcelProviderData(Parcel src) {
        // A new empty DiscoveryInfo is returned on each call, since no data was written.
        return new DiscoveryProviders.DiscoveryInfo() {

        };
    }

    @Override
    public void parcelRemote(Parcel dest, final DiscoveryProviders.DiscoveryProvider provider) {
        // The stub's methods run on the side that owns the real provider and forward each call to
        // it.
        dest.writeInterface(new TrafiklabProviderService.Stub() {
            @Override
            public void subscribe(String query, String apiKey, final TrafiklabItemsCallback callback) throws RemoteException {
                try {
                    // Each onResult batch from the provider becomes one onItems call on the remote
                    // callback, and onEmpty becomes onFinished.
                    provider.setCallback(query, apiKey, new DiscoveryProviders.DiscoveryProvider.DiscoveryCallback() {
                        @Override
                        public void onResult(List<DiscoveryProviders.DiscoveredDevice> discoveredDevices) throws ServiceException {
                            List<Stop> out = new ArrayList<>();
                            for (DiscoveryProviders.DiscoveredDevice device : discoveredDevices) {
                                // The serial number is stored in transportType and the version in
                                // lineName; the proxy's device reads them back from those same
                                // slots, so getSerialNumber and getVersion survive the round trip
                                // unchanged.
                                out.add(new Stop(device.getName(), device.getId(), device.getSerialNumber(), device.getVersion()));
                            }
                            try {
                                callback.onItems(out);
                            } catch (RemoteException e) {
                                // onResult may only throw ServiceException, so the RemoteException
                                // from the remote callback is wrapped in one.
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onEmpty() throws ServiceException {
                            try {
                                callback.onFinished();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                    });
                } catch (ServiceException e) {
                    // subscribe declares only RemoteException, so a ServiceException from the
                    // provider is rethrown unchecked.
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
            public void setConfig(TrafiklabSettingsParcel settingsParcel) throws RemoteException {
                try {
                    // Binds the provider to whatever settings the parcel holds.
                    provider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public DiscoveryProviders.DiscoveryProvider unparcelRemoteProvider(Parcel src) {
        // Turns the binder read from the parcel into the service interface that every proxy method
        // calls.
        final TrafiklabProviderService service = TrafiklabProviderService.Stub.asInterface(src.readBinder());
        return new DiscoveryProviders.DiscoveryProvider() {
            @Override
            public void bind(Schema instance) throws ServiceException {
                // The Schema is cast to TrafiklabProviderSettings, so any other Schema type fails
                // with ClassCastException before anything is sent.
                setConfig((TrafiklabProviderSettings) instance);
            }

            @Override
            public void setCallback(String query, String apiKey, final DiscoveryCallback callback) throws ServiceException {
                try {
                    // A new callback stub is made for each setCallback call, and the remote side
                    // calls back into it.
                    service.subscribe(query, apiKey, new TrafiklabItemsCallback.Stub() {
                        @Override
                        public void onItems(List<Stop> stops) throws RemoteException {
                            List<DiscoveryProviders.DiscoveredDevice> devices = new ArrayList<>();
                            for (final Stop stop : stops) {
                                // Each device captures its Stop and reads the fields from it on
                                // every call.
                                devices.add(new DiscoveryProviders.DiscoveredDevice() {
                                    @Override
                                    public String getName() {
                                        return stop.name;
                                    }

                                    @Override
                                    public String getId() {
                                        return stop.id;
                                    }

                                    @Override
                                    public String getSerialNumber() {
                                        return stop.transportType;
                                    }

                                    @Override
                                    public String getVersion() {
                                        return stop.lineName;
                                    }
                                });
                            }
                            try {
                                // onItems declares only RemoteException, so a ServiceException
                                // from the local callback is rethrown unchecked.
                                callback.onResult(devices);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onFinished() throws RemoteException {
                            try {
                                callback.onEmpty();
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

            // Not part of the interface; bind reaches it after the cast and sends the settings
            // wrapped in a parcel.
            public void setConfig(TrafiklabProviderSettings settings) throws ServiceException {
                try {
                    service.setConfig(new TrafiklabSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The provider type this parceler serves.
        return TrafiklabProvider.Type.TRAFIKLAB;
    }

    /**
     * Wraps TrafiklabProviderSettings so that it can be written with writeTypedObject and read
     * back through CREATOR.
     */
    public static class TrafiklabSettingsParcel implements Parcelable {

        public final TrafiklabProviderSettings settings;

        public TrafiklabSettingsParcel(TrafiklabProviderSettings settings) {
            super();
            this.settings = settings;
        }

        // The settings carry no state over the wire, so a fresh instance is created.
        protected TrafiklabSettingsParcel(Parcel in) {
            this.settings = new TrafiklabProviderSettings();
        }

        /**
         * Writes nothing, matching the Parcel constructor, which reads nothing; a field added on
         * one side must be added on the other.
         */
        @Override
        public void writeToParcel(Parcel dest) {
        }

        public static final Creator<TrafiklabSettingsParcel> CREATOR = new Creator<TrafiklabSettingsParcel>() {
            @Override
            public TrafiklabProviderParceler.TrafiklabSettingsParcel createFromParcel(Parcel in) {
                return new TrafiklabSettingsParcel(in);
            }

            @Override
            public TrafiklabProviderParceler.TrafiklabSettingsParcel[] newArray(int size) {
                return new TrafiklabProviderParceler.TrafiklabSettingsParcel[size];
            }
        };

    }

    /**
     * A stop sent over the binder as four strings.
     */
    public static class Stop implements Parcelable {

        public final String name;
        public final String id;
        public final String transportType;
        public final String lineName;

        public Stop(String name, String id, String transportType, String lineName) {
            super();
            this.name = name;
            this.id = id;
            this.transportType = transportType;
            this.lineName = lineName;
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them: name, id,
         * transportType, lineName.
         */
        protected Stop(Parcel in) {
            this.name = in.readString();
            this.id = in.readString();
            this.transportType = in.readString();
            this.lineName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(name);
            dest.writeString(id);
            dest.writeString(transportType);
            dest.writeString(lineName);
        }

        /**
         * Readers use this to rebuild Stop instances from a parcel.
         */
        public static final Creator<Stop> CREATOR = new Creator<Stop>() {
            @Override
            public Stop createFromParcel(Parcel in) {
                return new Stop(in);
            }

            @Override
            public Stop[] newArray(int size) {
                return new Stop[size];
            }
        };

    }

}
