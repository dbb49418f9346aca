/*
 * Converts IFTTT provider settings, tag data and the remote provider to and from Parcel form for
 * the RPC layer. Tag data travels as a typed list of IftttTagParceler entries, each holding an int
 * id followed by a name. parcelRemote exposes a local RemoteProvider as an IFTTTProviderApi stub
 * written as a binder, and unparcelRemoteProvider turns that binder into a RemoteProvider proxy
 * whose calls are forwarded through the api. refreshTags, addTag and deleteTag report back through
 * callback stubs that carry error enums as ordinal ints, so each Error enum must list its
 * constants in the same order on both ends.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.IFTTTProvider;
import io.selrera.service.jidl.java.callbacks.IFTTTErrorCodeCallback;
import io.selrera.service.jidl.java.callbacks.IFTTTProviderApi;
import io.selrera.service.jidl.java.callbacks.IndexedErrorCallback;
import io.selrera.service.jidl.java.callbacks.NamedErrorCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.IFTTTProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments bind ProviderParceler to IFTTTProviderSettings for settings, TagSet for the
 * cached data and RemoteProvider for the remote side; getType ties it to the IFTTT provider type.
 */
public class IFTTTProviderParceler implements ProviderParceler<IFTTTProviderSettings, IFTTTProvider.TagSet, IFTTTProvider.RemoteProvider> {

    @Override
    public void parcelSettings(Parcel out, IFTTTProviderSettings settings) {
        // Wrapped in IftttSettingsParceler, whose writeToParcel writes no fields, so none of the
        // settings' values go into the parcel here.
        out.writeTypedObject(new IftttSettingsParceler(settings));
    }

    @Override
    public IFTTTProviderSettings unparcelSettings(Parcel in) {
        // Pairs with parcelSettings: the wrapper written there is read back through
        // IftttSettingsParceler.CREATOR.
        IftttSettingsParceler settingsParceler = in.readTypedObject(IftttSettingsParceler.CREATOR);
        // Yields a newly built IFTTTProviderSettings, not the values that were passed to parcelSettings.
        return settingsParceler.settings;
    }

    @Override
    public void parcelData(Parcel out, final IFTTTProvider.TagSet tagSet) {
        // Each Tag is wrapped so that writeTypedList can call its writeToParcel; tags are read
        // back in the order getTags returned them, and an empty set writes an empty list.
        List<IftttTagParceler> tags = new ArrayList<>();
        for (IFTTTProvider.Tag tag : tagSet.getTags())
            tags.add(new IftttTagParceler(tag));

        out.writeTypedList(tags);
    }

    @Override
    public IFTTTProvider.TagSet unparcelProviderData(Parcel in) {
        List<IFTTTProvider.Tag> list = new ArrayList<>();
        // Rebuilds each tag through IftttTagParceler.CREATOR and collects the unwrapped Tag
        // objects into a new list.
        for (IftttTagParceler tag : in.createTypedArrayList(IftttTagParceler.CREATOR))
            list.add(tag.tag);
        final List<IFTTTProvider.Tag> tags = list;

        // getTags on the returned TagSet returns the same list instance every time.
        return new IFTTTProvider.TagSet() {
            @Override
            public List<? extends IFTTTProvider.Tag> getTags() {
                return tags;
            }
        };
    }

    /**
     * Every method of the stub below forwards to remote and rethrows a ServiceException as a
     * checked RemoteException, so ServiceException leaves this stub only in that form.
     */
    @Override
    public void parcelRemote(Parcel out, final IFTTTProvider.RemoteProvider remote) {
        // Receiving end of the binder.
        out.writeInterface(new IFTTTProviderApi.Stub() {
            @Override
            public void setProviderInfo(IftttSettingsParceler settings) throws RemoteException {
                try {
                    remote.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }

            @Override
            public void refreshTags(final IFTTTErrorCodeCallback callback) throws RemoteException {
                try {
                    // The IFTTTErrorCodeCallback from the other side is wrapped as a
                    // RefreshTagsCallback; a RemoteException while calling back reaches the
                    // provider as ServiceException.
                    remote.refreshTags(new IFTTTProvider.RemoteProvider.RefreshTagsCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The Error constant crosses as its ordinal, and the proxy maps it
                                // back with RefreshTagsCallback.Error.values(), so an error at
                                // ordinal 1 arrives as values()[1].
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }

            @Override
            public void addTag(String tagName, final NamedErrorCallback callback) throws RemoteException {
                try {
                    // Same bridging as refreshTags, using the AddTagCallback error enum.
                    remote.addTag(tagName, new IFTTTProvider.RemoteProvider.AddTagCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }

            @Override
            public void deleteTag(int tagId, final IndexedErrorCallback callback) throws RemoteException {
                try {
                    // Same bridging, using the DeleteTagCallback error enum; tagId is forwarded as
                    // received.
                    remote.deleteTag(tagId, new IFTTTProvider.RemoteProvider.DeleteTagCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
                            } catch (RemoteException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remote.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new RemoteException(e);
                }
            }
        });
    }

    @Override
    public IFTTTProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // asInterface adapts the binder written by parcelRemote, and every method of the proxy
        // shares this api.
        final IFTTTProviderApi api = IFTTTProviderApi.Stub.asInterface(in.readBinder());

        // Each method forwards to api and rethrows RemoteException as ServiceException.
        return new IFTTTProvider.RemoteProvider() {
            @Override
            public void refreshTags(final RefreshTagsCallback callback) throws ServiceException {
                try {
                    // A new callback stub is made on each call and passes results to the local
                    // RefreshTagsCallback; a ServiceException from that callback escapes as
                    // RuntimeException, because the stub can declare only RemoteException.
                    api.refreshTags(new IFTTTErrorCodeCallback.Stub() {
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
                                // The int must be a valid ordinal of RefreshTagsCallback.Error; a
                                // value outside 0 to values().length - 1 throws
                                // ArrayIndexOutOfBoundsException inside the callback stub.
                                callback.onError(RefreshTagsCallback.Error.values()[error]);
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
            public void addTag(String tagName, final AddTagCallback callback) throws ServiceException {
                try {
                    // The tag name is passed through unchanged.
                    api.addTag(tagName, new NamedErrorCallback.Stub() {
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
                                // Maps back with AddTagCallback.Error, the same enum the stub side
                                // took the ordinal from in addTag.
                                callback.onError(AddTagCallback.Error.values()[error]);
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
            public void deleteTag(int tagId, final DeleteTagCallback callback) throws ServiceException {
                try {
                    // The tag id is sent as an int.
                    api.deleteTag(tagId, new IndexedErrorCallback.Stub() {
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
                                // Maps back with DeleteTagCallback.Error, matching the ordinal
                                // produced in the stub's deleteTag.
                                callback.onError(DeleteTagCallback.Error.values()[error]);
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
                    api.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // Any Schema other than IFTTTProviderSettings throws ClassCastException here.
                sendSettings((IFTTTProviderSettings) settings);
            }

            // Reached from bind after its cast; it wraps the settings in IftttSettingsParceler for
            // setProviderInfo.
            public void sendSettings(IFTTTProviderSettings settings) throws ServiceException {
                try {
                    api.setProviderInfo(new IftttSettingsParceler(settings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the simple name IFTTTProvider already refers to the imported
        // cache provider class.
        return io.selrera.actions.java.providers.IFTTTProvider.Type.IFTTT;
    }


    /**
     * Parcelable wrapper so IFTTTProviderSettings can be written as a typed object by
     * parcelSettings and passed to setProviderInfo.
     */
    public static class IftttSettingsParceler implements io.selrera.rpc.jidl.Parcelable {
        public final IFTTTProviderSettings settings;

        public IftttSettingsParceler(IFTTTProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel out) {
        }

        /**
         * createFromParcel delegates to the protected Parcel constructor, and newArray allocates
         * an array of the given size whose entries start null.
         */
        public static final Parcelable.Creator<IftttSettingsParceler> CREATOR = new Parcelable.Creator<IftttSettingsParceler>() {
            public IftttSettingsParceler createSettings(Parcel in) {
                return new IftttSettingsParceler(in);
            }

            public IftttSettingsParceler[] newSettingsArray(int size) {
                return new IftttSettingsParceler[size];
            }

            @Override
            public IftttSettingsParceler[] newArray(int size) {
                return newSettingsArray(size);
            }

            @Override
            public IftttSettingsParceler createFromParcel(Parcel in) {
                return createSettings(in);
            }
        };

        // The settings carry no parcelled state; the receiving side starts from a fresh instance.
        protected IftttSettingsParceler(Parcel in) {
            this.settings = new IFTTTProviderSettings();
        }
    }

    /**
     * Parcelable wrapper for one Tag in the TagSet list.
     */
    public static class IftttTagParceler implements io.selrera.rpc.jidl.Parcelable {
        public final IFTTTProvider.Tag tag;

        public IftttTagParceler(IFTTTProvider.Tag tag) {
            this.tag = tag;
        }

        @Override
        public void writeToParcel(Parcel out) {
            // getId returns Integer, which is unboxed for writeInt, so a tag with a null id throws
            // NullPointerException here. The id is written before the name, which is the order the
            // Parcel constructor reads.
            out.writeInt(tag.getId());
            out.writeString(tag.getName());
        }

        public static final Parcelable.Creator<IftttTagParceler> CREATOR = new Parcelable.Creator<IftttTagParceler>() {
            public IftttTagParceler createTag(Parcel in) {
                return new IftttTagParceler(in);
            }

            public IftttTagParceler[] newTagArray(int size) {
                return new IftttTagParceler[size];
            }

            @Override
            public IftttTagParceler[] newArray(int size) {
                return newTagArray(size);
            }

            @Override
            public IftttTagParceler createFromParcel(Parcel in) {
                return createTag(in);
            }
        };

        protected IftttTagParceler(Parcel in) {

            // Reads id then name, matching writeToParcel.
            final int id = in.readInt();
            final String name = in.readString();

            // getId boxes the stored int, so the rebuilt tag never returns a null id even though
            // its return type would allow it.
            this.tag = new IFTTTProvider.Tag() {
                @Override
                public Integer getId() {
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }
    }
}
