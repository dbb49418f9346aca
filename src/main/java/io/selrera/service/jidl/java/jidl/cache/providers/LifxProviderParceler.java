/*
 * Moves a LIFX cloud account provider's settings, account data and control handle across a
 * Parcel-based RPC link. Account data is four strings followed by a list of lights and a list of
 * groups, each list built from Parcelable wrappers whose CREATORs rebuild fixed snapshots on the
 * receiving side. parcelRemote exports a LifxService stub that forwards authorize, refresh,
 * setDisabled, unauthorize and bind calls to a local RemoteProvider, and unparcelRemoteProvider
 * wraps the received binder in a RemoteProvider that sends those calls back over the link.
 * Callbacks cross in the opposite direction with error enums carried as ordinals, and exceptions
 * change type at each hop.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.LifxProvider;
import io.selrera.service.jidl.java.callbacks.LifxCallback;
import io.selrera.service.jidl.java.callbacks.LifxService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.LifxProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments bind the generic ProviderParceler methods to LifxProviderSettings,
 * LifxAccount and LifxProvider.RemoteProvider.
 */
public class LifxProviderParceler implements ProviderParceler<LifxProviderSettings, LifxProvider.LifxAccount, LifxProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel out, LifxProviderSettings data) {
        // SettingsParcel writes no fields, so the reader constructs a new LifxProviderSettings instead of
        // receiving this one.
        out.writeTypedObject(new SettingsParcel(data));
    }

    @Override
    public LifxProviderSettings unparcelSettings(Parcel in) {
        // Must read at the Parcel position where parcelSettings wrote the typed object;
        // SettingsParcel.CREATOR builds the result.
        SettingsParcel settingsParcel = in.readTypedObject(SettingsParcel.CREATOR);
        return settingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel out, LifxProvider.LifxAccount data) {
        // Wire order is client id, client secret, access token, refresh token, the light list, then the
        // group list. unparcelProviderData reads in exactly this order.
        out.writeString(data.getClientId());
        out.writeString(data.getClientSecret());
        out.writeString(data.getAccessToken());
        out.writeString(data.getRefreshToken());
        // Lights and groups are wrapped so writeTypedList can call each wrapper's writeToParcel;
        // each list keeps the order of its getter.
        List<DeviceParcel> devices = new ArrayList<>();
        for (LifxProvider.LifxLight device : data.getLights())
            devices.add(new DeviceParcel(device));
        out.writeTypedList(devices);
        List<GroupParcel> groups = new ArrayList<>();
        for (LifxProvider.LifxGroup group : data.getGroups())
            groups.add(new GroupParcel(group));
        out.writeTypedList(groups);
    }

    @Override
    public LifxProvider.LifxAccount unparcelProviderData(Parcel in) {
        // Values are matched by position, not name: the first string, from getClientId, lands in
        // accountId, and the second, written from getClientSecret, is read into accountEmail and
        // returned again by getClientSecret.
        final String accountId = in.readString();
        final String accountEmail = in.readString();
        final String accessToken = in.readString();
        final String refreshToken = in.readString();
        final List<LifxProvider.LifxLight> devices = new ArrayList<>();
        // The light list comes before the group list here as in parcelData; reading them in the
        // other order would hand light records to GroupParcel.CREATOR.
        List<DeviceParcel> devicesParcels = in.createTypedArrayList(DeviceParcel.CREATOR);
        for (DeviceParcel parcel : devicesParcels)
            devices.add(parcel.device);
        final List<LifxProvider.LifxGroup> groups = new ArrayList<>();
        // Each GroupParcel is rebuilt by GroupParcel.CREATOR from its two strings.
        List<GroupParcel> groupParcels = in.createTypedArrayList(GroupParcel.CREATOR);
        for (GroupParcel parcel : groupParcels)
            groups.add(parcel.group);
        // The account is a snapshot: string getters return the values read above, and the list
        // getters return the same ArrayLists on every call, so changes made through them are
        // visible to later callers.
        return new LifxProvider.LifxAccount() {
            @Override
            public String getClientId() {
                return accountId;
            }

            @Override
            public String getClientSecret() {
                return accountEmail;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                return refreshToken;
            }

            @Override
            public List<? extends LifxProvider.LifxLight> getLights() {
                return devices;
            }

            @Override
            public List<? extends LifxProvider.LifxGroup> getGroups() {
                return groups;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final LifxProvider.RemoteProvider remoteProvider) {
        // Receiving end of the handle: the peer calls these methods over the link and each
        // forwards to remoteProvider. Since these methods may throw only RemoteException, a
        // ServiceException from remoteProvider is rethrown as an unchecked RuntimeException.
        out.writeInterface(new LifxService.Stub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
                try {
                    // The four strings are passed through in the same order the proxy's authorize
                    // sent them.
                    remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setCallback(final LifxCallback lifxCallback) throws RemoteException {
                try {
                    // setCallback is the remote form of refresh: the peer's LifxCallback is
                    // adapted into a RefreshCallback, and a RemoteException while relaying a
                    // result reaches remoteProvider as a ServiceException.
                    remoteProvider.refresh(new LifxProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                lifxCallback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The enum goes out as its position and the proxy rebuilds it with
                                // RefreshCallback.Error.values()[error]; a constant at position 1
                                // is sent as 1 and read back as values()[1], which names the same
                                // constant only while both ends list the constants in the same
                                // order.
                                lifxCallback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            // The flag passes through unchanged; a ServiceException is rethrown unchecked like in
            // the other stub methods.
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

            // setProvider is the remote form of bind; the proxy's applySettings sends the
            // SettingsParcel that arrives here.
            @Override
            public void setProvider(SettingsParcel settingsParcel) throws RemoteException {
                try {
                    // settingsParcel.settings is the fresh LifxProviderSettings that SettingsParcel builds
                    // on read.
                    remoteProvider.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public LifxProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // Reads the binder parcelRemote wrote with writeInterface; asInterface yields a
        // LifxService whose calls run on that stub on the other side.
        final LifxService lifxService = LifxService.Stub.asInterface(in.readBinder());
        return new LifxProvider.RemoteProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // settings must be an LifxProviderSettings. Any other Schema fails this cast with
                // ClassCastException.
                applySettings((LifxProviderSettings)settings);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws ServiceException {
                try {
                    // Each proxy method makes one call on lifxService and turns a RemoteException
                    // into a ServiceException, so callers see one checked exception type.
                    lifxService.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(final RefreshCallback callback) throws ServiceException {
                try {
                    // The local LifxCallback stub is handed to the peer, which passes it on to its
                    // remoteProvider.refresh; results come back here and go to callback, with a
                    // ServiceException from callback rethrown unchecked.
                    lifxService.setCallback(new LifxCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // An int outside 0 to values().length - 1 throws
                                // ArrayIndexOutOfBoundsException here before callback runs.
                                callback.onError(RefreshCallback.Error.values()[error]);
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
                    lifxService.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    lifxService.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Within this class bind is the caller; the peer's setProvider receives the settings
            // that SettingsParcel rebuilds on read.
            public void applySettings(LifxProviderSettings settings) throws ServiceException {
                try {
                    lifxService.setProvider(new SettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The constant comes from the actions-side LifxProvider, not the service-side LifxProvider
        // imported above.
        return io.selrera.actions.java.providers.LifxProvider.Type.LIFX;
    }

    /**
     * Lets LifxProviderSettings travel as a Parcelable. Nothing is written, and reading builds a new
     * instance.
     */
    static public class SettingsParcel implements Parcelable {
        /**
         * The caller's instance on the sending side; on the receiving side, the default instance
         * the Parcel constructor creates.
         */
        public final LifxProviderSettings settings;

        public SettingsParcel(LifxProviderSettings settings) {
            this.settings = settings;
        }

        // The settings carry no parcelled fields; a fresh instance is created on read.
        protected SettingsParcel(Parcel in) {
            settings = new LifxProviderSettings();
        }

        /**
         * unparcelSettings passes this to readTypedObject to rebuild the wrapper.
         */
        public static final Creator<SettingsParcel> CREATOR = new Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel in) {
                return new SettingsParcel(in);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };

        /**
         * Writing nothing matches the Parcel constructor, which reads nothing; any field added
         * here must be read there at the same position.
         */
        @Override
        public void writeToParcel(Parcel out) {
        }
    }

    /**
     * Carries one LifxLight as fifteen values; the Parcel constructor and writeToParcel must list
     * them in the same order and with the same types.
     */
    static public class DeviceParcel implements Parcelable {
        public final LifxProvider.LifxLight device;

        public DeviceParcel(LifxProvider.LifxLight device) {
            this.device = device;
        }

        /**
         * Read order is three strings, three booleans, two floats, an int, a float, a boolean,
         * then four strings. Kelvin is the int between hue and saturation, so moving it would
         * shift every later value; the last two strings, written from getLocationName and
         * getProductType, are held in firmwareVersion and hardwareVersion and returned by those
         * same getters.
         */
        protected DeviceParcel(Parcel in) {
            final String id = in.readString();
            final String uuid = in.readString();
            final String label = in.readString();
            final boolean powered = in.readBoolean();
            final boolean dimmable = in.readBoolean();
            final boolean color = in.readBoolean();
            final float brightness = in.readFloat();
            final float hue = in.readFloat();
            final int kelvin = in.readInt();
            final float saturation = in.readFloat();
            final boolean connected = in.readBoolean();
            final String productName = in.readString();
            final String groupName = in.readString();
            final String firmwareVersion = in.readString();
            final String hardwareVersion = in.readString();
            // The rebuilt light is a fixed snapshot whose getters return the values read above.
            device = new LifxProvider.LifxLight() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getUuid() {
                    return uuid;
                }

                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public boolean isOn() {
                    return powered;
                }

                @Override
                public boolean isDimmable() {
                    return dimmable;
                }

                @Override
                public boolean isColorable() {
                    return color;
                }

                @Override
                public float getBrightness() {
                    return brightness;
                }

                @Override
                public float getHue() {
                    return hue;
                }

                @Override
                public int getKelvin() {
                    return kelvin;
                }

                @Override
                public float getSaturation() {
                    return saturation;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }

                @Override
                public String getProductName() {
                    return productName;
                }

                @Override
                public String getGroupName() {
                    return groupName;
                }

                @Override
                public String getLocationName() {
                    return firmwareVersion;
                }

                @Override
                public String getProductType() {
                    return hardwareVersion;
                }
            };
        }

        public static final Creator<DeviceParcel> CREATOR = new Creator<DeviceParcel>() {
            @Override
            public DeviceParcel createFromParcel(Parcel in) {
                return new DeviceParcel(in);
            }

            @Override
            public DeviceParcel[] newArray(int size) {
                return new DeviceParcel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out) {
            // Each getter is called once, in the order the Parcel constructor reads; a change here
            // needs the same change there.
            out.writeString(device.getId());
            out.writeString(device.getUuid());
            out.writeString(device.getLabel());
            out.writeBoolean(device.isOn());
            out.writeBoolean(device.isDimmable());
            out.writeBoolean(device.isColorable());
            out.writeFloat(device.getBrightness());
            out.writeFloat(device.getHue());
            out.writeInt(device.getKelvin());
            out.writeFloat(device.getSaturation());
            out.writeBoolean(device.isConnected());
            out.writeString(device.getProductName());
            out.writeString(device.getGroupName());
            out.writeString(device.getLocationName());
            out.writeString(device.getProductType());
        }
    }

    /**
     * Carries one LifxGroup as two strings, UUID then name.
     */
    static public class GroupParcel implements Parcelable {
        public final LifxProvider.LifxGroup group;

        public GroupParcel(LifxProvider.LifxGroup group) {
            this.group = group;
        }

        /**
         * Reads UUID before name as writeToParcel writes them; both are strings, so swapping
         * either side alone would exchange the values without an error.
         */
        protected GroupParcel(Parcel in) {
            final String uuid = in.readString();
            final String name = in.readString();
            group = new LifxProvider.LifxGroup() {
                @Override
                public String getUuid() {
                    return uuid;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }

        public static final Creator<GroupParcel> CREATOR = new Creator<GroupParcel>() {
            @Override
            public GroupParcel createFromParcel(Parcel in) {
                return new GroupParcel(in);
            }

            @Override
            public GroupParcel[] newArray(int size) {
                return new GroupParcel[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out) {
            out.writeString(group.getUuid());
            out.writeString(group.getName());
        }
    }
}
