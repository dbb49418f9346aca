/*
 * Converts Philips Hue provider settings, bridge inventories and the live provider object to and
 * from Android Parcels so they can pass between processes. Settings travel inside a
 * SettingsHolder. Bridge data is copied into the Light, Group, Sensor2 and Bridge parcelables and
 * rebuilt on the far side as anonymous HueBridge, HueLight, HueGroup and HueScene views. The
 * provider travels as a binder: parcelRemote wraps a local RemoteProvider in an
 * IPhilipsHueProvider stub, and unparcelRemoteProvider wraps the received binder in a
 * RemoteProvider proxy, so calls go one way and callbacks the other. Each parcel method must be
 * matched by its unparcel method at the same position in the parcel, and callback errors cross as
 * enum ordinals.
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
import io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderAuthenticateCallback;
import io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.IPhilipsHueProviderScanCallback;
import io.selrera.service.aidl.java.cache.providers.IPhilipsHueProvider;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProviderParceler with PhilipsHueProviderSettings as the settings type,
 * HueBridgeCollection as the data type and RemoteProvider as the remote type. The class has no
 * fields, so one instance can serve any number of parcels.
 */
public class PhilipsHueProviderParceler implements ProviderParceler<PhilipsHueProviderSettings, PhilipsHueProvider.HueBridgeCollection, PhilipsHueProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel dest, PhilipsHueProviderSettings settings) {
        // The settings go through SettingsHolder, which puts no bytes of its own in the parcel.
        // unparcelSettings therefore returns a fresh PhilipsHueProviderSettings, not the instance passed in.
        ParcelHelper.writeParcelable(dest, new SettingsHolder(settings), 0);
    }

    @Override
    public PhilipsHueProviderSettings unparcelSettings(Parcel source) {
        // Reads the holder that parcelSettings wrote, using the same CREATOR through ParcelHelper.
        // The two calls must stay paired, and the result is whatever settings
        // SettingsHolder(Parcel) builds.
        return ParcelHelper.readParcelable(source, SettingsHolder.CREATOR).settings;
    }

    /**
     * Flattens each bridge into a Bridge parcelable holding its own Light, Group and Sensor2
     * lists, then writes the whole list with one writeTypedList. For example, one bridge with two
     * lights, one group and no scenes becomes one Bridge whose lists have sizes 2, 1 and 0. An
     * empty collection writes a zero-length list, which unparcelProviderData turns back into a
     * collection with no bridges.
     */
    @Override
    public void parcelData(Parcel dest, PhilipsHueProvider.HueBridgeCollection bridges) {
        List<Bridge> toParcel = new ArrayList<>();

        // getBridges, getLights, getGroups and getScenes are dereferenced directly by these loops,
        // so each must return a non-null iterable.
        for (PhilipsHueProvider.HueBridge bridge : bridges.getBridges()) {
            List<Light> lights = new ArrayList<>();
            for (PhilipsHueProvider.HueLight light : bridge.getLights()) {
                lights.add(new Light(light.getId(), light.getName(), light.isConnected()));
            }

            List<Group> groups = new ArrayList<>();
            for (PhilipsHueProvider.HueGroup group : bridge.getGroups()) {
                groups.add(new Group(group.getId(), group.getName(), group.getLightIds()));
            }

            List<Sensor2> sensors = new ArrayList<>();
            // Scenes are carried in Sensor2 objects. The scene's version goes to Sensor2.version
            // and its light ids to Sensor2.capabilities, and unparcelProviderData reads them back
            // as getVersion and getLightIds.
            for (PhilipsHueProvider.HueScene scene : bridge.getScenes()) {
                sensors.add(new Sensor2(scene.getId(), scene.getName(), scene.getVersion(), scene.getLightIds()));
            }

            // The value of bridge.isAuthenticated() is stored in Bridge.connected. The constructor
            // takes id, ipAddress, connected and userName before the three lists, but Bridge
            // writes the lists first.
            toParcel.add(new Bridge(bridge.getId(), bridge.getIpAddress(), bridge.isAuthenticated(), bridge.getUsername(), lights, groups, sensors));
        }

        dest.writeTypedList(toParcel);
    }

    /**
     * Reads the list written by parcelData and wraps each entry in a read-only anonymous view.
     * Nothing is copied: each getter returns the field or list held by the unparcelled Light,
     * Group, Sensor2 or Bridge, so repeated calls on one view return the same list instance. The
     * parcel must be positioned where parcelData wrote, because createTypedArrayList reads a count
     * and then that many Bridge entries.
     */
    @Override
    public PhilipsHueProvider.HueBridgeCollection unparcelProviderData(Parcel source) {
        List<Bridge> parceled = source.createTypedArrayList(Bridge.CREATOR);
        List<PhilipsHueProvider.HueBridge> hueBridges = new ArrayList<>();

        for (Bridge bridge : parceled) {
            List<PhilipsHueProvider.HueLight> lights = new ArrayList<>();
            for (Light light : bridge.lights) {
                lights.add(new PhilipsHueProvider.HueLight() {
                    @Override
                    public String getId() {
                        return light.id;
                    }

                    @Override
                    public String getName() {
                        return light.name;
                    }

                    @Override
                    public boolean isConnected() {
                        return light.connected;
                    }
                });
            }

            List<PhilipsHueProvider.HueGroup> groups = new ArrayList<>();
            for (Group group : bridge.groups) {
                groups.add(new PhilipsHueProvider.HueGroup() {
                    @Override
                    public String getId() {
                        return group.id;
                    }

                    @Override
                    public String getName() {
                        return group.name;
                    }

                    @Override
                    public List<String> getLightIds() {
                        // Returns group.lightIds itself. A null list written by writeStringList
                        // comes back from createStringArrayList as null, so this getter can return
                        // null.
                        return group.lightIds;
                    }
                });
            }

            List<PhilipsHueProvider.HueScene> sensors = new ArrayList<>();
            for (Sensor2 sensor : bridge.sensors) {
                sensors.add(new PhilipsHueProvider.HueScene() {

                    @Override
                    public String getId() {
                        return sensor.id;
                    }

                    @Override
                    public String getName() {
                        return sensor.name;
                    }

                    @Override
                    public int getVersion() {
                        return sensor.version;
                    }

                    @Override
                    public List<String> getLightIds() {
                        // getLightIds on a scene returns Sensor2.capabilities, the field that
                        // parcelData filled from scene.getLightIds().
                        return sensor.capabilities;
                    }
                });
            }

            hueBridges.add(new PhilipsHueProvider.HueBridge() {
                @Override
                public List<PhilipsHueProvider.HueLight> getLights() {
                    return lights;
                }

                @Override
                public List<PhilipsHueProvider.HueGroup> getGroups() {
                    return groups;
                }

                @Override
                public List<PhilipsHueProvider.HueScene> getScenes() {
                    return sensors;
                }

                @Override
                public String getId() {
                    return bridge.id;
                }

                @Override
                public String getIpAddress() {
                    return bridge.ipAddress;
                }

                @Override
                public boolean isAuthenticated() {
                    // Reads Bridge.connected, which parcelData filled from
                    // bridge.isAuthenticated(), so the authentication flag survives the round trip
                    // under that field name.
                    return bridge.connected;
                }

                @Override
                public String getUsername() {
                    return bridge.userName;
                }
            });
        }

        // The collection is built only after every bridge has been rebuilt, and getBridges returns
        // that same hueBridges list on every call.
        return new PhilipsHueProvider.HueBridgeCollection() {
            @Override
            public List<? extends PhilipsHueProvider.HueBridge> getBridges() {
                return hueBridges;
            }
        };
    }

    /**
     * Writes a binder whose stub methods forward each call to remoteProvider. Callback interfaces
     * that arrive from the other process are wrapped in local callback objects, so remoteProvider
     * only sees its own callback types. Each ServiceException from remoteProvider is rethrown as
     * an IllegalStateException that keeps only the text of e.toString(), not the exception as its
     * cause. The proxy built by unparcelRemoteProvider catches IllegalStateException together with
     * RemoteException.
     */
    @Override
    public void parcelRemote(Parcel dest, final PhilipsHueProvider.RemoteProvider remoteProvider) {
        // The provider is sent as a live binder, not as data. Calls on the other process come back
        // into these methods and are forwarded to remoteProvider.
        dest.writeStrongInterface(new IPhilipsHueProvider.PhilipsHueProviderStub() {
            // Relays each outcome back through authenticateCallback. An error crosses as the
            // ordinal of the callback's Error enum: for example, the second constant is sent as 1,
            // and unparcelRemoteProvider maps it back with values()[1]. A RemoteException or
            // IllegalStateException from the AIDL callback becomes a ServiceException, which the
            // local callback signature allows.
            @Override
            public void authenticate(String bridgeId, String displayName, final IPhilipsHueProviderAuthenticateCallback authenticateCallback) throws RemoteException {
                try {
                    remoteProvider.authenticate(bridgeId, displayName, new PhilipsHueProvider.RemoteProvider.AuthenticateCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                authenticateCallback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                authenticateCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });

                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // Forwards onBridgeFound to the AIDL callback's onDeviceFound with the same id and
            // displayName. onStop and onError pass through the same way, with the error again sent
            // as an ordinal. When these events fire is decided by remoteProvider; this wrapper
            // only relays them.
            @Override
            public void startScan(final IPhilipsHueProviderScanCallback scanCallback) throws RemoteException {
                try {
                    remoteProvider.startScan(new PhilipsHueProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onBridgeFound(String id, String displayName) throws ServiceException {
                            try {
                                scanCallback.onDeviceFound(id, displayName);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                scanCallback.onStop();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                scanCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // Uses the same relay pattern as authenticate for a single bridge id: success is
            // passed through, an error crosses as an ordinal, and callback failures become
            // ServiceException.
            @Override
            public void refresh(String bridgeId, final IPhilipsHueProviderRefreshCallback refreshCallback) throws RemoteException {
                try {
                    remoteProvider.refresh(bridgeId, new PhilipsHueProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                refreshCallback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // Forwards the call directly; the only extra work is translating the exception.
            @Override
            public void removeBridge(String bridgeId) throws RemoteException {
                try {
                    remoteProvider.removeBridge(bridgeId);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    // The boolean is passed through unchanged. The receiving side's setDisabled
                    // forwards the same value to setDisabled, so both ends stay consistent.
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // data.settings is whatever the holder carries on this side. When the holder has been
            // rebuilt from a parcel, SettingsHolder(Parcel) has set it to a new default
            // PhilipsHueProviderSettings rather than the caller's instance.
            @Override
            public void bind(SettingsHolder data) throws RemoteException {
                try {
                    remoteProvider.bind(data.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    /**
     * Turns the binder written by parcelRemote into an IPhilipsHueProvider with asInterface, then
     * returns a RemoteProvider whose methods call that interface. For each call that reports back,
     * a new AIDL callback stub is created to receive the result, and any error ordinal is mapped
     * back to the local Error enum. RemoteException and IllegalStateException from the binder both
     * become ServiceException.
     */
    @Override
    public PhilipsHueProvider.RemoteProvider unparcelRemoteProvider(Parcel source) {
        // readStrongBinder must read at the position where parcelRemote wrote its stub with
        // writeStrongInterface.
        final IPhilipsHueProvider provider = IPhilipsHueProvider.PhilipsHueProviderStub.asInterface(source.readStrongBinder());

        return new PhilipsHueProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // Only PhilipsHueProviderSettings settings can cross this boundary. Any other Schema fails the
                // cast with ClassCastException.
                setSettings((PhilipsHueProviderSettings) settings);
            }

            @Override
            public void authenticate(String bridgeId, String displayName, final AuthenticateCallback authenticateCallback) throws ServiceException {
                try {
                    provider.authenticate(bridgeId, displayName, new IPhilipsHueProviderAuthenticateCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                authenticateCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        // The received int must be a valid index into the local Error enum; for
                        // example, 0 selects values()[0]. In this callback a ServiceException from
                        // the local callback is wrapped in RuntimeException, whereas the scan and
                        // refresh callbacks use IllegalStateException with the message.
                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                authenticateCallback.onError(AuthenticateCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // Each stub method relays one scan event to the local scanCallback.
                    // onDeviceFound is delivered as onBridgeFound with the same arguments.
                    provider.startScan(new IPhilipsHueProviderScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(String id, String displayName) throws RemoteException {
                            try {
                                scanCallback.onBridgeFound(id, displayName);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                scanCallback.onStop();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // Maps the ordinal back through ScanCallback.Error.values(), so
                                // both processes must share the same constant order.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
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
            public void refresh(String bridgeId, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    provider.refresh(bridgeId, new IPhilipsHueProviderRefreshCallback.Stub() {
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
                                // Maps the ordinal back through RefreshCallback.Error.values(), so
                                // both processes must share the same constant order.
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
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
            public void removeBridge(String bridgeId) throws ServiceException {
                try {
                    provider.removeBridge(bridgeId);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    // Passes the flag unchanged to setDisabled, mirroring parcelRemote, which hands
                    // it back to setDisabled.
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Wraps settings in a SettingsHolder and sends it with provider.bind. In this code,
            // bind is the only caller, after it has cast the Schema.
            public void setSettings(PhilipsHueProviderSettings settings) throws ServiceException {
                try {
                    provider.bind(new SettingsHolder(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    /**
     * Reports the PHILIPS_HUE constant from the actions-package PhilipsHueProvider. That is a
     * different class from the service-package PhilipsHueProvider used elsewhere in this file,
     * which is why the name is fully qualified.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE;
    }

    /**
     * Parcelable wrapper that lets PhilipsHueProviderSettings go through ParcelHelper and across AIDL in
     * bind.
     */
    public static class SettingsHolder implements Parcelable {

        /**
         * On the writing side this holds the caller's instance; on the reading side it holds the
         * default instance made by SettingsHolder(Parcel).
         */
        public final PhilipsHueProviderSettings settings;

        public SettingsHolder(PhilipsHueProviderSettings settings) {
            this.settings = settings;
        }

        // Settings carry no state over the parcel; reading yields a fresh instance.
        protected SettingsHolder(Parcel in) {
            // writeToParcel writes nothing, so nothing is read back. Every unparcelled holder
            // carries a new, default PhilipsHueProviderSettings. If PhilipsHueProviderSettings ever gains state, both this and
            // writeToParcel must change together.
            this.settings = new PhilipsHueProviderSettings();
        }

        /**
         * Returns 0 because the holder carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Used by unparcelSettings through ParcelHelper.readParcelable. createFromParcel consumes
         * no bytes from the source.
         */
        public static final Parcelable.Creator<SettingsHolder> CREATOR = new Parcelable.Creator<SettingsHolder>() {
            public SettingsHolder createFromParcel(Parcel source) {
                return new SettingsHolder(source);
            }

            public SettingsHolder[] newArray(int size) {
                return new SettingsHolder[size];
            }
        };
    }


    /**
     * Parcel form of one HueLight: its id, name and connection flag, written and read in that
     * order.
     */
    public static class Light implements Parcelable {

        public final String id;

        public final String name;

        public final boolean connected;

        public Light(String id, String name, boolean connected) {
            this.id = id;
            this.name = name;
            this.connected = connected;
        }

        protected Light(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            // connected is stored as one byte, 1 for true and 0 for false. Any non-zero byte reads
            // back as true.
            this.connected = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Light> CREATOR = new Parcelable.Creator<Light>() {
            @Override
            public Light createFromParcel(Parcel source) {
                return new Light(source);
            }

            @Override
            public Light[] newArray(int size) {
                return new Light[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeByte(this.connected ? (byte) 1 : (byte) 0);
        }
    }

    /**
     * Parcel form of one HueGroup. lightIds keeps the reference it is given rather than a copy, so
     * changes made to that list before writeToParcel appear in the parcel.
     */
    public static class Group implements Parcelable {

        public final String id;

        public final String name;

        public final List<String> lightIds;

        public Group(String id, String name, List<String> lightIds) {
            this.id = id;
            this.name = name;
            this.lightIds = lightIds;
        }

        protected Group(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            // createStringArrayList returns a new ArrayList, or null if the writer wrote a null
            // list.
            this.lightIds = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeStringList(this.lightIds);
        }

        public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
            public Group createFromParcel(Parcel source) {
                return new Group(source);
            }

            public Group[] newArray(int size) {
                return new Group[size];
            }
        };
    }

    /**
     * Parcel form used for a HueScene: id, name, version, and the scene's light ids in
     * capabilities, written and read in that order.
     */
    public static class Sensor2 implements Parcelable {

        public final String id;

        public final String name;

        public final int version;

        public final List<String> capabilities;

        public Sensor2(String id, String name, int version, List<String> capabilities) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.capabilities = capabilities;
        }

        /**
         * Reads id, name, version and capabilities in the order writeToParcel writes them.
         * Reordering either side would shift every later field.
         */
        protected Sensor2(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.version = in.readInt();
            this.capabilities = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.version);
            dest.writeStringList(this.capabilities);
        }

        public static final Parcelable.Creator<Sensor2> CREATOR = new Parcelable.Creator<Sensor2>() {
            public Sensor2 createFromParcel(Parcel source) {
                return new Sensor2(source);
            }

            public Sensor2[] newArray(int size) {
                return new Sensor2[size];
            }
        };
    }

    /**
     * Parcel form of one HueBridge, including its nested lights, groups and sensors.
     */
    public static class Bridge implements Parcelable {

        public final List<Light> lights;

        public final List<Group> groups;

        public final List<Sensor2> sensors;

        public final String id;

        public final String ipAddress;

        /**
         * Holds the bridge's authenticated flag, taken from isAuthenticated in parcelData.
         */
        public final boolean connected;

        public final String userName;

        public Bridge(String id, String ipAddress, boolean connected, String userName, List<Light> lights, List<Group> groups, List<Sensor2> sensors) {
            this.lights = lights;
            this.groups = groups;
            this.sensors = sensors;
            this.id = id;
            this.ipAddress = ipAddress;
            this.connected = connected;
            this.userName = userName;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them: the three typed lists
         * first, then id, ipAddress, the connected byte and userName. Moving a read or a write
         * without the other would misalign every later field and every bridge after this one in
         * the list.
         */
        protected Bridge(Parcel in) {
            this.lights = in.createTypedArrayList(Light.CREATOR);
            this.groups = in.createTypedArrayList(Group.CREATOR);
            this.sensors = in.createTypedArrayList(Sensor2.CREATOR);
            this.id = in.readString();
            this.ipAddress = in.readString();
            this.connected = in.readByte() != 0;
            this.userName = in.readString();
        }

        public static final Parcelable.Creator<Bridge> CREATOR = new Parcelable.Creator<Bridge>() {
            public Bridge createFromParcel(Parcel source) {
                return new Bridge(source);
            }

            public Bridge[] newArray(int size) {
                return new Bridge[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeTypedList writes a count followed by each element's own writeToParcel output. A
         * null list is written as -1, and createTypedArrayList reads it back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.lights);
            dest.writeTypedList(this.groups);
            dest.writeTypedList(this.sensors);
            dest.writeString(this.id);
            dest.writeString(this.ipAddress);
            dest.writeByte(this.connected ? (byte) 1 : (byte) 0);
            dest.writeString(this.userName);
        }
    }
}
