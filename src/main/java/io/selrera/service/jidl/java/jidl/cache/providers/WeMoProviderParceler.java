/*
 * Moves WeMo provider state and control across a process boundary using Parcel. Settings, a hub
 * snapshot of light switches, switches and bridges, and a remote provider handle each have a write
 * method and a read method that must consume the same positions in the same order. Data crosses as
 * typed lists of the nested Parcelable wrappers, whose reading constructors rebuild read-only
 * anonymous implementations from the fields in write order. The provider handle crosses as a
 * WeMoProviderService stub wrapping a local RemoteProvider, and comes back as a RemoteProvider
 * proxy that calls that service. Callback errors cross as enum ordinals and are rebuilt by index,
 * and checked exceptions are translated at each crossing.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.service.java.cache.providers.WeMoProvider.WeMoBridge;
import io.selrera.service.java.cache.providers.WeMoProvider.WeMoDevice;
import io.selrera.service.java.cache.providers.WeMoProvider.WeMoSwitch;
import io.selrera.service.java.cache.providers.WeMoProvider.RemoteProvider;
import io.selrera.service.java.cache.providers.WeMoProvider.RemoteProvider.RefreshCallback;
import io.selrera.service.java.cache.providers.WeMoProvider.RemoteProvider.ScanCallback;
import io.selrera.service.java.cache.providers.WeMoProvider.WeMoLightSwitch;
import io.selrera.service.java.cache.providers.WeMoProvider.WeMoHub;
import io.selrera.service.jidl.java.callbacks.ResultCallback;
import io.selrera.service.jidl.java.callbacks.StatusListener;
import io.selrera.service.jidl.java.callbacks.WeMoProviderService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.WeMoSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parcel method must be paired with its unparcel counterpart at the same parcel position.
 * Inside stub code that the remote side calls, ServiceException is rethrown as RuntimeException.
 * Inside code that calls a remote interface, RemoteException is rethrown as ServiceException.
 */
public class WeMoProviderParceler implements ProviderParceler<WeMoSettings, WeMoHub, RemoteProvider> {
    @Override
    public void parcelSettings(Parcel parcel, WeMoSettings settings) {
        // SettingsParcel writes no fields, so the reading side does not get this instance's state;
        // it gets a newly constructed default WeMoSettings.
        parcel.writeTypedObject(new SettingsParcel(settings));
    }

    /**
     * Wraps WeMoSettings as a Parcelable so it can be written as a typed object here and passed as
     * the addProvider argument of the service stub.
     */
    public static class SettingsParcel implements Parcelable {
        /**
         * On the sending side this is the instance given to the constructor. After reading it is a
         * fresh WeMoSettings, never the sender's object.
         */
        public final WeMoSettings settings;

        // The settings carry no fields, so nothing is read or written.
        protected SettingsParcel(Parcel in) {
            settings = new WeMoSettings();
        }

        /**
         * No null check is made, so a null settings is stored and later handed back unchanged.
         */
        public SettingsParcel(WeMoSettings settings) {
            this.settings = settings;
        }

        /**
         * Writes nothing, matching the reading constructor, which reads nothing. A field added to
         * the settings would need a write here and a matching read there, in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest) {
        }

        /**
         * This Creator is the one passed to readTypedObject in unparcelSettings.
         */
        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                // Returns an array of the requested size with every slot null.
                return new SettingsParcel[size];
            }
        };
    }

    @Override
    public WeMoSettings unparcelSettings(Parcel parcel) {
        // If readTypedObject yields null, the field access throws NullPointerException.
        return parcel.<SettingsParcel>readTypedObject(SettingsParcel.CREATOR).settings;
    }

    /**
     * Writes three typed lists in a fixed order: WeMoLightSwitch entries from getLightSwitches, then
     * WeMoSwitch entries from getSwitches, then bridges. unparcelProviderData reads them in this
     * same order, so reordering either side shifts every later list. A null collection from the
     * hub fails in the for loop with NullPointerException.
     */
    @Override
    public void parcelData(Parcel parcel, WeMoHub data) {
        // Filled from getLightSwitches, whose elements are WeMoLightSwitch, hence SwitchParcel.
        List<SwitchParcel> lightSwitches = new ArrayList<>();
        // Elements are wrapped without copying. Their getters are read only when writeTypedList
        // calls writeToParcel, so the values sent are the values at write time.
        for (WeMoLightSwitch lightSwitch : data.getLightSwitches()) {
            lightSwitches.add(new SwitchParcel(lightSwitch));
        }
        // The light switch list is written before the next list is built, fixing it as the first
        // of the three.
        parcel.writeTypedList(lightSwitches);
        // Filled from getSwitches, whose elements are WeMoSwitch, hence LightSwitchParcel.
        List<LightSwitchParcel> switches = new ArrayList<>();
        for (WeMoSwitch switch_ : data.getSwitches()) {
            switches.add(new LightSwitchParcel(switch_));
        }
        // Second list. unparcelProviderData reads it with LightSwitchParcel.CREATOR.
        parcel.writeTypedList(switches);
        List<BridgeParcel> bridges = new ArrayList<>();
        for (WeMoBridge bridge : data.getBridges()) {
            bridges.add(new BridgeParcel(bridge));
        }
        // Third and last list. Each BridgeParcel also writes its own nested device list inside its
        // entry.
        parcel.writeTypedList(bridges);
    }

    @Override
    public WeMoHub unparcelProviderData(Parcel parcel) {
        // The reads follow the write order in parcelData: first SwitchParcel entries for light
        // switches, then LightSwitchParcel entries for switches, then bridges.
        List<WeMoLightSwitch> lightSwitches = new ArrayList<>();
        for (SwitchParcel switchParcel : parcel.createTypedArrayList(SwitchParcel.CREATOR)) {
            lightSwitches.add(switchParcel.switchInfo);
        }
        List<WeMoSwitch> switches = new ArrayList<>();
        // The second list is read with LightSwitchParcel.CREATOR, whose entries hold a WeMoSwitch,
        // matching the switches list parcelData writes second.
        for (LightSwitchParcel lightSwitchParcel : parcel.createTypedArrayList(LightSwitchParcel.CREATOR)) {
            switches.add(lightSwitchParcel.lightSwitch);
        }
        List<WeMoBridge> bridges = new ArrayList<>();
        for (BridgeParcel bridgeParcel : parcel.createTypedArrayList(BridgeParcel.CREATOR)) {
            bridges.add(bridgeParcel.bridge);
        }
        // The returned hub hands out the same mutable lists on every call, so a caller that
        // changes one sees the change on later calls.
        return new WeMoHub() {
            @Override
            public List<? extends WeMoLightSwitch> getLightSwitches() {
                return lightSwitches;
            }

            @Override
            public List<? extends WeMoSwitch> getSwitches() {
                return switches;
            }

            @Override
            public List<? extends WeMoBridge> getBridges() {
                return bridges;
            }
        };
    }

    /**
     * Exposes the local RemoteProvider across the binder as a WeMoProviderService stub.
     * unparcelRemoteProvider maps the calls back in reverse, so any remap on one side must be
     * mirrored on the other. The pairs are registerStatusListener/startScan,
     * startListening/refresh, stopListening/refreshSwitch, requestUpdate/refreshLightSwitch
     * and addProvider/bind.
     */
    @Override
    public void parcelRemote(Parcel parcel, final RemoteProvider remoteProvider) {
        // The receiving side reads this binder with readBinder in unparcelRemoteProvider and wraps
        // it with WeMoProviderService.Stub.asInterface.
        parcel.writeInterface(new WeMoProviderService.Stub() {
            @Override
            public void registerStatusListener(final StatusListener listener) throws RemoteException {
                try {
                    // Each scan event is relayed to the remote listener as follows: onSwitchFound
                    // goes to onDeviceFound, onLightSwitchFound to onDeviceLost, and onBridgeFound
                    // to onDeviceUpdated. The proxy's StatusListener applies the reverse, so a
                    // light switch found on this side arrives back as onLightSwitchFound.
                    remoteProvider.startScan(new ScanCallback() {
                        @Override
                        public void onSwitchFound(String id) throws ServiceException {
                            try {
                                listener.onDeviceFound(id);
                            } catch (RemoteException e) {
                                // RemoteException from the listener is rethrown as
                                // ServiceException, the only checked type the ScanCallback methods
                                // declare.
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onLightSwitchFound(String id) throws ServiceException {
                            try {
                                listener.onDeviceLost(id);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onBridgeFound(String id) throws ServiceException {
                            try {
                                listener.onDeviceUpdated(id);
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onStop() throws ServiceException {
                            try {
                                listener.onStop();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // Only the enum's position crosses the boundary. The proxy
                                // rebuilds it with ScanCallback.Error.values()[error], so both
                                // sides need the same constant order. For example, the third
                                // constant goes out as 2 and comes back as values()[2].
                                listener.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // The stub method declares only RemoteException, so a ServiceException from
                    // startScan is wrapped unchecked and escapes the stub.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeSwitch(String id) throws RemoteException {
                try {
                    // The three remove methods pass the id straight through to the method of the
                    // same name, with no remapping.
                    remoteProvider.removeSwitch(id);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeLightSwitch(String id) throws RemoteException {
                try {
                    remoteProvider.removeLightSwitch(id);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void removeBridge(String id) throws RemoteException {
                try {
                    remoteProvider.removeBridge(id);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void startListening(String id, final ResultCallback resultCallback) throws RemoteException {
                try {
                    // startListening is served by refresh. The callback relays onSuccess unchanged
                    // and sends an error as its ordinal, which the proxy turns back into
                    // RefreshCallback.Error.
                    remoteProvider.refresh(id, new RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                resultCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                resultCallback.onError(error.ordinal());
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
            public void stopListening(String id, final ResultCallback resultCallback) throws RemoteException {
                try {
                    // stopListening is served by refreshSwitch, with the same callback relay as
                    // startListening.
                    remoteProvider.refreshSwitch(id, new RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                resultCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                resultCallback.onError(error.ordinal());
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
            public void requestUpdate(String id, final ResultCallback resultCallback) throws RemoteException {
                try {
                    // requestUpdate is served by refreshLightSwitch, again relaying success and
                    // the error ordinal.
                    remoteProvider.refreshLightSwitch(id, new RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                resultCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                resultCallback.onError(error.ordinal());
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
                    // The flag is passed through unchanged.
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void addProvider(SettingsParcel settings) throws RemoteException {
                try {
                    // SettingsParcel carries no fields, so the provider is bound with the default
                    // WeMoSettings created by the reading constructor, not the caller's instance.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // readBinder must find the interface at the position where parcelRemote wrote it. Every
        // method of the returned proxy forwards through this one service object.
        final WeMoProviderService service = WeMoProviderService.Stub.asInterface(parcel.readBinder());
        return new RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // A Schema that is not a WeMoSettings throws ClassCastException here, before any
                // remote call is made.
                addProvider((WeMoSettings) schema);
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // Each startScan call registers a new listener stub. Its methods map the
                    // service's device events back to the ScanCallback methods that parcelRemote
                    // mapped from.
                    service.registerStatusListener(new StatusListener.Stub() {
                        @Override
                        public void onDeviceFound(String id) throws RemoteException {
                            try {
                                scanCallback.onSwitchFound(id);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onDeviceLost(String id) throws RemoteException {
                            try {
                                scanCallback.onLightSwitchFound(id);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onDeviceUpdated(String id) throws RemoteException {
                            try {
                                scanCallback.onBridgeFound(id);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            try {
                                scanCallback.onStop();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // An ordinal outside the enum range throws
                                // ArrayIndexOutOfBoundsException, which leaves this stub method
                                // unwrapped rather than as ServiceException. For example, with
                                // three constants an incoming 3 fails.
                                scanCallback.onError(ScanCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A failed call to the service reaches the caller as ServiceException.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeSwitch(String id) throws ServiceException {
                try {
                    service.removeSwitch(id);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeLightSwitch(String id) throws ServiceException {
                try {
                    service.removeLightSwitch(id);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeBridge(String id) throws ServiceException {
                try {
                    service.removeBridge(id);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String id, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // refresh is sent as startListening. The callback stub rebuilds the error enum
                    // from the ordinal that parcelRemote sent.
                    service.startListening(id, new ResultCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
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
            public void refreshSwitch(String id, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // refreshSwitch is sent as stopListening, the mirror of the mapping in
                    // parcelRemote.
                    service.stopListening(id, new ResultCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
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
            public void refreshLightSwitch(String id, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // refreshLightSwitch is sent as requestUpdate, the mirror of the mapping in
                    // parcelRemote.
                    service.requestUpdate(id, new ResultCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                refreshCallback.onError(RefreshCallback.Error.values()[error]);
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
                    // The flag is passed through unchanged.
                    service.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Not a RemoteProvider method, so only bind calls it. The settings travel inside a
            // SettingsParcel, which writes none of their state.
            public void addProvider(WeMoSettings settings) throws ServiceException {
                try {
                    service.addProvider(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The fully qualified name is needed because WeMoProvider in this file refers to the
        // imported cache provider class, not this type's owner.
        return io.selrera.actions.java.providers.WeMoProvider.Type.WEMO;
    }


    /**
     * Carries a WeMoSwitch as five fields in a fixed order: id, name, ip, port, connected. The
     * reading constructor and writeToParcel must keep the same order and types, or later fields
     * are read from the wrong position.
     */
    public static class LightSwitchParcel implements Parcelable {
        /**
         * Holds the sender's instance before writing, or a read-only snapshot after reading.
         */
        public final WeMoSwitch lightSwitch;

        public LightSwitchParcel(final WeMoSwitch lightSwitch) {
            this.lightSwitch = lightSwitch;
        }

        /**
         * Values are read into final locals so the anonymous WeMoSwitch can capture them. The
         * result is a snapshot that does not change after reading.
         */
        protected LightSwitchParcel(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            // Read last with readBoolean, because writeToParcel writes isConnected last with
            // writeBoolean.
            final boolean connected = in.readBoolean();
            lightSwitch = new WeMoSwitch() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getIp() {
                    return ip;
                }

                @Override
                public int getPort() {
                    return port;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The getters are called at write time, so the values sent reflect the switch's state
            // at that moment.
            dest.writeString(this.lightSwitch.getId());
            dest.writeString(this.lightSwitch.getName());
            dest.writeString(this.lightSwitch.getIp());
            dest.writeInt(this.lightSwitch.getPort());
            dest.writeBoolean(this.lightSwitch.isConnected());
        }

        /**
         * This Creator is the one createTypedArrayList uses for the second list in
         * unparcelProviderData.
         */
        public static final Creator<LightSwitchParcel> CREATOR = new Creator<LightSwitchParcel>() {
            @Override
            public LightSwitchParcel createFromParcel(Parcel in) {
                return new LightSwitchParcel(in);
            }

            @Override
            public LightSwitchParcel[] newArray(int size) {
                return new LightSwitchParcel[size];
            }
        };
    }

    /**
     * Same five-field layout as LightSwitchParcel, used for WeMoLightSwitch entries.
     */
    public static class SwitchParcel implements Parcelable {
        /**
         * Holds the sender's WeMoLightSwitch before writing, or a read-only snapshot after
         * reading.
         */
        public final WeMoLightSwitch switchInfo;

        public SwitchParcel(final WeMoLightSwitch switchInfo) {
            this.switchInfo = switchInfo;
        }

        /**
         * Reads the same five fields, in the same order and with the same types, as
         * LightSwitchParcel, but builds a WeMoLightSwitch instead.
         */
        protected SwitchParcel(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            final boolean connected = in.readBoolean();
            switchInfo = new WeMoLightSwitch() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getIp() {
                    return ip;
                }

                @Override
                public int getPort() {
                    return port;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            // The write order must match the reading constructor: id, name and ip as strings, then
            // port as an int, then connected as a boolean.
            dest.writeString(this.switchInfo.getId());
            dest.writeString(this.switchInfo.getName());
            dest.writeString(this.switchInfo.getIp());
            dest.writeInt(this.switchInfo.getPort());
            dest.writeBoolean(this.switchInfo.isConnected());
        }

        /**
         * This Creator is the one createTypedArrayList uses for the first list in
         * unparcelProviderData.
         */
        public static final Creator<SwitchParcel> CREATOR = new Creator<SwitchParcel>() {
            @Override
            public SwitchParcel createFromParcel(Parcel in) {
                return new SwitchParcel(in);
            }

            @Override
            public SwitchParcel[] newArray(int size) {
                return new SwitchParcel[size];
            }
        };
    }


    /**
     * Carries a WeMoBridge as the five scalar fields followed by a typed list of its devices. The
     * device list must stay last on both sides.
     */
    public static class BridgeParcel implements Parcelable {
        public final WeMoBridge bridge;

        public BridgeParcel(final WeMoBridge bridge) {
            this.bridge = bridge;
        }

        protected BridgeParcel(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            final boolean connected = in.readBoolean();
            // The device list is read after the five scalars, matching writeToParcel, which writes
            // it last.
            List<BridgeDeviceParcel> bridgeDeviceParcels = in.createTypedArrayList(BridgeDeviceParcel.CREATOR);
            // Device snapshots are copied into a plain list that getDevices returns, the same
            // instance on every call.
            final List<WeMoDevice> devices = new ArrayList<>();
            for (BridgeDeviceParcel bridgeDeviceParcel : bridgeDeviceParcels) {
                devices.add(bridgeDeviceParcel.device);
            }
            bridge = new WeMoBridge() {

                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getIp() {
                    return ip;
                }

                @Override
                public int getPort() {
                    return port;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }

                @Override
                public List<WeMoDevice> getDevices() {
                    return devices;
                }
            };
        }

        @Override
        public void writeToParcel(Parcel dest) {
            dest.writeString(this.bridge.getId());
            dest.writeString(this.bridge.getName());
            dest.writeString(this.bridge.getIp());
            dest.writeInt(this.bridge.getPort());
            dest.writeBoolean(this.bridge.isConnected());
            // Each device is wrapped so its id and name are written when writeTypedList runs. A
            // null device list throws NullPointerException in this loop.
            List<BridgeDeviceParcel> devices = new ArrayList<>();
            for (WeMoDevice device : this.bridge.getDevices()) {
                devices.add(new BridgeDeviceParcel(device));
            }
            dest.writeTypedList(devices);
        }

        /**
         * This Creator is the one createTypedArrayList uses for the third list in
         * unparcelProviderData.
         */
        public static final Creator<BridgeParcel> CREATOR = new Creator<BridgeParcel>() {
            @Override
            public BridgeParcel createFromParcel(Parcel in) {
                return new BridgeParcel(in);
            }

            @Override
            public BridgeParcel[] newArray(int size) {
                return new BridgeParcel[size];
            }
        };
    }

    /**
     * Carries a WeMoDevice as two strings, id then name. Nothing else on the device is sent, so
     * the rebuilt device exposes only these two values.
     */
    public static class BridgeDeviceParcel implements Parcelable {
        public final WeMoDevice device;

        public BridgeDeviceParcel(final WeMoDevice device) {
            this.device = device;
        }

        protected BridgeDeviceParcel(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            // The rebuilt device is a snapshot of the two values read above.
            device = new WeMoDevice() {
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

        @Override
        public void writeToParcel(Parcel dest) {
            // Written in the same order the reading constructor reads: id first, then name.
            dest.writeString(this.device.getId());
            dest.writeString(this.device.getName());
        }

        /**
         * This Creator is the one BridgeParcel's reading constructor passes to
         * createTypedArrayList for each bridge's devices.
         */
        public static final Creator<BridgeDeviceParcel> CREATOR = new Creator<BridgeDeviceParcel>() {
            @Override
            public BridgeDeviceParcel createFromParcel(Parcel in) {
                return new BridgeDeviceParcel(in);
            }

            @Override
            public BridgeDeviceParcel[] newArray(int size) {
                return new BridgeDeviceParcel[size];
            }
        };
    }
}
