/*
 * Carries a config provider's settings, its button-config list and its remote control interface
 * across the RPC boundary. Settings and entries are written as typed parcel wrappers and read back
 * as small anonymous implementations that hold the decoded values. parcelRemote exposes a local
 * ButtonConfigProvider as a ConfigProviderListener binder, and unparcelRemoteProvider wraps the
 * binder it reads into a ButtonConfigProvider proxy that forwards each call to that listener.
 * Errors are re-wrapped at each hop: the serving stub turns ServiceException into
 * RuntimeException, and the calling proxy turns RemoteException into ServiceException. Each write
 * method has a read partner that must consume exactly what it wrote, in the same order.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.cache.buttons.ButtonConfig;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.service.jidl.java.callbacks.ConfigCallback;
import io.selrera.service.jidl.java.callbacks.ConfigProviderListener;
import io.selrera.service.jidl.jidl.parcels.cache.buttons.ButtonStateParcel;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.ConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class ConfigProviderParceler implements ProviderParceler<ConfigSettings, ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider> {

    @Override
    public void parcelSettings(Parcel dest, ConfigSettings settings) {
        // Settings go out as one typed object, so unparcelSettings must read them back with
        // ConfigSettingsParcel.CREATOR and no other creator.
        dest.writeTypedObject(new ConfigSettingsParcel(settings));
    }

    @Override
    public ConfigSettings unparcelSettings(Parcel parcel) {
        ConfigSettingsParcel configSettingsParcel = parcel.readTypedObject(ConfigSettingsParcel.CREATOR);
        // The result is whatever ConfigSettingsParcel's parcel constructor built, so what reaches
        // the caller depends entirely on that constructor.
        return configSettingsParcel.settings;
    }

    @Override
    public void parcelData(Parcel dest, ButtonProviders.ButtonList data) {
        // Each entry is wrapped so the list can be written as a typed list; an entry that is null
        // becomes a wrapper holding null, which writes only its true flag.
        List<ConfigEntryParcel> parcels = new ArrayList<>();
        for (ButtonProviders.ButtonConfig button : data.getEntries()) {
            parcels.add(new ConfigEntryParcel(button));
        }
        dest.writeTypedList(parcels);
    }

    @Override
    public ButtonProviders.ButtonList unparcelProviderData(Parcel parcel) {
            // Reads the list that parcelData wrote, one ConfigEntryParcel per element via CREATOR;
            // for example, two entries written give two parcels, and entries then holds their
            // configs in the same order.
            List<ConfigEntryParcel> parcels = parcel.createTypedArrayList(ConfigEntryParcel.CREATOR);
            List<ButtonProviders.ButtonConfig> entries = new ArrayList<>();
            for (ConfigEntryParcel entryParcel : parcels) {
                entries.add(entryParcel.config);
            }
        // The returned ButtonList keeps the decoded list, and getEntries hands out that same list
        // on every call.
        return new ButtonProviders.ButtonList() {
            @Override
            public List<? extends ButtonProviders.ButtonConfig> getEntries() {
                return entries;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final ButtonProviders.ButtonConfigProvider provider) {
        // The stub forwards each incoming call to the matching provider method; updateConfig goes
        // to loadConfig and addConfig goes to bind. ServiceException is re-thrown as
        // RuntimeException because these stub methods declare only RemoteException.
        dest.writeInterface(new ConfigProviderListener.Stub() {
            @Override
            public void deleteConfig(String name) throws RemoteException {
                try {
                    provider.deleteConfig(name);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void updateConfig(ConfigEntryParcel config) throws RemoteException {
                try {
                    // This is the serving end of the proxy's loadConfig, which sends its config
                    // through updateConfig.
                    provider.loadConfig(config.config);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public ConfigEntryParcel getConfig(String name) throws RemoteException {
                try {
                    // A null result from the provider is still wrapped, and it crosses as the null
                    // flag, so the caller's getConfig also returns null.
                    return new ConfigEntryParcel(provider.getConfig(name));
                } catch (ServiceException e) {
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
            public void addConfig(ConfigSettingsParcel settings) throws RemoteException {
                try {
                    // This is the serving end of the proxy's bind and sendSettings pair, which
                    // sends settings through addConfig.
                    provider.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setCallback(final ConfigCallback callback) throws RemoteException {
                try {
                    // The remote ConfigCallback is registered through provider.sync. The adapter
                    // turns each RemoteException from the callback into ServiceException, so the
                    // provider only ever sees its own error type.
                    provider.sync(new ButtonProviders.ButtonConfigProvider.ButtonConfigCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public ButtonProviders.ButtonConfigProvider unparcelRemoteProvider(Parcel parcel) {
        // The binder must be read at the same position where parcelRemote wrote the interface;
        // asInterface turns it into a listener whose calls go over RPC.
        final ConfigProviderListener listener = ConfigProviderListener.Stub.asInterface(parcel.readBinder());
        // Each proxy method makes one listener call, and each RemoteException surfaces as
        // ServiceException.
        ButtonProviders.ButtonConfigProvider provider = new ButtonProviders.ButtonConfigProvider() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // bind accepts any Schema but casts it to ConfigSettings, so any other Schema type
                // throws ClassCastException before a remote call is made.
                sendSettings((ConfigSettings) settings);
            }

            @Override
            public void loadConfig(ButtonProviders.ButtonConfig buttonConfig) throws ServiceException {
                try {
                    listener.updateConfig(new ConfigEntryParcel(buttonConfig));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public ButtonProviders.ButtonConfig getConfig(String name) throws ServiceException {
                try {
                    // Takes .config from the returned wrapper; it is null when the serving side
                    // sent a null config.
                    return listener.getConfig(name).config;
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    listener.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // This method is not part of the interface; callers reach it through bind.
            public void sendSettings(ConfigSettings settings) throws ServiceException {
                try {
                    listener.addConfig(new ConfigSettingsParcel(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void sync(final ButtonConfigCallback callback) throws ServiceException {
                try {
                    // Each sync call creates a new ConfigCallback stub and hands it to the remote
                    // side, whose onSuccess and onError then run the local callback here. A
                    // ServiceException from that callback is re-thrown as RuntimeException.
                    listener.setCallback(new ConfigCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
            public void deleteConfig(String name) throws ServiceException {
                try {
                    listener.deleteConfig(name);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
        return provider;
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type tag that identifies which provider kind this parceler serves.
        return ConfigProvider.Type.CONFIG;
    }

    /**
     * Wire format: one boolean null flag, and when it is false, then serial, name and a typed
     * ButtonStateParcel, in that order.
     */
    public static class ConfigEntryParcel implements Parcelable {
        public static final Parcelable.Creator<ConfigEntryParcel> CREATOR = new Parcelable.Creator<ConfigEntryParcel>() {
            @Override
            public ConfigEntryParcel createFromParcel(Parcel in) {
                return new ConfigEntryParcel(in);
            }

            @Override
            public ConfigEntryParcel[] newArray(int size) {
                return new ConfigEntryParcel[size];
            }
        };
        /**
         * The field is private, but the enclosing parceler reads it directly, which Java allows
         * for a nested class.
         */
        final private ButtonProviders.ButtonConfig config;

        public ConfigEntryParcel(final ButtonProviders.ButtonConfig config) {
            this.config = config;
        }

        protected ConfigEntryParcel(Parcel in) {
            // A leading true marks a null config
            if (in.readBoolean()) {
                config = null;
            } else {
                // The read order has to match writeToParcel exactly, or every following field is
                // decoded from the wrong bytes.
                final String serial = in.readString();
                final String name = in.readString();
                final ButtonStateParcel button = in.readTypedObject(ButtonStateParcel.CREATOR);
                // The decoded values are captured in final locals, so the rebuilt config is a
                // fixed snapshot that never reads the parcel again.
                config = new ButtonProviders.ButtonConfig() {
                    @Override
                    public String getSerial() {
                        return serial;
                    }

                    @Override
                    public ButtonConfig getButton() {
                        return button.selector;
                    }

                    @Override
                    public String getName() {
                        return name;
                    }
                };
            }
        }

        @Override
        public void writeToParcel(Parcel dest) {
            if (config == null) {
                // The true flag alone stands for null; nothing else is written, so the reader must
                // stop after the flag.
                dest.writeBoolean(true);
            } else {
                dest.writeBoolean(false);
                dest.writeString(config.getSerial());
                dest.writeString(config.getName());
                // The button is written through its own parcel type, and the reader rebuilds it
                // with ButtonStateParcel.CREATOR.
                dest.writeTypedObject(new ButtonStateParcel(config.getButton()));
            }
        }
    }

    /**
     * writeToParcel writes no bytes, and the parcel constructor reads none and creates a new
     * ConfigSettings instead. The two must stay in step, or the fields that follow in the same
     * parcel would shift.
     */
    public static class ConfigSettingsParcel implements Parcelable {
        public static final Parcelable.Creator<ConfigSettingsParcel> CREATOR = new Parcelable.Creator<ConfigSettingsParcel>() {
            @Override
            public ConfigSettingsParcel createFromParcel(Parcel in) {
                return new ConfigSettingsParcel(in);
            }

            @Override
            public ConfigSettingsParcel[] newArray(int size) {
                return new ConfigSettingsParcel[size];
            }
        };
        final public ConfigSettings settings;

        public ConfigSettingsParcel(ConfigSettings settings) {
            this.settings = settings;
        }

        protected ConfigSettingsParcel(Parcel in) {
            settings = new ConfigSettings();
        }

        @Override
        public void writeToParcel(Parcel dest) {
        }
    }
}
