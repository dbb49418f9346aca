/*
 * Carries a LIFX provider's settings, account data and remote control object across an Android
 * Parcel, with each writer paired to one reader. Settings travel in LifxSettingsParcel, which
 * writes nothing and reads back a fresh settings object. Account data is four strings followed by
 * typed lists of LifxBulbParcel and LifxGroupParcel, and it is read back into anonymous read-only
 * snapshots. parcelRemote wraps a local RemoteProvider in a binder stub, and
 * unparcelRemoteProvider wraps the received binder in a RemoteProvider proxy, so calls made on the
 * receiving side run on the sending side's object. Across that boundary a ServiceException is
 * carried as an IllegalStateException and turned back into a ServiceException, and refresh
 * callbacks travel the reverse way with the same translation.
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
import io.selrera.service.aidl.java.cache.providers.LifxProviderRefreshCallback;
import io.selrera.service.aidl.java.cache.providers.ILifxProvider;
import io.selrera.service.java.cache.providers.LifxProvider;
import io.selrera.settings.java.providers.LifxProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The methods work in pairs: parcelSettings with unparcelSettings, parcelData with
 * unparcelProviderData, and parcelRemote with unparcelRemoteProvider. The reader must call the
 * matching method at the same position in the Parcel, because the values carry no tags and are
 * read by position only.
 */
public class LifxProviderParceler implements ProviderParceler<LifxProviderSettings, LifxProvider.LifxAccount, LifxProvider.RemoteProvider> {

    /**
     * Wraps settings so they can go through the Parcelable API. No fields are written, so the
     * receiver gets a new LifxProviderSettings and never the sender's instance. Any state added to
     * the settings would be lost unless it is written here and read back in the Parcel
     * constructor.
     */
    public static class LifxSettingsParcel implements Parcelable {
        public final LifxProviderSettings settings;

        public LifxSettingsParcel(LifxProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            // A value of 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Writes no bytes. The Parcel constructor reads none, so the stream position after this
         * object stays aligned for whatever follows.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        // The settings carry no state, so reading just creates a fresh instance.
        protected LifxSettingsParcel(Parcel in) {
            this.settings = new LifxProviderSettings();
        }

        /**
         * Android's Parcelable machinery requires this field name, and unparcelSettings passes
         * this CREATOR directly to ParcelHelper.readParcelable.
         */
        public static final Creator<LifxSettingsParcel> CREATOR = new Creator<LifxSettingsParcel>() {
            @Override
            public LifxSettingsParcel createFromParcel(Parcel source) {
                return new LifxSettingsParcel(source);
            }

            @Override
            public LifxSettingsParcel[] newArray(int size) {
                return new LifxSettingsParcel[size];
            }
        };
    }

    /**
     * Wraps one light so it can go into a typed list. Reading builds an anonymous LifxLight that
     * holds the values it read, so the receiver gets a fixed snapshot and not a live object.
     */
    public static class LifxBulbParcel implements Parcelable {
        public final LifxProvider.LifxLight bulb;

        public LifxBulbParcel(LifxProvider.LifxLight bulb) {
            this.bulb = bulb;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is id, uuid, label, on, dimmable, colorable, brightness, hue, kelvin,
            // saturation, connected, product name, group name, location name, product type. Kelvin is the
            // only int among the numbers; the others are floats.
            dest.writeString(bulb.getId());
            dest.writeString(bulb.getUuid());
            dest.writeString(bulb.getLabel());
            // Each boolean takes one byte, 1 for true and 0 for false. The reader treats only the
            // value 1 as true.
            dest.writeByte((byte) (bulb.isOn() ? 1 : 0));
            dest.writeByte((byte) (bulb.isDimmable() ? 1 : 0));
            dest.writeByte((byte) (bulb.isColorable() ? 1 : 0));
            dest.writeFloat(bulb.getBrightness());
            dest.writeFloat(bulb.getHue());
            dest.writeInt(bulb.getKelvin());
            dest.writeFloat(bulb.getSaturation());
            dest.writeByte((byte) (bulb.isConnected() ? 1 : 0));
            dest.writeString(bulb.getProductName());
            dest.writeString(bulb.getGroupName());
            dest.writeString(bulb.getLocationName());
            dest.writeString(bulb.getProductType());
        }

        /**
         * Reads the values by position in exactly the writer's order. Each local takes whatever
         * sits in its slot, whatever the local is named.
         */
        protected LifxBulbParcel(Parcel in) {
            String id = in.readString();
            String uuid = in.readString();
            String label = in.readString();
            // The comparison is with 1, so a byte of any other value reads as false.
            final boolean powered = in.readByte() == 1;
            final boolean dimmable = in.readByte() == 1;
            final boolean color = in.readByte() == 1;
            final float brightness = in.readFloat();
            final float hue = in.readFloat();
            // Kelvin is read as an int between the hue and saturation floats. Reading it as any
            // other type would shift every later field.
            final int kelvin = in.readInt();
            final float saturation = in.readFloat();
            final boolean connected = in.readByte() == 1;
            String productName = in.readString();
            String groupName = in.readString();
            String firmwareVersion = in.readString();
            String hardwareVersion = in.readString();
            // The anonymous LifxLight captures the effectively final locals, so its values cannot
            // change after it is built.
            bulb = new LifxProvider.LifxLight() {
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

                // Returns the fourteenth value, held in firmwareVersion, which the writer took
                // from getLocationName. The location name therefore survives the round trip.
                // getProductType works the same way with the fifteenth value.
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

        public static final Creator<LifxBulbParcel> CREATOR = new Creator<LifxBulbParcel>() {
            @Override
            public LifxBulbParcel createFromParcel(Parcel source) {
                return new LifxBulbParcel(source);
            }

            @Override
            public LifxBulbParcel[] newArray(int size) {
                return new LifxBulbParcel[size];
            }
        };
    }

    /**
     * A group is sent as two strings, uuid then name, and read back in that order into a read-only
     * LifxGroup.
     */
    public static class LifxGroupParcel implements Parcelable {
        public final LifxProvider.LifxGroup group;

        public LifxGroupParcel(LifxProvider.LifxGroup group) {
            this.group = group;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group.getUuid());
            dest.writeString(group.getName());
        }

        protected LifxGroupParcel(Parcel in) {
            String uuid = in.readString();
            String name = in.readString();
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

        public static final Creator<LifxGroupParcel> CREATOR = new Creator<LifxGroupParcel>() {
            @Override
            public LifxGroupParcel createFromParcel(Parcel source) {
                return new LifxGroupParcel(source);
            }

            @Override
            public LifxGroupParcel[] newArray(int size) {
                return new LifxGroupParcel[size];
            }
        };
    }

    /**
     * The settings pass through ParcelHelper with flags 0. Only unparcelSettings, using the same
     * CREATOR, can read them back.
     */
    @Override
    public void parcelSettings(Parcel dest, LifxProviderSettings settings) {
        ParcelHelper.writeParcelable(dest, new LifxProviderParceler.LifxSettingsParcel(settings), 0);
    }

    @Override
    public LifxProviderSettings unparcelSettings(Parcel source) {
        // Returns the wrapper's settings, which is the fresh object built by LifxSettingsParcel's
        // Parcel constructor and not the instance given to parcelSettings.
        return ParcelHelper.readParcelable(source, LifxProviderParceler.LifxSettingsParcel.CREATOR).settings;
    }

    /**
     * Layout is client id, client secret, access token, refresh token, then the typed list of lights,
     * then the typed list of groups. unparcelProviderData reads in the same order.
     */
    @Override
    public void parcelData(Parcel dest, LifxProvider.LifxAccount data) {
        dest.writeString(data.getClientId());
        dest.writeString(data.getClientSecret());
        dest.writeString(data.getAccessToken());
        dest.writeString(data.getRefreshToken());
        // Each light is wrapped so writeTypedList can call its writeToParcel. writeTypedList
        // records the count first, so an account with no lights writes a zero-length list and
        // reads back as an empty list. A new list is always passed here, so the reader never gets
        // a null list.
        List<LifxProviderParceler.LifxBulbParcel> bulbParcels = new ArrayList<>();
        for (LifxProvider.LifxLight light : data.getLights()) {
            bulbParcels.add(new LifxProviderParceler.LifxBulbParcel(light));
        }
        dest.writeTypedList(bulbParcels);
        List<LifxProviderParceler.LifxGroupParcel> groupParcels = new ArrayList<>();
        for (LifxProvider.LifxGroup group : data.getGroups()) {
            groupParcels.add(new LifxProviderParceler.LifxGroupParcel(group));
        }
        dest.writeTypedList(groupParcels);
    }

    @Override
    public LifxProvider.LifxAccount unparcelProviderData(Parcel source) {
        // The first two strings are the values the writer took from getClientId and
        // getClientSecret. The returned object hands them back from those same getters.
        final String accountId = source.readString();
        final String accountEmail = source.readString();
        final String accessToken = source.readString();
        final String refreshToken = source.readString();
        List<LifxProvider.LifxLight> lights = new ArrayList<>();
        // createTypedArrayList builds each element with the CREATOR. The wrappers are then
        // unwrapped into new lists of the plain LifxLight and LifxGroup types.
        for (LifxProviderParceler.LifxBulbParcel parcel : source.createTypedArrayList(LifxProviderParceler.LifxBulbParcel.CREATOR)) {
            lights.add(parcel.bulb);
        }
        List<LifxProvider.LifxGroup> groups = new ArrayList<>();
        for (LifxProviderParceler.LifxGroupParcel parcel : source.createTypedArrayList(LifxProviderParceler.LifxGroupParcel.CREATOR)) {
            groups.add(parcel.group);
        }
        // The returned account is a snapshot whose getters return the same captured values and
        // list instances on every call.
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
                return lights;
            }

            @Override
            public List<? extends LifxProvider.LifxGroup> getGroups() {
                return groups;
            }
        };
    }

    /**
     * Writes a binder for a stub whose methods forward to remote in the sending process. Each
     * ServiceException becomes an IllegalStateException holding only e.toString().
     * IllegalStateException is one of the runtime exceptions a Parcel can carry back to a binder
     * caller, so the caller gets that message but not the original exception object or its cause.
     */
    @Override
    public void parcelRemote(Parcel dest, final LifxProvider.RemoteProvider remote) {
        dest.writeStrongInterface(new ILifxProvider.LifxProviderStub() {
            @Override
            public void authorize(String accountId, String accountEmail, String accessToken, String refreshToken) throws RemoteException {
                try {
                    remote.authorize(accountId, accountEmail, accessToken, refreshToken);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void refresh(final LifxProviderRefreshCallback callback) throws RemoteException {
                try {
                    // The incoming callback is a binder proxy. A RemoteException from it, for
                    // example when the calling process has gone, or an IllegalStateException it
                    // returns, becomes a ServiceException for the local provider.
                    remote.refresh(new LifxProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error e) throws ServiceException {
                            try {
                                // Sends the enum's ordinal, because the callback takes an int. The
                                // receiver indexes Error.values() with it, so both sides need the
                                // same constant order. For example, the third constant is sent as
                                // 2 and read back as values()[2].
                                callback.onError(e.ordinal());
                            } catch (RemoteException | IllegalStateException e1) {
                                throw new ServiceException(e1);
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
                    remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remote.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            // The wrapper's settings are a freshly made object, built on this side by the Parcel
            // constructor, and that object is what gets bound to the local provider.
            @Override
            public void setProviderData(LifxProviderParceler.LifxSettingsParcel parcel) throws RemoteException {
                try {
                    remote.bind(parcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    /**
     * Returns a RemoteProvider whose calls go through the binder read here. A RemoteException or
     * IllegalStateException from the binder becomes a ServiceException, which reverses the
     * translation done in parcelRemote.
     */
    @Override
    public LifxProvider.RemoteProvider unparcelRemoteProvider(Parcel source) {
        final ILifxProvider stub = ILifxProvider.LifxProviderStub.asInterface(source.readStrongBinder());
        return new LifxProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                setProviderData((LifxProviderSettings) schema);
            }

            @Override
            public void authorize(String accountId, String accountEmail, String access_token, String refreshToken) throws ServiceException {
                try {
                    stub.authorize(accountId, accountEmail, access_token, refreshToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void refresh(final RefreshCallback refreshCallback) throws ServiceException {
                try {
                    // A new callback stub is sent with each refresh call, and its methods run when
                    // the other side reports a result. A ServiceException thrown by the local
                    // callback is turned into an IllegalStateException so it can travel back.
                    stub.refresh(new LifxProviderRefreshCallback.LifxProviderRefreshCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                refreshCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                // Maps the received ordinal back to an enum constant. An errorCode
                                // outside the range 0 to values().length - 1 throws
                                // ArrayIndexOutOfBoundsException at this line.
                                refreshCallback.onError(RefreshCallback.Error.values()[errorCode]);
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
                    stub.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    stub.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Has no @Override. bind routes through this method, which wraps the settings so the
            // stub can send them.
            public void setProviderData(LifxProviderSettings settings) throws ServiceException {
                try {
                    stub.setProviderData(new LifxProviderParceler.LifxSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };

    }

    /**
     * Returns the LIFX constant from the actions package's LifxProvider. That is a different class
     * from the imported service-side LifxProvider, so it is written with its full name.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        return io.selrera.actions.java.providers.LifxProvider.Type.LIFX;
    }

}
