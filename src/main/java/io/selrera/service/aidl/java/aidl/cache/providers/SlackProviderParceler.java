/*
 * Carries a Slack provider across an Android Binder boundary, converting its settings, account
 * credentials and remote-control interface to and from Parcel form. parcelRemote wraps a local
 * RemoteProvider in an ISlackProvider stub. unparcelRemoteProvider wraps the received binder in a
 * RemoteProvider proxy, so a call on the proxy reaches the stub and then the original provider.
 * List results flow back the other way through AIDL callbacks as ChannelEntry, GroupEntry and
 * UserEntry records, which the proxy side turns back into SlackProvider views. ServiceException
 * and the Binder-level RemoteException/IllegalStateException are translated into each other at
 * every hop, and both sides must share the ordinal order of each callback's Error enum.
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
import io.selrera.service.aidl.java.cache.providers.ISlackGetChannelsCallback;
import io.selrera.service.aidl.java.cache.providers.SlackGetGroupsCallback;
import io.selrera.service.aidl.java.cache.providers.SlackGetUsersCallback;
import io.selrera.service.aidl.java.cache.providers.ISlackProvider;
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.service.java.cache.providers.SlackProvider.RemoteProvider;
import io.selrera.settings.java.providers.SlackProviderSettings;

import java.util.ArrayList;
import java.util.List;

public class SlackProviderParceler implements ProviderParceler<SlackProviderSettings, SlackProvider.SlackAccount, RemoteProvider> {

    @Override
    public void parcelSettings(Parcel parcel, SlackProviderSettings settings) {
        // Settings go through a SlackSettingsParcel wrapper, so unparcelSettings must read them
        // with that wrapper's CREATOR.
        ParcelHelper.writeParcelable(parcel, new SlackSettingsParcel(settings), 0);
    }

    @Override
    public SlackProviderSettings unparcelSettings(Parcel parcel) {
        // Returns only the settings field of the wrapper that the CREATOR rebuilds from the
        // parcel.
        return ParcelHelper.readParcelable(parcel, SlackSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel parcel, final SlackProvider.SlackAccount providerData) {
        // The three strings are written in a fixed order (client id, secret, token), and
        // unparcelProviderData reads them back in exactly that order; reordering either side would
        // swap the values.
        parcel.writeString(providerData.getClientId());
        parcel.writeString(providerData.getClientSecret());
        parcel.writeString(providerData.getAccessToken());
    }

    @Override
    public SlackProvider.SlackAccount unparcelProviderData(Parcel parcel) {
        // The reads mirror parcelData's write order, so the first string is the client id, then
        // the secret, then the access token.
        final String clientId = parcel.readString();
        final String clientSecret = parcel.readString();
        final String accessToken = parcel.readString();
        // The anonymous account only returns the three captured strings, so a null written on the
        // sending side comes back as null here.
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
        final SlackProvider.RemoteProvider remoteProvider2 = remoteProvider;
        // Writes a binder that exposes the local provider to the other process; each stub method
        // forwards to remoteProvider2 and runs on the receiving Binder thread.
        parcel.writeStrongInterface(new ISlackProvider.Stub() {

            @Override
            public void authorize(String clientId, String clientSecret, String accessToken) throws RemoteException {
                try {
                    remoteProvider2.authorize(clientId, clientSecret, accessToken);
                } catch (ServiceException e) {
                    // ServiceException cannot cross Binder, so it is rethrown as
                    // IllegalStateException, a runtime type that Binder carries back to the
                    // caller; only the exception's text survives the crossing, not its cause.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    remoteProvider2.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void unauthorize() throws RemoteException {
                try {
                    remoteProvider2.unauthorize();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void subscribe(final String slackChannelListVersionName, int timeoutS, final ISlackGetChannelsCallback callback) throws RemoteException {
                try {
                    // The AIDL method is named subscribe but drives the provider's getChannels,
                    // handing it an adapter that repackages results as Parcelable entries for the
                    // remote callback.
                    remoteProvider2.getChannels(slackChannelListVersionName, timeoutS, new RemoteProvider.RemoteGetChannelsCallback() {
                        @Override
                        public void onChannels(List<SlackProvider.SlackChannel> channels) throws ServiceException {
                            ArrayList<ChannelEntry> list = new ArrayList<>();
                            for (SlackProvider.SlackChannel channel : channels) {
                                // ChannelEntry's constructor is positional, so its fields hold
                                // different values than their names: purpose holds the topic,
                                // archived the verified flag, privateChannel the archived flag,
                                // ownerId the purpose and description the creator id; the proxy's
                                // SlackChannel view reads them back in the same positions.
                                list.add(new ChannelEntry(
                                        channel.getId(),
                                        channel.getName(),
                                        channel.getCreated(),
                                        channel.getTopic(),
                                        channel.isVerified(),
                                        channel.isArchived(),
                                        channel.getMemberCount(),
                                        channel.getPurpose(),
                                        channel.getCreatorId()));
                            }
                            try {
                                // A remote failure during delivery, whether a RemoteException or
                                // an IllegalStateException relayed from the far side, is turned
                                // back into the ServiceException that the provider's callback
                                // contract declares.
                                callback.onChannels(list);
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError(Error error) throws ServiceException {
                            try {
                                // Only the enum ordinal crosses the boundary; the receiver
                                // rebuilds the value with Error.values()[index], so both sides
                                // need identical enum order.
                                callback.onError(error.ordinal());
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }
                    });
                } catch (ServiceException e) {
                    // This catches only a ServiceException thrown synchronously by getChannels; a
                    // failure inside a later callback surfaces through that callback's own throws
                    // clause.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void requestGroups(String accountId, int timeoutS, final SlackGetGroupsCallback callback) throws RemoteException {
                try {
                    remoteProvider2.getGroups(accountId, timeoutS, new RemoteProvider.RemoteGetGroupsCallback() {
                        @Override
                        public void onGroups(List<SlackProvider.SlackGroup> groups) throws ServiceException {
                            ArrayList<GroupEntry> list = new ArrayList<>();
                            for (SlackProvider.SlackGroup group : groups) {
                                // As with channels, the mapping is positional: purpose carries the
                                // topic, members the member-id list, ownerId the purpose and
                                // description the creator id.
                                list.add(new GroupEntry(
                                        group.getId(),
                                        group.getName(),
                                        group.getCreated(),
                                        group.getTopic(),
                                        group.isArchived(),
                                        group.getMemberIds(),
                                        group.getPurpose(),
                                        group.getCreatorId()));
                            }
                            try {
                                callback.onGroups(list);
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
            public void requestUsers(String accountId, int timeoutS, final SlackGetUsersCallback callback) throws RemoteException {
                try {
                    remoteProvider2.getUsers(accountId, timeoutS, new RemoteProvider.RemoteGetUsersCallback() {
                        @Override
                        public void onUsers(List<SlackProvider.SlackUser> users) throws ServiceException {
                            ArrayList<UserEntry> list = new ArrayList<>();
                            for (SlackProvider.SlackUser user : users) {
                                // The user's admin flag is stored in the entry's active field and
                                // read back from it by the proxy's isAdmin.
                                list.add(new UserEntry(user.getId(), user.getName(), user.isAdmin()));
                            }
                            try {
                                callback.onUsers(list);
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
            public void setConfig(SlackSettingsParcel settingsParcel) throws RemoteException {
                try {
                    // setConfig on the Binder side becomes bind on the local provider, which
                    // receives whatever settings the SlackSettingsParcel CREATOR produced.
                    remoteProvider2.bind(settingsParcel.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public RemoteProvider unparcelRemoteProvider(Parcel parcel) {
        // asInterface wraps the received binder in an ISlackProvider, and every call below goes
        // through that interface.
        final ISlackProvider remoteProvider = ISlackProvider.Stub.asInterface(parcel.readStrongBinder());

        final ISlackProvider finalRemoteProvider = remoteProvider;
        return new RemoteProvider() {
            @Override
            public void authorize(String clientId, String clientSecret, String accessToken) throws ServiceException {
                try {
                    finalRemoteProvider.authorize(clientId, clientSecret, accessToken);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void bind(Schema settings) throws ServiceException {
                // bind accepts any Schema but casts to SlackProviderSettings, so passing another
                // Schema type throws ClassCastException before any remote call is made.
                setConfig((SlackProviderSettings) settings);
            }

            @Override
            public void getChannels(final String channelListVersionName, int timeoutS, final RemoteGetChannelsCallback callback) throws ServiceException {
                try {
                    // A new callback stub is created for each request; the remote side calls it
                    // back with entries, and it converts them for the caller's
                    // RemoteGetChannelsCallback.
                    finalRemoteProvider.subscribe(channelListVersionName, timeoutS, new ISlackGetChannelsCallback.Stub() {
                        @Override
                        public void onChannels(List<ChannelEntry> channels) throws RemoteException {
                            ArrayList<SlackProvider.SlackChannel> list = new ArrayList<>();
                            for (final ChannelEntry entry : channels) {
                                // Each entry becomes a lightweight view that reads the entry's
                                // fields on demand instead of copying them.
                                list.add(new SlackProvider.SlackChannel() {
                                    @Override
                                    public String getId() {
                                        return entry.id;
                                    }

                                    @Override
                                    public String getName() {
                                        return entry.name;
                                    }

                                    @Override
                                    public long getCreated() {
                                        return entry.created;
                                    }

                                    @Override
                                    public String getTopic() {
                                        // Reads the field that the sending side filled from
                                        // getTopic, because of ChannelEntry's positional
                                        // constructor.
                                        return entry.purpose;
                                    }

                                    @Override
                                    public boolean isVerified() {
                                        return entry.archived;
                                    }

                                    @Override
                                    public boolean isArchived() {
                                        return entry.privateChannel;
                                    }

                                    @Override
                                    public int getMemberCount() {
                                        return entry.memberCount;
                                    }

                                    @Override
                                    public String getPurpose() {
                                        return entry.ownerId;
                                    }

                                    @Override
                                    public String getCreatorId() {
                                        return entry.description;
                                    }
                                });
                            }
                            try {
                                callback.onChannels(list);
                            } catch (ServiceException e) {
                                // The caller's ServiceException is turned into
                                // IllegalStateException so it can travel back through this Binder
                                // callback to the provider side, which turns it into a
                                // ServiceException again.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errorIndex) throws RemoteException {
                            try {
                                // Maps the received ordinal back to the enum; for example, index 1
                                // becomes values()[1]. An index outside the enum's range throws
                                // ArrayIndexOutOfBoundsException.
                                callback.onError(RemoteProvider.RemoteGetChannelsCallback.Error.values()[errorIndex]);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }
                    });
                } catch (RemoteException | IllegalStateException e) {
                    // Failures of the outgoing requestGroups-style call itself, whether transport
                    // errors or relayed IllegalStateExceptions, reach the caller as
                    // ServiceException.
                    throw new ServiceException(e);
                }
            }

            @Override
            public void getGroups(String channelListVersionName, int timeoutS, final RemoteGetGroupsCallback callback) throws ServiceException {
                try {
                    // The first argument goes unchanged to the remote requestGroups, which calls
                    // its parameter accountId.
                    finalRemoteProvider.requestGroups(channelListVersionName, timeoutS, new SlackGetGroupsCallback.Stub() {
                        @Override
                        public void onGroups(List<GroupEntry> groups) throws RemoteException {
                            ArrayList<SlackProvider.SlackGroup> list = new ArrayList<>();
                            for (final GroupEntry entry : groups) {
                                list.add(new SlackProvider.SlackGroup() {

                                    @Override
                                    public String getId() {
                                        return entry.id;
                                    }

                                    @Override
                                    public String getName() {
                                        return entry.name;
                                    }

                                    @Override
                                    public long getCreated() {
                                        return entry.created;
                                    }

                                    @Override
                                    public String getTopic() {
                                        return entry.purpose;
                                    }

                                    @Override
                                    public boolean isArchived() {
                                        return entry.archived;
                                    }

                                    @Override
                                    public List<String> getMemberIds() {
                                        // Returns the list that came out of the parcel, not a
                                        // copy.
                                        return entry.members;
                                    }

                                    @Override
                                    public String getPurpose() {
                                        return entry.ownerId;
                                    }

                                    @Override
                                    public String getCreatorId() {
                                        return entry.description;
                                    }
                                });
                            }
                            try {
                                callback.onGroups(list);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errorIndex) throws RemoteException {
                            try {
                                // The ordinal is decoded against RemoteGetGroupsCallback.Error,
                                // which must match the order used by the sending side.
                                callback.onError(RemoteProvider.RemoteGetGroupsCallback.Error.values()[errorIndex]);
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
            public void getUsers(String channelListVersionName, int timeoutS, final RemoteGetUsersCallback callback) throws ServiceException {
                try {
                    // The first argument goes unchanged to the remote requestUsers.
                    finalRemoteProvider.requestUsers(channelListVersionName, timeoutS, new SlackGetUsersCallback.Stub() {
                        @Override
                        public void onUsers(List<UserEntry> users) throws RemoteException {
                            ArrayList<SlackProvider.SlackUser> list = new ArrayList<>();
                            for (final UserEntry entry : users) {
                                list.add(new SlackProvider.SlackUser() {
                                    @Override
                                    public String getId() {
                                        return entry.id;
                                    }

                                    @Override
                                    public String getName() {
                                        return entry.name;
                                    }

                                    @Override
                                    public boolean isAdmin() {
                                        // Returns the entry's active field, which the sending side
                                        // filled from isAdmin.
                                        return entry.active;
                                    }
                                });
                            }
                            try {
                                callback.onUsers(list);
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError(int errorIndex) throws RemoteException {
                            try {
                                // The ordinal is decoded against RemoteGetUsersCallback.Error and
                                // follows the same range rule as the channel and group callbacks.
                                callback.onError(RemoteProvider.RemoteGetUsersCallback.Error.values()[errorIndex]);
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
                    finalRemoteProvider.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void unauthorize() throws ServiceException {
                try {
                    finalRemoteProvider.unauthorize();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // This helper is not part of the RemoteProvider interface; bind reaches it after
            // casting, and it wraps the settings so they can cross as the AIDL setConfig argument.
            public void setConfig(SlackProviderSettings settings) throws ServiceException {
                try {
                    finalRemoteProvider.setConfig(new SlackSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type comes from the actions package's SlackProvider, not from the cache
        // SlackProvider this class parcels.
        return io.selrera.actions.java.providers.SlackProvider.Type.SLACK;
    }

    /**
     * A Parcelable record for one channel sent through ISlackGetChannelsCallback; writeToParcel
     * and the Parcel constructor must keep the same field order and types.
     */
    public static class ChannelEntry implements Parcelable {

        public final String id;
        public final String name;
        public final long created;
        public final String purpose;
        public final boolean archived;
        public final boolean privateChannel;
        public final int memberCount;
        public final String ownerId;
        public final String description;

        /**
         * Arguments are stored in the order given, and both callers in this class rely on that
         * order rather than on the field names.
         */
        public ChannelEntry(String id, String name, long created, String purpose, boolean archived, boolean privateChannel, int memberCount, String ownerId, String description) {
            this.id = id;
            this.name = name;
            this.created = created;
            this.purpose = purpose;
            this.archived = archived;
            this.privateChannel = privateChannel;
            this.memberCount = memberCount;
            this.ownerId = ownerId;
            this.description = description;
        }

        /**
         * Reads fields in the same sequence writeToParcel writes them: string, string, long,
         * string, byte, byte, int, string, string.
         */
        protected ChannelEntry(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.created = in.readLong();
            this.purpose = in.readString();
            // Booleans travel as one byte each, 1 for true and 0 for false; any other byte value
            // reads as false.
            this.archived = in.readByte() == 1;
            this.privateChannel = in.readByte() == 1;
            this.memberCount = in.readInt();
            this.ownerId = in.readString();
            this.description = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeLong(this.created);
            dest.writeString(this.purpose);
            dest.writeByte((byte) (this.archived ? 1 : 0));
            dest.writeByte((byte) (this.privateChannel ? 1 : 0));
            dest.writeInt(this.memberCount);
            dest.writeString(this.ownerId);
            dest.writeString(this.description);
        }

        /**
         * Lets AIDL-generated code rebuild entries and entry arrays from a parcel.
         */
        public static final Creator<ChannelEntry> CREATOR = new Creator<ChannelEntry>() {
            @Override
            public ChannelEntry createFromParcel(Parcel source) {
                return new ChannelEntry(source);
            }

            @Override
            public ChannelEntry[] newArray(int size) {
                return new ChannelEntry[size];
            }
        };
    }

    /**
     * A Parcelable record for one group sent through SlackGetGroupsCallback; field order on write
     * and read must match.
     */
    public static class GroupEntry implements Parcelable {

        public final String id;
        public final String name;
        public final long created;
        public final String purpose;
        public final boolean archived;
        public final List<String> members;
        public final String ownerId;
        public final String description;

        public GroupEntry(String id, String name, long created, String purpose, boolean archived, List<String> members, String ownerId, String description) {
            this.id = id;
            this.name = name;
            this.created = created;
            this.purpose = purpose;
            this.archived = archived;
            this.members = members;
            this.ownerId = ownerId;
            this.description = description;
        }

        protected GroupEntry(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.created = in.readLong();
            this.purpose = in.readString();
            this.archived = in.readByte() == 1;
            // createStringArrayList pairs with writeStringList, and a null list written on the
            // sending side comes back as null.
            this.members = in.createStringArrayList();
            this.ownerId = in.readString();
            this.description = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeLong(this.created);
            dest.writeString(this.purpose);
            dest.writeByte((byte) (this.archived ? 1 : 0));
            dest.writeStringList(this.members);
            dest.writeString(this.ownerId);
            dest.writeString(this.description);
        }

        public static final Creator<GroupEntry> CREATOR = new Creator<GroupEntry>() {
            @Override
            public GroupEntry createFromParcel(Parcel source) {
                return new GroupEntry(source);
            }

            @Override
            public GroupEntry[] newArray(int size) {
                return new GroupEntry[size];
            }
        };
    }

    /**
     * A Parcelable record for one user with only id, name and a flag; the flag carries the admin
     * value.
     */
    public static class UserEntry implements Parcelable {

        public final String id;
        public final String name;
        public final boolean active;

        public UserEntry(String id, String name, boolean active) {
            this.id = id;
            this.name = name;
            this.active = active;
        }

        protected UserEntry(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            // The read order (string, string, byte) mirrors writeToParcel even though that method
            // is declared after this constructor.
            this.active = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeByte((byte) (this.active ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserEntry> CREATOR = new Creator<UserEntry>() {
            @Override
            public UserEntry createFromParcel(Parcel source) {
                return new UserEntry(source);
            }

            @Override
            public UserEntry[] newArray(int size) {
                return new UserEntry[size];
            }
        };
    }

    /**
     * Wraps SlackProviderSettings so they can appear as a Parcelable argument of the AIDL
     * setConfig method and in parcelSettings.
     */
    public static class SlackSettingsParcel implements Parcelable {

        public final SlackProviderSettings settings;

        public SlackSettingsParcel(SlackProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nothing is written; the reading side creates fresh settings.
        }

        protected SlackSettingsParcel(Parcel in) {
            // Every settings object built from a parcel is a new default instance, whatever the
            // sender held.
            settings = new SlackProviderSettings();
        }

        public static final Creator<SlackSettingsParcel> CREATOR = new Creator<SlackSettingsParcel>() {
            @Override
            public SlackSettingsParcel createFromParcel(Parcel source) {
                return new SlackSettingsParcel(source);
            }

            @Override
            public SlackSettingsParcel[] newArray(int size) {
                return new SlackSettingsParcel[size];
            }
        };
    }
}
