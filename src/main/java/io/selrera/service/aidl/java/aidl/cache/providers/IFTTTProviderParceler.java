/*
 * Converts an IFTTT provider's settings, its tag list and its remote-control interface to and from
 * Android Parcels so they can cross a Binder boundary. Settings travel inside SettingsParcel, tags
 * as a typed list of TagParcel entries, and the remote provider as a strong Binder interface.
 * parcelRemote exposes a local RemoteProvider as an IIFTTTProvider stub, and
 * unparcelRemoteProvider wraps a received binder back into a RemoteProvider. The two sides mirror
 * each other in how they translate exceptions and callbacks. Callback errors cross as enum
 * ordinals and are resolved again through values(), so both ends must share the same enum constant
 * order.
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
import io.selrera.service.aidl.java.cache.providers.IIFTTTProvider;
import io.selrera.service.aidl.java.cache.providers.IFTTTProviderAddTagCallback;
import io.selrera.service.aidl.java.cache.providers.IFTTTProviderDeleteTagCallback;
import io.selrera.service.aidl.java.cache.providers.IFTTTProviderRefreshTagsCallback;
import io.selrera.service.java.cache.providers.IFTTTProvider;
import io.selrera.settings.java.providers.IFTTTProviderSettings;

import java.util.ArrayList;
import java.util.List;

public class IFTTTProviderParceler implements ProviderParceler<IFTTTProviderSettings, IFTTTProvider.TagSet, IFTTTProvider.RemoteProvider> {
    @Override
    public void parcelSettings(Parcel out, IFTTTProviderSettings settings) {
        // Pairs with unparcelSettings, which reads through SettingsParcel.CREATOR; because
        // SettingsParcel.writeToParcel writes nothing, no field of the given settings reaches the
        // parcel.
        ParcelHelper.writeParcelable(out, new SettingsParcel(settings), 0);
    }

    @Override
    public IFTTTProviderSettings unparcelSettings(Parcel in) {
        // The result is the fresh IFTTTProviderSettings built by SettingsParcel's reading
        // constructor, never the instance that was passed to parcelSettings.
        return ParcelHelper.readParcelable(in, SettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel out, IFTTTProvider.TagSet providerData) {
        // Each Tag is wrapped so writeTypedList can call TagParcel.writeToParcel on it; list order
        // follows getTags, so unparcelProviderData rebuilds the tags in the same order, and an
        // empty set yields an empty list.
        List<TagParcel> tags = new ArrayList<>();
        for (IFTTTProvider.Tag tag : providerData.getTags()) {
            tags.add(new TagParcel(tag));
        }
        out.writeTypedList(tags);
    }

    @Override
    public IFTTTProvider.TagSet unparcelProviderData(Parcel in) {
        final List<IFTTTProvider.Tag> tags = new ArrayList<>();
        // createTypedArrayList reads the count written by writeTypedList, then builds each entry
        // with TagParcel.CREATOR, which reads an int id and a string name per tag.
        for (TagParcel tagParcel : in.createTypedArrayList(TagParcel.CREATOR)) {
            tags.add(tagParcel.tag);
        }

        // The anonymous TagSet returns the same local list on every getTags call rather than a
        // copy.
        return new IFTTTProvider.TagSet() {
            @Override
            public List<? extends IFTTTProvider.Tag> getTags() {
                return tags;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel out, final IFTTTProvider.RemoteProvider remoteProvider) {
        // This stub runs in the process that owns remoteProvider: each incoming Binder call is
        // forwarded to it, and the caller's Binder callbacks are wrapped so the local provider can
        // report into them.
        out.writeStrongInterface(new IIFTTTProvider.Stub() {
            @Override
            public void refreshTags(final IFTTTProviderRefreshTagsCallback callback) throws RemoteException {
                try {
                    remoteProvider.refreshTags(new IFTTTProvider.RemoteProvider.RefreshTagsCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                // A failure to deliver the callback to the other process surfaces
                                // to the local provider as ServiceException.
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // The error crosses as its ordinal; for example the third constant
                                // is sent as 2 and the receiving side resolves it with
                                // Error.values()[2].
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // AIDL methods can only declare RemoteException, so the ServiceException
                    // becomes an IllegalStateException carrying just its toString text, with no
                    // cause attached.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void addTag(String name, final IFTTTProviderAddTagCallback callback) throws RemoteException {
                try {
                    // Same wrapping as refreshTags, with the tag name passed through unchanged.
                    remoteProvider.addTag(name, new IFTTTProvider.RemoteProvider.AddTagCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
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
            public void deleteTag(int id, final IFTTTProviderDeleteTagCallback callback) throws RemoteException {
                try {
                    // Same wrapping as refreshTags, with the tag id passed through unchanged.
                    remoteProvider.deleteTag(id, new IFTTTProvider.RemoteProvider.DeleteTagCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                callback.onError(error.ordinal());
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
                    // No callback is involved, so only the ServiceException translation is needed.
                    remoteProvider.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setConfig(SettingsParcel config) throws RemoteException {
                try {
                    // setConfig maps onto bind, and config.settings is the new object built by
                    // SettingsParcel's reading constructor.
                    remoteProvider.bind(config.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public IFTTTProvider.RemoteProvider unparcelRemoteProvider(Parcel in) {
        // Stub.asInterface returns a proxy for a remote binder, or the local stub itself when the
        // binder lives in the same process.
        final IIFTTTProvider provider = IIFTTTProvider.Stub.asInterface(in.readStrongBinder());
        return new IFTTTProvider.RemoteProvider() {
            @Override
            public void bind(Schema config) throws ServiceException {
                // Only IFTTTProviderSettings configs are accepted; any other Schema subtype fails with
                // ClassCastException.
                setConfig((IFTTTProviderSettings) config);
            }

            @Override
            public void refreshTags(final RefreshTagsCallback callback) throws ServiceException {
                try {
                    // The callback stub is sent across and invoked by the remote side; because
                    // stub methods can only throw RemoteException, the local callback's
                    // ServiceException is turned into IllegalStateException.
                    provider.refreshTags(new IFTTTProviderRefreshTagsCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                // An ordinal outside 0 to values().length minus 1 throws
                                // ArrayIndexOutOfBoundsException, which the ServiceException
                                // handler below does not catch.
                                callback.onError(RefreshTagsCallback.Error.values()[error]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // IllegalStateException is caught as well because Binder rethrows certain
                    // runtime exceptions, including IllegalStateException, in the caller, and that
                    // is how the stub side's converted ServiceException arrives here.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void addTag(String name, final AddTagCallback callback) throws ServiceException {
                try {
                    // Same scheme as refreshTags: AddTagCallback errors are resolved from ordinals
                    // through AddTagCallback.Error.values().
                    provider.addTag(name, new IFTTTProviderAddTagCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                callback.onError(AddTagCallback.Error.values()[error]);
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
            public void deleteTag(int id, final DeleteTagCallback callback) throws ServiceException {
                try {
                    // Same scheme as refreshTags: DeleteTagCallback errors are resolved from
                    // ordinals through DeleteTagCallback.Error.values().
                    provider.deleteTag(id, new IFTTTProviderDeleteTagCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            try {
                                callback.onError(DeleteTagCallback.Error.values()[error]);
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

            // Not part of RemoteProvider; bind routes here after its cast, and the remote side
            // receives a freshly built settings object because SettingsParcel writes no fields.
            public void setConfig(IFTTTProviderSettings config) throws ServiceException {
                try {
                    provider.setConfig(new SettingsParcel(config));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported IFTTTProvider name refers to the cache providers
        // type, not the one that holds Type.
        return io.selrera.actions.java.providers.IFTTTProvider.Type.IFTTT;
    }

    public static class TagParcel implements Parcelable {
        public final IFTTTProvider.Tag tag;

        public TagParcel(IFTTTProvider.Tag product) {
            tag = product;
        }

        /**
         * Reads id then name, the same order writeToParcel writes them; changing one side without
         * the other misaligns every later read from the parcel.
         */
        protected TagParcel(Parcel in) {
            final int id = in.readInt();
            final String name = in.readString();
            tag = new IFTTTProvider.Tag() {
                @Override
                public Integer getId() {
                    // The int read from the parcel is boxed back to Integer here.
                    return id;
                }

                @Override
                public String getName() {
                    return name;
                }
            };
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // getId returns Integer and writeInt unboxes it, so a tag with a null id throws
            // NullPointerException here.
            dest.writeInt(tag.getId());
            dest.writeString(tag.getName());
        }

        /**
         * Android requires this static field name for Parcelable; unparcelProviderData passes it
         * to createTypedArrayList.
         */
        public static final Parcelable.Creator<TagParcel> CREATOR = new Parcelable.Creator<TagParcel>() {
            @Override
            public TagParcel createFromParcel(Parcel in) {
                return new TagParcel(in);
            }

            @Override
            public TagParcel[] newArray(int size) {
                return new TagParcel[size];
            }
        };
    }

    /**
     * Parcelable wrapper for IFTTTProviderSettings settings, used both for settings data and for setConfig
     * calls.
     */
    public static class SettingsParcel implements Parcelable {
        /**
         * On the sending side this holds the caller's instance; on the receiving side it holds a
         * fresh default instance.
         */
        public final IFTTTProviderSettings settings;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written because IFTTTProviderSettings carries no fields; the reading constructor must
         * stay in step and consume nothing.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
        }

        /**
         * Used by unparcelSettings and, for setConfig arguments, by the IIFTTTProvider binder code
         * that rebuilds the SettingsParcel.
         */
        public static final Parcelable.Creator<SettingsParcel> CREATOR = new Parcelable.Creator<SettingsParcel>() {
            @Override
            public SettingsParcel createFromParcel(Parcel source) {
                return new SettingsParcel(source);
            }

            @Override
            public SettingsParcel[] newArray(int size) {
                return new SettingsParcel[size];
            }
        };

        /**
         * Keeps the given instance as-is; nothing from it is read until writeToParcel, which reads
         * nothing.
         */
        public SettingsParcel(IFTTTProviderSettings settings) {
            this.settings = settings;
        }

        protected SettingsParcel(Parcel in) {
            // Every read yields a new IFTTTProviderSettings, so the receiver never gets the sender's
            // instance.
            this.settings = new IFTTTProviderSettings();
        }
    }
}
