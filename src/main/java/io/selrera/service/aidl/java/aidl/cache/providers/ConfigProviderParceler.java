/*
 * Moves a button-config provider across a Binder boundary: its settings, its list of button
 * configs, and a live handle to the provider. Paired writers and readers share the byte layout
 * kept in ConfigEntryParcel and ConfigSettingsParcel. parcelRemote wraps a local
 * ButtonConfigProvider in an AIDL stub. unparcelRemoteProvider wraps the received binder back into
 * a ButtonConfigProvider, so a call on that proxy ends up on the wrapped provider. Errors cross as
 * IllegalStateException inside stubs and come back as ServiceException in the proxy. Null configs
 * are carried by a leading flag byte.
 */
package io.selrera.service.aidl.java.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.buttons.ButtonParcel;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.java.cache.providers.IConfigProvider;
import io.selrera.service.aidl.java.cache.providers.ConfigProviderSyncCallback;
import io.selrera.service.java.cache.providers.ButtonProviders.ButtonConfig;
import io.selrera.service.java.cache.providers.ButtonProviders.ButtonConfigProvider;
import io.selrera.service.java.cache.providers.ButtonProviders.ButtonConfigProvider.ButtonConfigCallback;
import io.selrera.service.java.cache.providers.ButtonProviders.ButtonList;
import io.selrera.settings.java.providers.ConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class ConfigProviderParceler implements ProviderParceler<ConfigSettings, ButtonList, ButtonConfigProvider> {
    @Override
    public void parcelSettings(Parcel dest, ConfigSettings settings) {
        // Written through ParcelHelper, so unparcelSettings must read it back with the same helper
        // and the matching CREATOR.
        ParcelHelper.writeParcelable(dest, new ConfigSettingsParcel(settings), 0);
    }

    @Override
    public ConfigSettings unparcelSettings(Parcel in) {
        return ParcelHelper.readParcelable(in, ConfigSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, ButtonList entries) {
        // Entries keep their order, and a null entry is still written, using ConfigEntryParcel's
        // null flag.
        List<ConfigEntryParcel> entryParcels = new ArrayList<>();
        for (ButtonConfig entry : entries.getEntries()) {
            entryParcels.add(new ConfigEntryParcel(entry));
        }
        dest.writeTypedList(entryParcels);
    }

    @Override
    public ButtonList unparcelProviderData(Parcel in) {
        final List<ButtonConfig> entries = new ArrayList<>();
        // Each element goes through ConfigEntryParcel's CREATOR, so an entry written as null comes
        // back as null in the list.
        for (ConfigEntryParcel entryParcel : in.createTypedArrayList(ConfigEntryParcel.CREATOR)) {
            entries.add(entryParcel.getEntry());
        }

        // getEntries returns the same list each time, so changes to it are seen by later callers.
        return new ButtonList() {
            @Override
            public List<? extends ButtonConfig> getEntries() {
                return entries;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final ButtonConfigProvider remoteProvider) {
        // Service-side stub. The AIDL names differ from the provider's: sync maps to
        // loadConfig, and putConfigs to updateSettings. This mapping must stay
        // in step with unparcelRemoteProvider. A ServiceException is rethrown unchecked because
        // stub methods may only throw RemoteException.
        dest.writeStrongInterface(new IConfigProvider.Stub() {
            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void sync(final ConfigProviderSyncCallback callback) throws RemoteException {
                try {
                    remoteProvider.sync(new ButtonConfigCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
                            } catch (RemoteException | IllegalStateException ex) {
                                throw new ServiceException(ex);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public ConfigEntryParcel getConfig(String serial) throws RemoteException {
                try {
                    return new ConfigEntryParcel(remoteProvider.getConfig(serial));
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void putConfig(ConfigEntryParcel entry) throws RemoteException {
                try {
                    // loadConfig receives the entry rebuilt on this side, not the caller's object,
                    // and its button comes from the ButtonParcel read here.
                    remoteProvider.loadConfig(entry.getEntry());
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void deleteConfig(String serial) throws RemoteException {
                try {
                    remoteProvider.deleteConfig(serial);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void putConfigs(ConfigSettingsParcel settings) throws RemoteException {
                try {
                    // bind receives the instance ConfigSettingsParcel built on this side, never
                    // the caller's own settings object.
                    remoteProvider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public ButtonConfigProvider unparcelRemoteProvider(Parcel in) {
        // asInterface gives the local stub when the binder is in this process and a proxy
        // otherwise.
        final IConfigProvider provider = IConfigProvider.Stub.asInterface(in.readStrongBinder());
        return new ButtonConfigProvider() {
            @Override
            public ButtonConfig getConfig(String serial) throws ServiceException {
                // RemoteException is a transport failure, and IllegalStateException is the stub's
                // wrapping of a ServiceException on the far side. Both surface as
                // ServiceException. The returned entry can be null when the far side wrote the
                // null flag.
                try {
                    return provider.getConfig(serial).getEntry();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void loadConfig(ButtonConfig entry) throws ServiceException {
                try {
                    provider.putConfig(new ConfigEntryParcel(entry));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void deleteConfig(String serial) throws ServiceException {
                try {
                    provider.deleteConfig(serial);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema schema) throws ServiceException {
                // Any Schema that is not a ConfigSettings fails here with ClassCastException,
                // before any call crosses the binder.
                applySettings((ConfigSettings) schema);
            }

            public void applySettings(ConfigSettings settings) throws ServiceException {
                try {
                    // Sent through putConfigs, which the stub maps to bind on the far side.
                    provider.putConfigs(new ConfigSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void sync(final ButtonConfigCallback buttonConfigCallback) throws ServiceException {
                try {
                    // A new callback stub is created for each sync call, so each call's outcome
                    // reaches only its own ButtonConfigCallback. A ServiceException from that
                    // callback returns to the far side as IllegalStateException.
                    provider.sync(new ConfigProviderSyncCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                buttonConfigCallback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                buttonConfigCallback.onError();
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
                    provider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Identifies which provider kind this parceler serves.
        return ConfigProvider.Type.CONFIG;
    }

    /**
     * Carries one ButtonConfig, or null, across a parcel as flag byte, serial, name, then the
     * button as a nested ButtonParcel.
     */
    public static class ConfigEntryParcel implements Parcelable {
        private final ButtonConfig entry;

        public ConfigEntryParcel(ButtonConfig entry) {
            this.entry = entry;
        }

        protected ConfigEntryParcel(Parcel in) {
            // A leading byte of 1 marks a null entry.
            boolean isNull = in.readByte() == 1;
            if (isNull) {
                entry = null;
            } else {
                // Fields are read in writeToParcel's order. The nested ButtonParcel comes last and
                // must be read with the same ParcelHelper pairing that wrote it.
                final String serial = in.readString();
                final String name = in.readString();
                final ButtonParcel buttonParcel = ParcelHelper.readParcelable(in, ButtonParcel.CREATOR);
                // The rebuilt entry is a snapshot holding the values read, and it does not follow
                // later changes on the sender's side.
                entry = new ButtonConfig() {
                    @Override
                    public String getSerial() {
                        return serial;
                    }

                    @Override
                    public String getName() {
                        return name;
                    }

                    // This return type is the buttons-cache ButtonConfig, a different type from
                    // the provider ButtonConfig this anonymous class implements.
                    @Override
                    public io.selrera.service.cache.buttons.ButtonConfig getButton() {
                        return buttonParcel.buttonSet;
                    }
                };
            }
        }

        public ButtonConfig getEntry() {
            return entry;
        }

        /**
         * Used by createTypedArrayList in unparcelProviderData to rebuild each list element.
         */
        public static final Creator<ConfigEntryParcel> CREATOR = new Creator<ConfigEntryParcel>() {
            @Override
            public ConfigEntryParcel createFromParcel(Parcel in) {
                return new ConfigEntryParcel(in);
            }

            @Override
            public ConfigEntryParcel[] newArray(int size) {
                return new ConfigEntryParcel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The reader treats only 1 as null, so every non-null entry must write 0 before its
            // fields.
            if (entry == null) {
                dest.writeByte((byte) 1);
            } else {
                dest.writeByte((byte) 0);
                dest.writeString(entry.getSerial());
                dest.writeString(entry.getName());
                // The caller's flags are passed on to the nested button parcel.
                ParcelHelper.writeParcelable(dest, new ButtonParcel(entry.getButton()), flags);
            }
        }
    }

    /**
     * Wraps settings for parcelSettings and for the putConfigs AIDL call; no settings field is
     * serialised.
     */
    public static class ConfigSettingsParcel implements Parcelable {
        public final ConfigSettings settings;

        public ConfigSettingsParcel(ConfigSettings settings) {
            this.settings = settings;
        }

        // The settings carry no parcelled data; a fresh instance is created on read.
        protected ConfigSettingsParcel(Parcel in) {
            this.settings = new ConfigSettings();
        }

        public static final Creator<ConfigSettingsParcel> CREATOR = new Creator<ConfigSettingsParcel>() {
            @Override
            public ConfigSettingsParcel createFromParcel(Parcel in) {
                return new ConfigSettingsParcel(in);
            }

            @Override
            public ConfigSettingsParcel[] newArray(int size) {
                return new ConfigSettingsParcel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The empty body leaves the parcel position unchanged, so whatever follows is read
         * straight after.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
