/*
 * Converts SlackProvider settings, account credentials and remote provider handles to and from
 * Parcel form so they can cross a process boundary. parcelRemote wraps a local RemoteProvider in a
 * CacheProviderService stub and writes it as a binder. unparcelRemoteProvider reads that binder
 * and returns a RemoteProvider proxy whose calls go through the service to that stub. Channel,
 * group and user lists cross as the nested Parcelable classes, which each side copies into or out
 * of the SlackProvider interface types, while errors cross as enum ordinals. Each unparcel method
 * must read in the same order its parcel counterpart wrote.
 */
package io.selrera.service.jidl.java.jidl.cache.providers;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Parcelable;
import io.selrera.rpc.jidl.StringCreator;
import io.selrera.rpc.jidl.StringParceler;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.service.jidl.java.callbacks.CacheProviderService;
import io.selrera.service.jidl.java.callbacks.SlackProviderBatchCallback;
import io.selrera.service.jidl.java.callbacks.SlackProviderDataCallback;
import io.selrera.service.jidl.java.callbacks.SlackProviderListCallback;
import io.selrera.service.jidl.jidl.parcels.cache.providers.ProviderParceler;
import io.selrera.settings.java.providers.SlackProviderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ProviderParceler triple for Slack: settings type, account data type and remote
 * provider type.
 */
public class SlackProviderParceler implements ProviderParceler<SlackProviderSettings, SlackProvider.SlackAccount, SlackProvider.RemoteProvider> {

    @Override
    public void parcelSettings(Parcel parcel, SlackProviderSettings settings) {
        // The settings are wrapped in SlackSettings, whose writeToParcel writes no fields, so only
        // the typed-object envelope goes into the parcel.
        parcel.writeTypedObject(new SlackSettings(settings));
    }

    @Override
    public SlackProviderSettings unparcelSettings(Parcel parcel) {
        // The object comes from SlackSettings.CREATOR, which builds a new default
        // SlackProviderSettings rather than the one given to parcelSettings.
        return parcel.readTypedObject(SlackSettings.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, SlackProvider.SlackAccount data) {
        // Three strings are written in a fixed order: client id, client secret, access token.
        // unparcelProviderData reads them back in that order, so reordering either side silently
        // swaps the values.
        parcel.writeString(data.getClientId());
        parcel.writeString(data.getClientSecret());
        parcel.writeString(data.getAccessToken());
    }

    @Override
    public SlackProvider.SlackAccount unparcelProviderData(Parcel parcel) {
        // Reads must follow the write order in parcelData exactly.
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String accessToken = parcel.readString();

        // Returns an anonymous SlackAccount that captures the three read values and hands them
        // back unchanged from its getters.
        return new SlackProvider.SlackAccount() {
            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }

            @Override
            public String getAccessToken() {
                return accessToken;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, SlackProvider.RemoteProvider remoteProvider) {
        // This stub is the receiving end of the binder. Each incoming call is forwarded to
        // remoteProvider, and a ServiceException from it is rethrown as RuntimeException because
        // the stub methods declare only RemoteException.
        parcel.writeInterface(new CacheProviderService.CacheProviderServiceStub() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException {
                try {
                    remoteProvider.authorize(clientId, clientSecret, accessToken);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            // Incoming channel requests are served by remoteProvider.getChannels, with a callback
            // that relays the results to the remote listener.
            @Override
            public void registerItemCallback(String accountId, int limit, final SlackProviderListCallback callback) throws RemoteException {
                try {
                    remoteProvider.getChannels(accountId, limit, new SlackProvider.RemoteProvider.RemoteGetChannelsCallback() {
                        @Override
                        public void onChannels(List<SlackProvider.SlackChannel> channels) throws ServiceException {
                            // Each SlackProvider.SlackChannel is copied field by field into a
                            // parcelable SlackChannel so that the list can be written across the
                            // binder.
                            List<SlackChannel> out = new ArrayList<>();
                            for (SlackProvider.SlackChannel channel : channels) {
                                // isVerified is stored in the member field, and the proxy side
                                // reads member back through isVerified, so the value keeps its
                                // meaning across the boundary.
                                out.add(new SlackChannel(channel.getId(), channel.getName(), channel.getCreated(), channel.getTopic(), channel.isArchived(), channel.isVerified(), channel.getMemberCount(), channel.getPurpose(), channel.getCreatorId()));
                            }
                            try {
                                callback.onItemsReceived(out);
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        @Override
                        public void onError(Error err) throws ServiceException {
                            try {
                                // Only the enum ordinal crosses the boundary. The proxy turns it
                                // back into a constant with values()[code], so both sides rely on
                                // the same constant order; for example, ordinal 2 becomes the
                                // third constant again.
                                callback.onError(err.ordinal());
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }

            // Incoming group requests are served by remoteProvider.getGroups, relaying the results
            // to the batch callback.
            @Override
            public void registerSecondItemCallback(String accountId, int limit, final SlackProviderBatchCallback callback) throws RemoteException {
                try {
                    remoteProvider.getGroups(accountId, limit, new SlackProvider.RemoteProvider.RemoteGetGroupsCallback() {
                        @Override
                        public void onGroups(List<SlackProvider.SlackGroup> groups) throws ServiceException {
                            List<SlackGroup> out = new ArrayList<>();
                            for (SlackProvider.SlackGroup group : groups) {
                                // The memberIds list reference is passed on as is; it is
                                // serialized with StringParceler only when the SlackGroup is
                                // written.
                                out.add(new SlackGroup(group.getId(), group.getName(), group.getCreated(), group.getTopic(), group.isArchived(), group.getMemberIds(), group.getPurpose(), group.getCreatorId()));
                            }

                            try {
                                callback.onItemsReceived(out);
                            } catch (RemoteException e) {
                                // Here a RemoteException is wrapped in ServiceException, the type
                                // that onGroups declares.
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
                    throw new RuntimeException(e);
                }
            }

            // Incoming user requests are served by remoteProvider.getUsers; only id, name and
            // admin are copied into each SlackUser.
            @Override
            public void registerThirdItemCallback(String accountId, int limit, final SlackProviderDataCallback callback) throws RemoteException {
                try {
                    remoteProvider.getUsers(accountId, limit, new SlackProvider.RemoteProvider.RemoteGetUsersCallback() {
                        @Override
                        public void onUsers(List<SlackProvider.SlackUser> users) throws ServiceException {
                            List<SlackUser> out = new ArrayList<>();
                            for (SlackProvider.SlackUser user : users) {
                                out.add(new SlackUser(user.getId(), user.getName(), user.isAdmin()));
                            }

                            try {
                                callback.onItemsReceived(out);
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
                    throw new RuntimeException(e);
                }
            }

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

            @Override
            public void setProviderConfig(SlackSettings slackSettings) throws RemoteException {
                try {
                    // Settings received through this binder are built by the SlackSettings parcel
                    // constructor, so after crossing they are a default SlackProviderSettings.
                    remoteProvider.bind(slackSettings.settings);
                } catch (ServiceException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public SlackProvider.RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // readBinder must read the slot where writeInterface wrote the stub. asInterface turns
        // that binder into a CacheProviderService whose calls reach that stub.
        final CacheProviderService cacheProviderService = CacheProviderService.CacheProviderServiceStub.asInterface(parcel.readBinder());

        return new SlackProvider.RemoteProvider() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // The cast needs the Schema to be a SlackProviderSettings; any other Schema type
                // throws ClassCastException.
                setProviderConfig((SlackProviderSettings) schema);
            }

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken) throws ServiceException {
                try {
                    // A RemoteException from the binder call is rethrown as ServiceException, the
                    // only checked exception this interface declares.
                    cacheProviderService.authorize(clientId, clientSecret, accessToken);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void getChannels(String accountId, int limit, final RemoteGetChannelsCallback callback) throws ServiceException {
                try {
                    // Registers a list-callback stub. When it receives items, it rebuilds them as
                    // SlackProvider.SlackChannel views and hands them to the caller's callback.
                    cacheProviderService.registerItemCallback(accountId, limit, new SlackProviderListCallback.SlackProviderListCallbackStub() {
                        @Override
                        public void onItemsReceived(List<SlackChannel> items) throws RemoteException {
                            List<SlackProvider.SlackChannel> out = new ArrayList<>();
                            for (final SlackChannel slackChannel : items) {
                                // Each view reads straight from the received SlackChannel's final
                                // fields instead of copying them.
                                out.add(new SlackProvider.SlackChannel() {
                                    @Override
                                    public String getId() {
                                        return slackChannel.id;
                                    }

                                    @Override
                                    public String getName() {
                                        return slackChannel.name;
                                    }

                                    @Override
                                    public long getCreated() {
                                        return slackChannel.createdTime;
                                    }

                                    @Override
                                    public String getTopic() {
                                        return slackChannel.topic;
                                    }

                                    @Override
                                    public boolean isArchived() {
                                        return slackChannel.archived;
                                    }

                                    @Override
                                    public boolean isVerified() {
                                        // Reads the member slot, which the stub side filled from
                                        // isVerified.
                                        return slackChannel.member;
                                    }

                                    @Override
                                    public int getMemberCount() {
                                        return slackChannel.memberCount;
                                    }

                                    @Override
                                    public String getPurpose() {
                                        return slackChannel.purpose;
                                    }

                                    @Override
                                    public String getCreatorId() {
                                        return slackChannel.creatorId;
                                    }
                                });
                            }

                            try {
                                // A ServiceException from the local callback becomes a
                                // RuntimeException because onItemsReceived may throw only
                                // RemoteException.
                                callback.onChannels(out);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                // The ordinal is mapped back to the enum constant, so code 0 gives
                                // the first constant. A code outside the range of values() throws
                                // ArrayIndexOutOfBoundsException.
                                callback.onError(RemoteGetChannelsCallback.Error.values()[errorCode]);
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
            public void getGroups(String accountId, int limit, final RemoteGetGroupsCallback callback) throws ServiceException {
                try {
                    // Same flow as getChannels, using the batch callback and SlackGroup items.
                    cacheProviderService.registerSecondItemCallback(accountId, limit, new SlackProviderBatchCallback.SlackProviderBatchCallbackStub() {
                        @Override
                        public void onItemsReceived(List<SlackGroup> items) throws RemoteException {
                            List<SlackProvider.SlackGroup> out = new ArrayList<>();

                            for (final SlackGroup slackGroup : items) {
                                out.add(new SlackProvider.SlackGroup() {
                                    @Override
                                    public String getId() {
                                        return slackGroup.id;
                                    }

                                    @Override
                                    public String getName() {
                                        return slackGroup.name;
                                    }

                                    @Override
                                    public long getCreated() {
                                        return slackGroup.createdTime;
                                    }

                                    @Override
                                    public String getTopic() {
                                        return slackGroup.topic;
                                    }

                                    @Override
                                    public boolean isArchived() {
                                        return slackGroup.archived;
                                    }

                                    @Override
                                    public List<String> getMemberIds() {
                                        // Returns the list that was rebuilt from the parcel by
                                        // createTypedArrayList.
                                        return slackGroup.memberIds;
                                    }

                                    @Override
                                    public String getPurpose() {
                                        return slackGroup.purpose;
                                    }

                                    @Override
                                    public String getCreatorId() {
                                        return slackGroup.creatorId;
                                    }
                                });
                            }

                            try {
                                callback.onGroups(out);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                // Same ordinal-to-constant mapping as the channel path, using
                                // RemoteGetGroupsCallback.Error.
                                callback.onError(RemoteGetGroupsCallback.Error.values()[errorCode]);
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
            public void getUsers(String accountId, int limit, final RemoteGetUsersCallback callback) throws ServiceException {
                try {
                    // Same flow as getChannels, using the data callback and SlackUser items with
                    // only id, name and admin.
                    cacheProviderService.registerThirdItemCallback(accountId, limit, new SlackProviderDataCallback.SlackProviderDataCallbackStub() {
                        @Override
                        public void onItemsReceived(List<SlackUser> items) throws RemoteException {
                            List<SlackProvider.SlackUser> out = new ArrayList<>();

                            for (final SlackUser slackUser : items) {
                                out.add(new SlackProvider.SlackUser() {
                                    @Override
                                    public String getId() {
                                        return slackUser.id;
                                    }

                                    @Override
                                    public String getName() {
                                        return slackUser.name;
                                    }

                                    @Override
                                    public boolean isAdmin() {
                                        return slackUser.admin;
                                    }
                                });
                            }

                            try {
                                callback.onUsers(out);
                            } catch (ServiceException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            try {
                                // Same ordinal-to-constant mapping, using
                                // RemoteGetUsersCallback.Error.
                                callback.onError(RemoteGetUsersCallback.Error.values()[errorCode]);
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
                    cacheProviderService.setDisabled(disabled);
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    cacheProviderService.unauthorize();
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }

            // This is not part of the RemoteProvider interface; it is reached through bind and
            // wraps the settings in SlackSettings for the binder call.
            public void setProviderConfig(SlackProviderSettings slackSettings) throws ServiceException {
                try {
                    cacheProviderService.setProviderConfig(new SlackSettings(slackSettings));
                } catch (RemoteException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because this SlackProvider is in the actions package, not the imported
        // service-side SlackProvider.
        return io.selrera.actions.java.providers.SlackProvider.Type.SLACK;
    }

    /**
     * Parcelable wrapper that carries a SlackProviderSettings reference for settings and for
     * setProviderConfig calls.
     */
    public static class SlackSettings implements Parcelable {

        /**
         * On the sending side this is the caller's object; on the receiving side it is the new
         * default object made by the parcel constructor.
         */
        public final SlackProviderSettings settings;

        public SlackSettings(SlackProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public void writeToParcel(Parcel parcel) {
        }

        /**
         * Used by readTypedObject in unparcelSettings and by binder reads of SlackSettings
         * arguments.
         */
        public static final Creator<SlackSettings> CREATOR = new Creator<SlackSettings>() {
            @Override
            public SlackSettings createFromParcel(Parcel parcel) {
                return new SlackSettings(parcel);
            }

            @Override
            public SlackSettings[] newArray(int i) {
                return new SlackSettings[i];
            }
        };

        // Nothing is written to the parcel, so the receiving side starts from default settings.
        protected SlackSettings(Parcel parcel) {
            this.settings = new SlackProviderSettings();
        }
    }

    /**
     * Parcelable copy of one channel. writeToParcel and the parcel constructor must keep the same
     * field order and types: two strings, a long, a string, two booleans, an int and two strings.
     */
    public static class SlackChannel implements Parcelable {

        public static final Creator<SlackChannel> CREATOR = new Creator<SlackChannel>() {
            @Override
            public SlackChannel createFromParcel(Parcel parcel) {
                return new SlackChannel(parcel);
            }

            @Override
            public SlackChannel[] newArray(int i) {
                return new SlackChannel[i];
            }
        };

        public final String id;
        public final String name;
        public final long createdTime;
        public final String topic;
        public final boolean archived;
        /**
         * Holds the value copied from SlackProvider.SlackChannel.isVerified.
         */
        public final boolean member;
        public final int memberCount;
        public final String purpose;
        public final String creatorId;

        public SlackChannel(String id, String name, long createdTime, String topic, boolean archived, boolean member, int memberCount, String purpose, String creatorId) {
            this.id = id;
            this.name = name;
            this.createdTime = createdTime;
            this.topic = topic;
            this.archived = archived;
            this.member = member;
            this.memberCount = memberCount;
            this.purpose = purpose;
            this.creatorId = creatorId;
        }

        /**
         * Reads in exactly the order writeToParcel writes.
         */
        protected SlackChannel(Parcel parcel) {
            this.id = parcel.readString();
            this.name = parcel.readString();
            this.createdTime = parcel.readLong();
            this.topic = parcel.readString();
            this.archived = parcel.readBoolean();
            this.member = parcel.readBoolean();
            this.memberCount = parcel.readInt();
            this.purpose = parcel.readString();
            this.creatorId = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(this.id);
            parcel.writeString(this.name);
            parcel.writeLong(this.createdTime);
            parcel.writeString(this.topic);
            parcel.writeBoolean(this.archived);
            parcel.writeBoolean(this.member);
            parcel.writeInt(this.memberCount);
            parcel.writeString(this.purpose);
            parcel.writeString(this.creatorId);
        }
    }

    /**
     * Parcelable copy of one group. Its write and read orders must match, with the member id list
     * placed between archived and purpose.
     */
    public static class SlackGroup implements Parcelable {

        public static final Creator<SlackGroup> CREATOR = new Creator<SlackGroup>() {
            @Override
            public SlackGroup createFromParcel(Parcel parcel) {
                return new SlackGroup(parcel);
            }

            @Override
            public SlackGroup[] newArray(int i) {
                return new SlackGroup[i];
            }
        };

        public final String id;
        public final String name;
        public final long createdTime;
        public final String topic;
        public final boolean archived;
        public final List<String> memberIds;
        public final String purpose;
        public final String creatorId;

        public SlackGroup(String id, String name, long createdTime, String topic, boolean archived, List<String> memberIds, String purpose, String creatorId) {
            this.id = id;
            this.name = name;
            this.createdTime = createdTime;
            this.topic = topic;
            this.archived = archived;
            this.memberIds = memberIds;
            this.purpose = purpose;
            this.creatorId = creatorId;
        }

        protected SlackGroup(Parcel parcel) {
            this.id = parcel.readString();
            this.name = parcel.readString();
            this.createdTime = parcel.readLong();
            this.topic = parcel.readString();
            this.archived = parcel.readBoolean();
            // Pairs with writeTypedList and StringParceler in writeToParcel; each string element
            // is rebuilt by StringCreator.
            this.memberIds = parcel.createTypedArrayList(StringCreator.INSTANCE);
            this.purpose = parcel.readString();
            this.creatorId = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(this.id);
            parcel.writeString(this.name);
            parcel.writeLong(this.createdTime);
            parcel.writeString(this.topic);
            parcel.writeBoolean(this.archived);
            parcel.writeTypedList(this.memberIds, StringParceler.INSTANCE);
            parcel.writeString(this.purpose);
            parcel.writeString(this.creatorId);
        }
    }

    /**
     * Parcelable copy of one user: id, name and admin flag, written and read in that order.
     */
    public static class SlackUser implements Parcelable {

        public static final Creator<SlackUser> CREATOR = new Creator<SlackUser>() {
            @Override
            public SlackUser createFromParcel(Parcel parcel) {
                return new SlackUser(parcel);
            }

            @Override
            public SlackUser[] newArray(int i) {
                return new SlackUser[i];
            }
        };

        public final String id;
        public final String name;
        public final boolean admin;

        public SlackUser(String id, String name, boolean admin) {
            this.id = id;
            this.name = name;
            this.admin = admin;
        }

        protected SlackUser(Parcel parcel) {
            this.id = parcel.readString();
            this.name = parcel.readString();
            this.admin = parcel.readBoolean();
        }

        @Override
        public void writeToParcel(Parcel parcel) {
            parcel.writeString(this.id);
            parcel.writeString(this.name);
            parcel.writeBoolean(this.admin);
        }
    }
}
