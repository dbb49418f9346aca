/*
 * Carries a Trafiklab discovery provider, its settings and its discovery data across Android
 * Parcels. parcelRemote wraps a local DiscoveryProvider in an ITrafiklabProvider binder stub.
 * unparcelRemoteProvider turns the binder it reads back into a DiscoveryProvider proxy, so a call
 * on the proxy travels to the stub and then to the real provider. A site search builds a callback
 * chain running the other way: results come back as TrafiklabStopParcel lists, and the proxy turns
 * them into DiscoveredDevice objects. On the stub side a ServiceException becomes an
 * IllegalStateException, and on the proxy side a RemoteException or IllegalStateException becomes
 * a ServiceException again.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.ITrafiklabProvider;
import io.selrera.service.aidl.java.cache.providers.TrafiklabSearchSitesCallback;
import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the three type arguments of ProviderParceler for Trafiklab: TrafiklabProviderSettings,
 * DiscoveryInfo data and DiscoveryProvider instances.
 */
public class TrafiklabProviderParceler implements ProviderParceler<TrafiklabProviderSettings, DiscoveryProviders.DiscoveryInfo, DiscoveryProviders.DiscoveryProvider> {
    @Override
    public void parcelSettings(Parcel dest, TrafiklabProviderSettings settings) {
        // Wraps the settings in TrafiklabSettingsParcel, and unparcelSettings reads with that
        // wrapper's CREATOR, so both sides agree on the layout.
        ParcelHelper.write(dest, new TrafiklabSettingsParcel(settings), 0);
    }

    @Override
    public TrafiklabProviderSettings unparcelSettings(Parcel parcel) {
        // The wrapper rebuilt from the parcel holds a new TrafiklabProviderSettings made by its
        // Parcel constructor, and that object is what comes back.
        TrafiklabSettingsParcel settings = ParcelHelper.read(parcel,
                TrafiklabSettingsParcel.CREATOR);
        return settings.settings;
    }

    /**
     * Discovery data has no fields to carry, so nothing is written. unparcelProviderData reads
     * nothing in return, which keeps the parcel position in step for whatever is read next.
     */
    @Override
    public void parcelData(Parcel dest, DiscoveryProviders.DiscoveryInfo credentials) {
    }

    @Override
    public DiscoveryProviders.DiscoveryInfo unparcelProviderData(Parcel parcel) {
        // An empty anonymous DiscoveryInfo stands in for the data, since no bytes were written for
        // it.
        return new DiscoveryProviders.DiscoveryInfo() {
        };
    }

    @Override
    public void parcelRemote(Parcel out, final DiscoveryProviders.DiscoveryProvider provider) {
        // The stub runs in the process that owns provider. writeStrongInterface writes its binder
        // so the reading side can build a proxy in unparcelRemoteProvider.
        out.writeStrongInterface(new ITrafiklabProvider.Stub() {
            @Override
            public void searchSites(String latitude, String longitude, final TrafiklabSearchSitesCallback callback) throws RemoteException {
                try {
                    provider.setCallback(latitude, longitude, new DiscoveryProviders.DiscoveryProvider.DiscoveryCallback() {
                        @Override
                        public void onResult(List<DiscoveryProviders.DiscoveredDevice> devices) throws ServiceException {
                            // Each DiscoveredDevice becomes a TrafiklabStopParcel: name goes to
                            // name, id to id, serial number to primaryInfo and version to
                            // secondaryInfo. The proxy maps them back in the same way, so a device
                            // whose version is "2" arrives with getVersion returning "2".
                            List<TrafiklabStopParcel> list = new ArrayList<>();
                            for (DiscoveryProviders.DiscoveredDevice device : devices) {
                                list.add(new TrafiklabStopParcel(device.getName(), device.getId(), device.getSerialNumber(), device.getVersion()));
                            }
                            try {
                                // A failed binder call back to the caller, or the
                                // IllegalStateException the far side rethrows, is wrapped in a
                                // ServiceException for the provider.
                                callback.onSitesFound(list);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onEmpty() throws ServiceException {
                            try {
                                // onEmpty is relayed as onComplete, and the proxy maps onComplete
                                // back to onEmpty.
                                callback.onComplete();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // Only the toString message crosses the binder. IllegalStateException is one
                    // of the runtime exceptions a binder call carries back to its caller, where
                    // the proxy wraps it in a ServiceException; the original cause and stack do
                    // not travel.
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

            @Override
            public void setConfig(TrafiklabSettingsParcel settings) throws RemoteException {
                try {
                    // Across processes this is the fresh default TrafiklabProviderSettings built
                    // by the parcel constructor. When proxy and stub share a process, asInterface
                    // hands back the stub itself, so the caller's own instance arrives.
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // A fixed type tag taken from the actions-side TrafiklabProvider.
        return TrafiklabProvider.Type.TRAFIKLAB;
    }

    @Override
    public DiscoveryProviders.DiscoveryProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface returns the stub itself when the binder is local, and otherwise a proxy that
        // marshals each call.
        final ITrafiklabProvider service = ITrafiklabProvider.Stub.asInterface(parcel.readStrongBinder());
        return new DiscoveryProviders.DiscoveryProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any other Schema subtype fails here with a ClassCastException before any binder
                // call is made.
                applySettings((TrafiklabProviderSettings) settings);
            }

            @Override
            public void setCallback(String latitude, String longitude, final DiscoveryCallback callback) throws ServiceException {
                try {
                    // The TrafiklabSearchSitesCallback stub lives in this process, so results from
                    // the remote side are delivered back here and handed to the local callback.
                    service.searchSites(latitude, longitude, new TrafiklabSearchSitesCallback.Stub() {
                        @Override
                        public void onSitesFound(List<TrafiklabStopParcel> items) throws RemoteException {
                            List<DiscoveryProviders.DiscoveredDevice> list = new ArrayList<>();
                            for (final TrafiklabStopParcel stop : items) {
                                // Each stop becomes a DiscoveredDevice view whose getters read the
                                // captured stop's fields.
                                list.add(new DiscoveryProviders.DiscoveredDevice() {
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
                                        return stop.primaryInfo;
                                    }

                                    @Override
                                    public String getVersion() {
                                        return stop.secondaryInfo;
                                    }
                                });
                            }
                            try {
                                callback.onResult(list);
                            } catch (ServiceException e) {
                                // A ServiceException from the local callback goes back across the
                                // binder as an IllegalStateException. The stub's onResult then
                                // turns it into a ServiceException for the provider.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onComplete() throws RemoteException {
                            try {
                                callback.onEmpty();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // Covers a dead or failing binder, which raises RemoteException, and the
                    // IllegalStateException the stub throws when the provider fails.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    service.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Sends the settings, wrapped in TrafiklabSettingsParcel, to the stub's setConfig,
            // which calls provider.bind on the other side.
            public void applySettings(TrafiklabProviderSettings settings) throws ServiceException {
                try {
                    service.setConfig(new TrafiklabSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * A Parcelable wrapper for settings, used both by the setConfig binder call and by
     * parcelSettings and unparcelSettings.
     */
    public static class TrafiklabSettingsParcel implements Parcelable {
        /**
         * Android looks up this static CREATOR field to rebuild the object on read. The named
         * helper methods only back createFromParcel and newArray.
         */
        public static final Creator<TrafiklabSettingsParcel> CREATOR =
                new Creator<TrafiklabSettingsParcel>() {
                    public TrafiklabSettingsParcel[] newSettingsArray(int size) {
                        return new TrafiklabSettingsParcel[size];
                    }

                    public TrafiklabSettingsParcel fromParcelSettings(Parcel in) {
                        return new TrafiklabSettingsParcel(in);
                    }

                    @Override
                    public TrafiklabSettingsParcel createFromParcel(Parcel parcel) {
                        return fromParcelSettings(parcel);
                    }

                    @Override
                    public TrafiklabSettingsParcel[] newArray(int size) {
                        return newSettingsArray(size);
                    }
                };
        public final TrafiklabProviderSettings settings;

        public TrafiklabSettingsParcel(TrafiklabProviderSettings settings) {
            this.settings = settings;
        }

        // Nothing is written for the settings; reading yields a fresh instance.
        protected TrafiklabSettingsParcel(Parcel in) {
            settings = new TrafiklabProviderSettings();
        }

        /**
         * Writes no bytes, matching the Parcel constructor, which reads none. Any field added here
         * needs the same reads there, in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            // No file descriptors are carried, so no content flags are set.
            return 0;
        }
    }

    /**
     * A flat copy of one found site that can cross the binder inside a list.
     */
    public static class TrafiklabStopParcel implements Parcelable {
        public static final Creator<TrafiklabStopParcel> CREATOR =
                new Creator<TrafiklabStopParcel>() {
                    public TrafiklabStopParcel[] newStopArray(int size) {
                        return new TrafiklabStopParcel[size];
                    }

                    public TrafiklabStopParcel fromParcelStop(Parcel in) {
                        return new TrafiklabStopParcel(in);
                    }

                    @Override
                    public TrafiklabStopParcel createFromParcel(Parcel parcel) {
                        return fromParcelStop(parcel);
                    }

                    @Override
                    public TrafiklabStopParcel[] newArray(int size) {
                        return newStopArray(size);
                    }
                };
        public final String name;
        public final String id;
        public final String primaryInfo;
        public final String secondaryInfo;

        public TrafiklabStopParcel(String name, String id, String primaryInfo, String secondaryInfo) {
            this.name = name;
            this.id = id;
            this.primaryInfo = primaryInfo;
            this.secondaryInfo = secondaryInfo;
        }

        /**
         * Reads in exactly the order writeToParcel writes: name, id, primaryInfo, secondaryInfo.
         * readString returns null wherever a null was written.
         */
        protected TrafiklabStopParcel(Parcel in) {
            name = in.readString();
            id = in.readString();
            primaryInfo = in.readString();
            secondaryInfo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(id);
            dest.writeString(primaryInfo);
            dest.writeString(secondaryInfo);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
