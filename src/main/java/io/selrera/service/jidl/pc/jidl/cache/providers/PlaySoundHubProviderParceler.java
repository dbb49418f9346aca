/*
 * Moves a play-sound hub cache provider across a process boundary in three parts: its settings,
 * which carry no data; a snapshot of cache entries and summaries; and its operations object.
 * parcelData writes two typed lists, entries before summaries, and unparcelProviderData reads them
 * back in that order. parcelRemote puts a ProviderRemote stub around local CacheOperations.
 * unparcelRemoteProvider wraps a received binder in a CacheOperations that forwards each call
 * through the proxy and turns RemoteException into ServiceException. Results flow back the other
 * way, because setCallback ships a CallbackRemote stub that the far side calls.
 */
package io.selrera.service.jidl.pc.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.cachelist.CacheService;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.service.jidl.pc.remote.CallbackRemote;
import io.selrera.service.jidl.pc.remote.ProviderRemote;
import io.selrera.settings.empty.EmptySettings;

public class PlaySoundHubProviderParceler implements ProviderParceler<EmptySettings, CacheService.CacheSnapshot, CacheService.CacheOperations> {

    enum Type implements Executor.Provider.ProviderType {
        PLAY_SOUND_HUB
    }

    /**
     * Writes a cache item as three strings (identifier, name, description), and the parcel
     * constructor reads them in the same order. Reordering either side shifts every field.
     */
    static class InfoWrapper implements Parcelable {
        public static final Parcelable.Creator<InfoWrapper> CREATOR = new Parcelable.Creator<InfoWrapper>() {
            @Override
            public InfoWrapper createFromParcel(Parcel parcel) {
                return new InfoWrapper(parcel);
            }

            @Override
            public InfoWrapper[] newArray(int size) {
                return new InfoWrapper[size];
            }
        };

        public final CacheService.CacheItem info;

        public InfoWrapper(CacheService.CacheItem info) {
            this.info = info;
        }

        public InfoWrapper(Parcel parcel) {
            info = new CacheService.CacheItem(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(info.identifier);
            parcel.writeString(info.name);
            parcel.writeString(info.description);
        }
    }

    /**
     * Same three-string layout as InfoWrapper, but with identifier, name and detail taken from an
     * item summary.
     */
    static class ItemWrapper implements Parcelable {
        public static final Parcelable.Creator<ItemWrapper> CREATOR = new Parcelable.Creator<ItemWrapper>() {
            @Override
            public ItemWrapper createFromParcel(Parcel parcel) {
                return new ItemWrapper(parcel);
            }

            @Override
            public ItemWrapper[] newArray(int size) {
                return new ItemWrapper[size];
            }
        };

        public final CacheService.ItemSummary item;

        public ItemWrapper(CacheService.ItemSummary item) {
            this.item = item;
        }

        public ItemWrapper(Parcel parcel) {
            item = new CacheService.ItemSummary(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(item.identifier);
            parcel.writeString(item.name);
            parcel.writeString(item.detail);
        }
    }

    /**
     * Public because ProviderRemote names it in setSettings and reads it with its CREATOR.
     */
    public static class SettingsWrapper implements Parcelable {
        public static final Parcelable.Creator<SettingsWrapper> CREATOR = new Parcelable.Creator<SettingsWrapper>() {
            @Override
            public SettingsWrapper createFromParcel(Parcel parcel) {
                return new SettingsWrapper(parcel);
            }

            @Override
            public SettingsWrapper[] newArray(int size) {
                return new SettingsWrapper[size];
            }
        };

        public final EmptySettings settings;

        public SettingsWrapper(EmptySettings settings) {
            this.settings = settings;
        }

        /**
         * Reads nothing, which matches writeToParcel writing nothing. The receiver always gets a
         * new EmptySettings, never the sender's instance.
         */
        protected SettingsWrapper(Parcel parcel) {
            settings = new EmptySettings();
        }

        // The settings carry no data, so nothing is written.
        @Override
        public void writeToParcel(Parcel parcel) {}
    }

    @Override
    public void parcelSettings(Parcel p, EmptySettings settings) {
        p.writeTypedObject(new SettingsWrapper(settings));
    }

    @Override
    public EmptySettings unparcelSettings(Parcel p) {
        return p.readTypedObject(SettingsWrapper.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel p, CacheService.CacheSnapshot data) {
        // The domain objects are copied into wrapper lists so that writeTypedList gets Parcelable
        // elements. For example, a snapshot with 2 entries and 3 summaries writes a list of 2
        // InfoWrappers, then a list of 3 ItemWrappers.
        java.util.List<InfoWrapper> infos = new java.util.ArrayList<>();
        java.util.List<ItemWrapper> items = new java.util.ArrayList<>();
        for (CacheService.CacheItem item : data.entries) {
            infos.add(new InfoWrapper(item));
        }
        for (CacheService.ItemSummary summary : data.summaries) {
            items.add(new ItemWrapper(summary));
        }
        // Entries must be written before summaries, because unparcelProviderData reads the first
        // list as entries and the second as summaries.
        p.writeTypedList(infos);
        p.writeTypedList(items);
    }

    @Override
    public CacheService.CacheSnapshot unparcelProviderData(Parcel p) {
        // Copies the wrapped values out into plain lists, so the returned snapshot holds no
        // wrapper objects.
        java.util.List<CacheService.CacheItem> entries = new java.util.ArrayList<>();
        java.util.List<CacheService.ItemSummary> summaries = new java.util.ArrayList<>();
        for (InfoWrapper wrapper : p.createTypedArrayList(InfoWrapper.CREATOR)) {
            entries.add(wrapper.info);
        }
        for (ItemWrapper wrapper : p.createTypedArrayList(ItemWrapper.CREATOR)) {
            summaries.add(wrapper.item);
        }
        return new CacheService.CacheSnapshot(entries, summaries);
    }

    /**
     * Writes the stub as an interface; the operations object itself is never parceled and is
     * reached only through calls made on that stub.
     */
    @Override
    public void parcelRemote(Parcel p, final CacheService.CacheOperations operations) {
        // The stub runs on the receiving side and forwards each call to the local operations.
        // setDisabled rethrows ServiceException as RemoteException. The other methods wrap it in
        // RuntimeException.
        p.writeInterface(new ProviderRemote.ProviderStub() {
            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    operations.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }

            @Override
            public void setSettings(SettingsWrapper settings) throws RemoteException {
                try {
                    // bind receives the settings unwrapped from the SettingsWrapper that the stub
                    // read from the transaction.
                    operations.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void setCallback(final CallbackRemote callback) throws RemoteException {
                try {
                    // Adapts the remote CallbackRemote to a local ResultCallback, so the
                    // operations can report results back across the boundary. A RemoteException
                    // from the far side becomes a ServiceException for the local caller.
                    operations.setCallback(new CacheService.CacheOperations.ResultCallback() {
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

            @Override
            public void setLabel(String label) throws RemoteException {
                try {
                    // The label transaction is forwarded to removeItem with the same string, the
                    // counterpart of removeItem calling setLabel in unparcelRemoteProvider.
                    operations.removeItem(label);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public CacheService.CacheOperations unparcelRemoteProvider(Parcel p) {
        // asInterface always builds a new ProviderProxy around the binder, so every call below
        // goes out as a transaction.
        final ProviderRemote remote = ProviderRemote.ProviderStub.asInterface(p.readBinder());
        return new CacheService.CacheOperations() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast requires the bound Schema to be an EmptySettings; any other settings
                // type throws ClassCastException here.
                sendSettings((EmptySettings) settings);
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    remote.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // Helper used only by bind; it is not an interface method. It wraps the settings so
            // the proxy can write them with writeTypedObject.
            public void sendSettings(EmptySettings settings) throws ServiceException {
                try {
                    remote.setSettings(new SettingsWrapper(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setCallback(final ResultCallback callback) throws ServiceException {
                try {
                    // Sends a CallbackStub so that the remote provider can call back into this
                    // process. The stub methods may only throw RemoteException, so a
                    // ServiceException from the local callback is rethrown wrapped in
                    // RuntimeException.
                    remote.setCallback(new CallbackRemote.CallbackStub() {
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
            public void removeItem(String label) throws ServiceException {
                try {
                    remote.setLabel(label);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return Type.PLAY_SOUND_HUB;
    }
}
