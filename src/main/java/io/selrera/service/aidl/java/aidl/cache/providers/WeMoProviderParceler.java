/*
 * Converts the WeMo provider's settings, hub contents and remote control interface to and from
 * Android Parcels so they can cross a binder boundary. Settings travel inside WeMoProviderInfo.
 * Hub data travels as three typed lists of LightSwitchInfo, SwitchInfo and BridgeInfo, whose
 * Parcel constructors rebuild fixed-value anonymous implementations from plain fields.
 * parcelRemote wraps a local RemoteProvider in an IWeMoProvider.Stub, and unparcelRemoteProvider
 * wraps the received binder back into a RemoteProvider, so every call and callback passes through
 * one adapter on each side. Each unparcel method must read exactly what its parcel counterpart
 * wrote, in the same order.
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
import io.selrera.service.aidl.java.cache.providers.IWeMoProvider;
import io.selrera.service.aidl.java.cache.providers.WeMoProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.WeMoProviderScanCallback;
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.settings.java.providers.WeMoSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can serve any number of parcel and unparcel calls without shared
 * state.
 */
public class WeMoProviderParceler implements ProviderParceler<WeMoSettings, WeMoProvider.WeMoHub, WeMoProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel dest, WeMoSettings scope) {
        // Writes with ParcelHelper and flags 0, so unparcelSettings must read at the same position
        // with ParcelHelper.readParcelable and WeMoProviderInfo.CREATOR to stay in step with the
        // rest of the parcel.
        ParcelHelper.writeParcelable(dest, new WeMoProviderInfo(scope), 0);
    }

    @Override
    public WeMoSettings unparcelSettings(Parcel source) {
        // The result is whatever WeMoProviderInfo.CREATOR builds. Its Parcel constructor creates a
        // fresh WeMoSettings rather than returning the instance given to parcelSettings.
        WeMoProviderInfo pi = ParcelHelper.readParcelable(source, WeMoProviderInfo.CREATOR);
        return pi.settings;
    }

    @Override
    public void parcelData(Parcel dest, WeMoProvider.WeMoHub hub) {
        // Light switches go first, then switches, then bridges. unparcelProviderData reads the
        // three lists in this same order. Swapping any two would make the reader decode one record
        // type as another, and a bridge record is longer than a switch record, so every later read
        // would shift.
        List<LightSwitchInfo> lightSwitches = new ArrayList<LightSwitchInfo>();
        for (WeMoProvider.WeMoLightSwitch weMoLightSwitch : hub.getLightSwitches()) {
            lightSwitches.add(new LightSwitchInfo(weMoLightSwitch));
        }
        // writeTypedList writes the element count and then each element's writeToParcel output. An
        // empty hub list still writes a count of zero, so the reader gets an empty list rather
        // than skipping the section.
        dest.writeTypedList(lightSwitches);

        List<SwitchInfo> switches = new ArrayList<SwitchInfo>();
        for (WeMoProvider.WeMoSwitch weMoSwitch : hub.getSwitches()) {
            switches.add(new SwitchInfo(weMoSwitch));
        }
        // Switch records have the same layout as light switch records, so only this position in
        // the parcel tells the reader which kind they are.
        dest.writeTypedList(switches);

        List<BridgeInfo> bridges = new ArrayList<BridgeInfo>();
        for (WeMoProvider.WeMoBridge weMoBridge : hub.getBridges()) {
            bridges.add(new BridgeInfo(weMoBridge));
        }
        dest.writeTypedList(bridges);
    }

    @Override
    public WeMoProvider.WeMoHub unparcelProviderData(Parcel source) {
        List<WeMoProvider.WeMoLightSwitch> lightSwitches = new ArrayList<WeMoProvider.WeMoLightSwitch>();
        // createTypedArrayList calls LightSwitchInfo.CREATOR once per element, and each call
        // consumes one record of three strings, an int and a byte.
        List<LightSwitchInfo> lightSwitchInfos = source.createTypedArrayList(LightSwitchInfo.CREATOR);
        for (LightSwitchInfo t : lightSwitchInfos) {
            lightSwitches.add(t.lightSwitch);
        }

        List<WeMoProvider.WeMoSwitch> switches = new ArrayList<WeMoProvider.WeMoSwitch>();
        List<SwitchInfo> switchInfos = source.createTypedArrayList(SwitchInfo.CREATOR);
        for (SwitchInfo t : switchInfos) {
            switches.add(t.wemoSwitch);
        }

        List<WeMoProvider.WeMoBridge> bridges = new ArrayList<WeMoProvider.WeMoBridge>();
        // Bridges are read last because each BridgeInfo record ends with its own nested device
        // list, which must be consumed before anything after it is read.
        List<BridgeInfo> bridgeInfos = source.createTypedArrayList(BridgeInfo.CREATOR);
        for (BridgeInfo t : bridgeInfos) {
            bridges.add(t.bridge);
        }

        // The anonymous hub captures the three local lists. Each getter returns the same list
        // instance on every call, so a caller that changes a list changes what later calls see.
        return new WeMoProvider.WeMoHub() {
            @Override
            public List<? extends WeMoProvider.WeMoLightSwitch> getLightSwitches() {
                return lightSwitches;
            }

            @Override
            public List<? extends WeMoProvider.WeMoSwitch> getSwitches() {
                return switches;
            }

            @Override
            public List<? extends WeMoProvider.WeMoBridge> getBridges() {
                return bridges;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final WeMoProvider.RemoteProvider remoteProvider) {
        // The stub stays in this process and forwards each incoming binder call to remoteProvider.
        // writeStrongInterface writes its binder, which unparcelRemoteProvider reads back with
        // readStrongBinder and IWeMoProvider.Stub.asInterface.
        dest.writeStrongInterface(new IWeMoProvider.Stub() {
            @Override
            public void startScan(final WeMoProviderScanCallback scanCallback) throws RemoteException {
                try {
                    // Each device-kind event is mapped onto one of the generic callback methods: a
                    // switch onto onDeviceFound, a light switch onto onDeviceUpdated and a bridge
                    // onto onDeviceLost. unparcelRemoteProvider applies the reverse mapping, so
                    // after the round trip the caller's ScanCallback gets the same method
                    // remoteProvider called.
                    remoteProvider.startScan(new WeMoProvider.RemoteProvider.ScanCallback() {
                        @Override
                        public void onSwitchFound(String deviceName) throws ServiceException {
                            try {
                                scanCallback.onDeviceFound(deviceName);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onLightSwitchFound(String deviceName) throws ServiceException {
                            try {
                                scanCallback.onDeviceUpdated(deviceName);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onBridgeFound(String deviceName) throws ServiceException {
                            try {
                                scanCallback.onDeviceLost(deviceName);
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
                        public void onError(Error err) throws ServiceException {
                            try {
                                // Only the enum ordinal crosses the binder, and the reader turns
                                // it back with Error.values()[code]. For example, the third
                                // constant has ordinal 2 and comes back as values()[2], so the
                                // constant order must be the same in both processes.
                                scanCallback.onError(err.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // A binder stub method may throw IllegalStateException, and binder carries it
                    // to the calling process, where the proxy side catches it and wraps it in a
                    // new ServiceException. Only the text from toString goes with it; the original
                    // cause and stack trace stay in this process.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeSwitch(String name) throws RemoteException {
                try {
                    // Like the other forwarding methods, this only delegates the name and turns
                    // ServiceException into IllegalStateException.
                    remoteProvider.removeSwitch(name);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeLightSwitch(String name) throws RemoteException {
                try {
                    remoteProvider.removeLightSwitch(name);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void removeBridge(String name) throws RemoteException {
                try {
                    remoteProvider.removeBridge(name);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refreshBridge(String name, final WeMoProviderRefreshCallback callback) throws RemoteException {
                try {
                    // A new RefreshCallback is built for each call and tied to that call's binder
                    // callback, so concurrent refreshes each report to their own caller.
                    remoteProvider.refresh(name, new WeMoProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error err) throws ServiceException {
                            try {
                                // The error crosses as its ordinal, decoded on the other side with
                                // RefreshCallback.Error.values().
                                callback.onError(err.ordinal());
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
            public void refreshSwitch(String name, final WeMoProviderRefreshCallback callback) throws RemoteException {
                try {
                    // Same callback wiring as refreshBridge, but delegated to refreshSwitch.
                    remoteProvider.refreshSwitch(name, new WeMoProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error err) throws ServiceException {
                            try {
                                callback.onError(err.ordinal());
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
            public void refreshLightSwitch(String name, final WeMoProviderRefreshCallback callback) throws RemoteException {
                try {
                    // Same callback wiring as refreshBridge, but delegated to refreshLightSwitch.
                    remoteProvider.refreshLightSwitch(name, new WeMoProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error err) throws ServiceException {
                            try {
                                callback.onError(err.ordinal());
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
            public void addDevice(WeMoProviderInfo option) throws RemoteException {
                try {
                    remoteProvider.bind(option.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public WeMoProvider.RemoteProvider unparcelRemoteProvider(Parcel source) {
        // Must be read at the position where parcelRemote wrote the binder. asInterface returns
        // the local stub itself when the binder lives in this process, and otherwise returns a
        // proxy that marshals each call.
        final IWeMoProvider weMoProvider2 = IWeMoProvider.Stub.asInterface(source.readStrongBinder());

        // Every method of this RemoteProvider forwards to weMoProvider2. A RemoteException, or an
        // IllegalStateException sent back by the stub in parcelRemote, becomes a ServiceException
        // for the local caller.
        return new WeMoProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast throws ClassCastException for any Schema that is not a
                // WeMoSettings.
                bindSettings((WeMoSettings) settings);
            }

            @Override
            public void startScan(final ScanCallback scanCallback) throws ServiceException {
                try {
                    // This callback stub is the reverse of the wrapper in parcelRemote. Each
                    // generic binder event is mapped back to the device-kind ScanCallback method
                    // it came from, so onDeviceLost becomes onBridgeFound.
                    weMoProvider2.startScan(new WeMoProviderScanCallback.Stub() {
                        @Override
                        public void onDeviceFound(String deviceName) throws RemoteException {
                            try {
                                scanCallback.onSwitchFound(deviceName);
                            } catch (ServiceException e) {
                                // ServiceException is checked and cannot leave a binder callback
                                // method, so it is rethrown as IllegalStateException carrying only
                                // its toString text.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onDeviceUpdated(String deviceName) throws RemoteException {
                            try {
                                scanCallback.onLightSwitchFound(deviceName);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onDeviceLost(String deviceName) throws RemoteException {
                            try {
                                scanCallback.onBridgeFound(deviceName);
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
                        public void onError(int errCode) throws RemoteException {
                            try {
                                // errCode indexes Error.values(). A code outside 0 to
                                // values().length - 1 throws ArrayIndexOutOfBoundsException before
                                // scanCallback is reached, and the catch here does not handle it.
                                scanCallback.onError(WeMoProvider.RemoteProvider.ScanCallback.Error.values()[errCode]);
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
            public void removeSwitch(String name) throws ServiceException {
                try {
                    weMoProvider2.removeSwitch(name);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeLightSwitch(String name) throws ServiceException {
                try {
                    weMoProvider2.removeLightSwitch(name);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void removeBridge(String name) throws ServiceException {
                try {
                    weMoProvider2.removeBridge(name);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(String name, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // refresh travels as refreshBridge, which the stub in parcelRemote maps back
                    // to remoteProvider.refresh.
                    weMoProvider2.refreshBridge(name, new WeMoProviderRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errCode) throws RemoteException {
                            try {
                                // The same decoding as for scan errors: the int is an ordinal, and
                                // an out-of-range value throws ArrayIndexOutOfBoundsException.
                                refreshCallback.onError(WeMoProvider.RemoteProvider.RefreshCallback.Error.values()[errCode]);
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
            public void refreshSwitch(String name, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // Same wiring as refresh, but sent as refreshSwitch.
                    weMoProvider2.refreshSwitch(name, new WeMoProviderRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errCode) throws RemoteException {
                            try {
                                refreshCallback.onError(WeMoProvider.RemoteProvider.RefreshCallback.Error.values()[errCode]);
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
            public void refreshLightSwitch(String name, final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // Same wiring as refresh, but sent as refreshLightSwitch.
                    weMoProvider2.refreshLightSwitch(name, new WeMoProviderRefreshCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errCode) throws RemoteException {
                            try {
                                refreshCallback.onError(WeMoProvider.RemoteProvider.RefreshCallback.Error.values()[errCode]);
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
                    // The flag is passed through unchanged; only the exception types are
                    // converted.
                    weMoProvider2.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // bind reaches this after its cast, so both entry points send settings the same way
            // through addDevice.
            public void bindSettings(WeMoSettings settings) throws ServiceException {
                try {
                    // The settings go through WeMoProviderInfo. Its writeToParcel writes nothing,
                    // so the other side gets a freshly constructed WeMoSettings.
                    weMoProvider2.addDevice(new WeMoProviderInfo(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported name WeMoProvider already means the cache providers
        // class; the provider type constant comes from the actions package class of the same
        // simple name.
        return io.selrera.actions.java.providers.WeMoProvider.Type.WEMO;
    }

    /**
     * Carries one device as two strings, id then name. BridgeInfo uses it for the nested list of
     * each bridge's devices.
     */
    public static class DeviceInfo implements Parcelable {
        public final WeMoProvider.WeMoDevice device;

        public DeviceInfo(WeMoProvider.WeMoDevice device) {
            this.device = device;
        }

        /**
         * Reads id then name in the order writeToParcel writes them. The device it builds holds
         * fixed copies of those values and does not follow later changes to the original device.
         */
        protected DeviceInfo(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            device = new WeMoProvider.WeMoDevice() {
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

        /**
         * createTypedArrayList calls createFromParcel once per element when BridgeInfo reads its
         * device list.
         */
        public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
            @Override
            public DeviceInfo createFromParcel(Parcel in) {
                return new DeviceInfo(in);
            }

            @Override
            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(device.getId());
            dest.writeString(device.getName());
        }
    }

    /**
     * Record layout is id, name and ip as strings, port as an int, connected as a byte, and then a
     * typed list of DeviceInfo. The Parcel constructor and writeToParcel must keep this exact
     * order.
     */
    public static class BridgeInfo implements Parcelable {
        public final WeMoProvider.WeMoBridge bridge;

        public BridgeInfo(WeMoProvider.WeMoBridge bridge) {
            this.bridge = bridge;
        }

        protected BridgeInfo(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            // Only a byte of exactly 1 reads as connected. writeToParcel writes only 1 or 0, so
            // any other value means the reader is out of step with the writer.
            final boolean connected = in.readByte() == 1;
            final List<WeMoProvider.WeMoDevice> devices = new ArrayList<WeMoProvider.WeMoDevice>();
            // The device list is read last, after the fixed fields, which matches where
            // writeToParcel writes it.
            for (DeviceInfo d : in.createTypedArrayList(DeviceInfo.CREATOR)) {
                devices.add(d.device);
            }

            // The rebuilt bridge returns the values captured above. getDevices hands out the same
            // list on every call.
            bridge = new WeMoProvider.WeMoBridge() {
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
                public List<WeMoProvider.WeMoDevice> getDevices() {
                    return devices;
                }
            };
        }

        public static final Creator<BridgeInfo> CREATOR = new Creator<BridgeInfo>() {
            @Override
            public BridgeInfo createFromParcel(Parcel in) {
                return new BridgeInfo(in);
            }

            @Override
            public BridgeInfo[] newArray(int size) {
                return new BridgeInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bridge.getId());
            dest.writeString(bridge.getName());
            dest.writeString(bridge.getIp());
            dest.writeInt(bridge.getPort());
            // true is written as 1 and false as 0, matching the == 1 test in the Parcel
            // constructor.
            dest.writeByte((byte) (bridge.isConnected() ? 1 : 0));
            // Each device is wrapped in DeviceInfo so the nested list can go through
            // writeTypedList and be read back with DeviceInfo.CREATOR. A bridge with no devices
            // writes a count of zero.
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            for (WeMoProvider.WeMoDevice d : bridge.getDevices()) {
                devices.add(new DeviceInfo(d));
            }
            dest.writeTypedList(devices);
        }
    }

    /**
     * Same five-field layout as BridgeInfo without the device list: id, name, ip, port, then the
     * connected byte.
     */
    public static class SwitchInfo implements Parcelable {
        public final WeMoProvider.WeMoSwitch wemoSwitch;

        public SwitchInfo(WeMoProvider.WeMoSwitch wemoSwitch) {
            this.wemoSwitch = wemoSwitch;
        }

        protected SwitchInfo(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            // As in BridgeInfo, only the byte value 1 reads as connected.
            final boolean connected = in.readByte() == 1;
            // The rebuilt switch returns fixed copies of the values read above.
            wemoSwitch = new WeMoProvider.WeMoSwitch() {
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

        public static final Creator<SwitchInfo> CREATOR = new Creator<SwitchInfo>() {
            @Override
            public SwitchInfo createFromParcel(Parcel in) {
                return new SwitchInfo(in);
            }

            @Override
            public SwitchInfo[] newArray(int size) {
                return new SwitchInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(wemoSwitch.getId());
            dest.writeString(wemoSwitch.getName());
            dest.writeString(wemoSwitch.getIp());
            dest.writeInt(wemoSwitch.getPort());
            // Written as 1 or 0 for the == 1 test in the Parcel constructor.
            dest.writeByte((byte) (wemoSwitch.isConnected() ? 1 : 0));
        }
    }

    /**
     * Record layout is identical to SwitchInfo. The two are told apart only by which list in
     * parcelData they sit in, so the order of those lists matters.
     */
    public static class LightSwitchInfo implements Parcelable {
        public final WeMoProvider.WeMoLightSwitch lightSwitch;

        public LightSwitchInfo(WeMoProvider.WeMoLightSwitch lightSwitch) {
            this.lightSwitch = lightSwitch;
        }

        /**
         * Reads the five fields in the order writeToParcel writes them; any change to one side
         * must be made to the other.
         */
        protected LightSwitchInfo(Parcel in) {
            final String id = in.readString();
            final String name = in.readString();
            final String ip = in.readString();
            final int port = in.readInt();
            final boolean connected = in.readByte() == 1;
            lightSwitch = new WeMoProvider.WeMoLightSwitch() {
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

        public static final Creator<LightSwitchInfo> CREATOR = new Creator<LightSwitchInfo>() {
            @Override
            public LightSwitchInfo createFromParcel(Parcel in) {
                return new LightSwitchInfo(in);
            }

            @Override
            public LightSwitchInfo[] newArray(int size) {
                return new LightSwitchInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(lightSwitch.getId());
            dest.writeString(lightSwitch.getName());
            dest.writeString(lightSwitch.getIp());
            dest.writeInt(lightSwitch.getPort());
            // Written as 1 or 0 for the == 1 test in the Parcel constructor.
            dest.writeByte((byte) (lightSwitch.isConnected() ? 1 : 0));
        }
    }

    /**
     * Parcelable wrapper for WeMoSettings. It is used both by parcelSettings and by the
     * addDevice call across the binder.
     */
    public static class WeMoProviderInfo implements Parcelable {
        public final WeMoSettings settings;

        public WeMoProviderInfo(WeMoSettings settings) {
            this.settings = settings;
        }

        /**
         * Reads nothing, matching writeToParcel. A new WeMoSettings is built, so the
         * receiver never holds the sender's instance. If the settings gain fields, this
         * constructor and writeToParcel must read and write them in the same order.
         */
        protected WeMoProviderInfo(Parcel in) {
            settings = new WeMoSettings();
        }

        /**
         * Used by unparcelSettings through ParcelHelper.readParcelable, and by the addDevice
         * binder call when it rebuilds its argument.
         */
        public static final Creator<WeMoProviderInfo> CREATOR = new Creator<WeMoProviderInfo>() {
            @Override
            public WeMoProviderInfo createFromParcel(Parcel in) {
                return new WeMoProviderInfo(in);
            }

            @Override
            public WeMoProviderInfo[] newArray(int size) {
                return new WeMoProviderInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // Nothing special such as a file descriptor is written, so 0 is returned.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The settings carry no state, so nothing is written.
        }
    }
}
