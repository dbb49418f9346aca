/*
 * Converts Briroto provider settings, the share flag and the remote provider interface to and from
 * Parcel form so they can cross a process boundary. On the serving side, parcelRemote wraps a
 * local BrirotoRemote in an IBrirotoProvider.Stub binder. On the calling side,
 * unparcelRemoteProvider wraps the received binder in a BrirotoRemote whose methods forward to it.
 * Errors are translated at each hop: ServiceException becomes IllegalStateException carrying only
 * its text on the serving side, and RemoteException or IllegalStateException become
 * ServiceException on the calling side. The nested Parcelable classes carry data in the AIDL
 * calls, and each one's parcel constructor must read fields in the order its writeToParcel writes
 * them.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IBrirotoLinkAccountCallback;
import io.selrera.service.aidl.android.cache.providers.IBrirotoLoginCallback;
import io.selrera.service.aidl.android.cache.providers.LogoutCallback;
import io.selrera.service.aidl.android.cache.providers.IBrirotoProvider;
import io.selrera.service.aidl.android.cache.providers.RequestLinkCodeCallback;
import io.selrera.service.aidl.android.cache.providers.RequestLoginCodeCallback;
import io.selrera.service.android.cache.providers.BrirotoProvider;
import io.selrera.settings.android.alarm.BrirotoSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries Briroto provider settings, share data and the remote interface across a Binder boundary.
 * Each parcel method must be read back by its matching unparcel method, in the same order.
 */
public class BrirotoProviderParceler implements ProviderParceler<BrirotoSettings, BrirotoProvider.ShareSetting, BrirotoProvider.BrirotoRemote> {

    /**
     * Parcelable pair of user id and tracking id that getTrackings returns across the binder.
     * Either string may be null, because writeString and readString both carry null.
     */
    public static class Tracking implements Parcelable {
        public final String userId;
        public final String trackingId;

        public Tracking(String userId, String trackingId) {
            this.userId = userId;
            this.trackingId = trackingId;
        }

        public String getUserId() {
            return userId;
        }

        public String getTrackingId() {
            return trackingId;
        }

        /**
         * Reads userId then trackingId, the same order writeToParcel writes them. Both fields are
         * strings, so swapping the order here would silently exchange the two ids rather than
         * fail.
         */
        protected Tracking(Parcel in) {
            userId = in.readString();
            trackingId = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(trackingId);
        }

        /**
         * The AIDL-generated code uses CREATOR to rebuild typed values such as the List<Tracking>
         * reply, so the field must stay public static and named CREATOR.
         */
        public static final Creator<Tracking> CREATOR = new Creator<Tracking>() {
            @Override
            public Tracking createFromParcel(Parcel in) {
                return new Tracking(in);
            }

            @Override
            public Tracking[] newArray(int size) {
                return new Tracking[size];
            }
        };
    }

    /**
     * Parcelable copy of a ticket. The times are longs and state and duration are ints, matching
     * the BrirotoProvider.Ticket accessors.
     */
    public static class Ticket implements Parcelable {
        public final String id;
        public final String message;
        public final long startTime;
        public final long endTime;
        public final int state;
        public final int duration;

        /**
         * The serving side's getTickets builds one of these from the six BrirotoProvider.Ticket
         * accessors, in this argument order.
         */
        public Ticket(String id, String message, long startTime, long endTime, int state, int duration) {
            this.id = id;
            this.message = message;
            this.startTime = startTime;
            this.endTime = endTime;
            this.state = state;
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * The read order is string, string, long, long, int, int, mirroring writeToParcel. Reading
         * an int where a long was written would shift every later field, so both methods must
         * change together.
         */
        protected Ticket(Parcel in) {
            id = in.readString();
            message = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            state = in.readInt();
            duration = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(message);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeInt(state);
            dest.writeInt(duration);
        }

        public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
            @Override
            public Ticket createFromParcel(Parcel in) {
                return new Ticket(in);
            }

            @Override
            public Ticket[] newArray(int size) {
                return new Ticket[size];
            }
        };
    }

    /**
     * Request argument for the link-code, tracking and login-code calls. It has no public
     * constructor, so it is only built from a Parcel through CREATOR.
     */
    public static class TicketRequest implements Parcelable {
        public final BrirotoProvider.ProfileParcel.Type type;
        public final String address;

        protected TicketRequest(Parcel in) {
            // The enum is carried as its ordinal, so both processes must declare the Type
            // constants in the same order. For example, ordinal 1 written by the sender becomes
            // values()[1] here. A value outside the array throws ArrayIndexOutOfBoundsException.
            type = BrirotoProvider.ProfileParcel.Type.values()[in.readInt()];
            address = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // ordinal() throws NullPointerException if type is null, so a request must always
            // carry a type.
            dest.writeInt(type.ordinal());
            dest.writeString(address);
        }

        public static final Creator<TicketRequest> CREATOR = new Creator<TicketRequest>() {
            @Override
            public TicketRequest createFromParcel(Parcel in) {
                return new TicketRequest(in);
            }

            @Override
            public TicketRequest[] newArray(int size) {
                return new TicketRequest[size];
            }
        };
    }

    /**
     * Wraps settings for the sendInvitation call and for parcelSettings. Across processes no
     * settings content is transferred; only within one process does the settings reference itself
     * arrive.
     */
    public static class Invitation implements Parcelable {
        /**
         * Set from the constructor argument when built locally, or to a new default
         * BrirotoSettings when rebuilt from a Parcel.
         */
        public final BrirotoSettings settings;

        public Invitation(BrirotoSettings settings) {
            this.settings = settings;
        }

        // The settings hold no state, so a fresh instance is created instead of reading the parcel.
        protected Invitation(Parcel in) {
            settings = new BrirotoSettings();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes zero bytes, which matches the parcel constructor reading none. Any field added
         * here must also be read there, in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
            @Override
            public Invitation createFromParcel(Parcel in) {
                return new Invitation(in);
            }

            @Override
            public Invitation[] newArray(int size) {
                return new Invitation[size];
            }
        };
    }

    @Override
    public void parcelSettings(Parcel parcel, BrirotoSettings settings) {
        // Pairs with unparcelSettings, which reads the value back through Invitation.CREATOR.
        // Because Invitation writes nothing, the given settings do not affect the parcel's
        // content.
        ParcelHelper.writeParcelable(parcel, new Invitation(settings), 0);
    }

    @Override
    public BrirotoSettings unparcelSettings(Parcel parcel) {
        // Always yields a fresh BrirotoSettings built by the Invitation parcel constructor, never
        // the instance that was parcelled.
        Invitation invite = ParcelHelper.readParcelable(parcel, Invitation.CREATOR);
        return invite.settings;
    }

    @Override
    public void parcelData(Parcel parcel, BrirotoProvider.ShareSetting data) {
        // The share setting is reduced to a single byte: 1 when enabled, otherwise 0. No other
        // state of the ShareSetting is carried.
        parcel.writeByte((byte) (data.isEnabled() ? 1 : 0));
    }

    @Override
    public BrirotoProvider.ShareSetting unparcelProviderData(Parcel parcel) {
        // Only the byte value 1 counts as enabled. A written 1 gives true, and 0 or any other byte
        // gives false.
        final boolean enabled = parcel.readByte() == 1;
        // The flag is captured in a final local, so the returned ShareSetting is fixed at the
        // value read and does not follow later changes on the sending side.
        return new BrirotoProvider.ShareSetting() {
            @Override
            public boolean isEnabled() {
                return enabled;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel parcel, final BrirotoProvider.BrirotoRemote remote) {
        // writeStrongInterface writes the stub's binder, and the receiver gets it back through
        // readStrongBinder in unparcelRemoteProvider. Every method of this stub acts on the
        // captured remote, so that object serves calls for as long as the binder is held.
        parcel.writeStrongInterface(new IBrirotoProvider.Stub() {
            @Override
            public void sendInvitation(final Invitation invitation) throws RemoteException {
                try {
                    // Across processes this receives the default BrirotoSettings made by the
                    // Invitation parcel constructor. Within one process it receives the caller's
                    // own settings object.
                    remote.bind(invitation.settings);
                } catch (ServiceException e) {
                    // Only the exception's toString text is kept; the cause and its stack are not
                    // passed on. unparcelRemoteProvider catches IllegalStateException and wraps it
                    // back into a ServiceException.
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void checkInstalled() throws RemoteException {
                try {
                    remote.checkInstalled();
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
            public void requestLinkCode(TicketRequest request, final RequestLinkCodeCallback callback) throws RemoteException {
                try {
                    remote.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void startTracking(TicketRequest request, String linkCode, final IBrirotoLinkAccountCallback callback) throws RemoteException {
                try {
                    remote.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void requestLoginCode(TicketRequest request, final RequestLoginCodeCallback callback) throws RemoteException {
                try {
                    remote.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void watchTracking(String loginCode, final IBrirotoLoginCallback callback) throws RemoteException {
                try {
                    remote.checkInstalled();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void registerListener(final IBrirotoLoginCallback listener) throws RemoteException {
                try {
                    // Bridges the binder listener to remote.login through a ResultCallback
                    // adapter, so the local implementation reports results without knowing about
                    // Binder. A RemoteException from the listener, such as one raised when its
                    // process has died, reaches the local code as a ServiceException.
                    remote.login(new BrirotoProvider.BrirotoRemote.ResultCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                // An IllegalStateException is caught as well, because the caller's
                                // own bridge in login turns its ServiceException into that type.
                                listener.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                listener.onError();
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
            public void requestLogout(final LogoutCallback callback) throws RemoteException {
                try {
                    // Same bridging as registerListener, but through an ActionCallback to
                    // remote.logout, reporting to the LogoutCallback binder.
                    remote.logout(new BrirotoProvider.BrirotoRemote.ActionCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException | IllegalStateException e) {
                                throw new ServiceException(e);
                            }
                        }

                        @Override
                        public void onError() throws ServiceException {
                            try {
                                callback.onError();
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
            public boolean loggedIn() throws RemoteException {
                try {
                    // The boolean is returned in the binder reply. A ServiceException yields no
                    // value and surfaces as IllegalStateException instead.
                    return remote.loggedIn();
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void stopTracking(String trackingId) throws RemoteException {
                try {
                    // The tracking id is passed through unchanged; no check is made here that it
                    // exists.
                    remote.stopTracking(trackingId);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void showTracking(String trackingId) throws RemoteException {
                try {
                    remote.showTracking(trackingId);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void expireTicket(String ticketId) throws RemoteException {
                try {
                    // The ticket id is passed through unchanged.
                    remote.expireTicket(ticketId);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public List<Ticket> getTickets() throws RemoteException {
                // Each BrirotoProvider.Ticket is copied into the Parcelable Ticket so it can be
                // written into the reply. All six fields are copied, including state and duration.
                // An empty source gives an empty list.
                List<Ticket> tickets = new ArrayList<>();
                try {
                    for (final BrirotoProvider.Ticket ticket : remote.getTickets()) {
                        tickets.add(new Ticket(ticket.getId(), ticket.getMessage(), ticket.getStartTime(), ticket.getEndTime(), ticket.getState(), ticket.getDuration()));
                    }
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
                return tickets;
            }

            @Override
            public List<Tracking> getTrackings() throws RemoteException {
                // Each BrirotoProvider.TrackingUser is copied into a Parcelable Tracking so it can
                // be written into the reply. An empty source gives an empty list.
                List<Tracking> trackings = new ArrayList<>();
                try {
                    // If remote.getTrackings throws partway through, the partly filled list is
                    // discarded and only the IllegalStateException reaches the caller.
                    for (final BrirotoProvider.TrackingUser tracking : remote.getTrackings()) {
                        trackings.add(new Tracking(tracking.getUserId(), tracking.getTrackingId()));
                    }
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
                return trackings;
            }
        });
    }

    @Override
    public BrirotoProvider.BrirotoRemote unparcelRemoteProvider(Parcel parcel) {
        // The generated asInterface returns the stub object itself when the binder lives in this
        // process, and otherwise a proxy that parcels each call. In the same-process case,
        // Invitation and Ticket objects are therefore passed by reference, not copied. A null
        // binder makes asInterface return null.
        final IBrirotoProvider stub = IBrirotoProvider.Stub.asInterface(parcel.readStrongBinder());
        // Each method calls the stub and converts RemoteException and IllegalStateException into
        // ServiceException, so users of BrirotoRemote handle a single checked exception type.
        return new BrirotoProvider.BrirotoRemote() {
            @Override
            public void bind(Schema settings) throws ServiceException {
                // The cast throws ClassCastException for any Schema that is not an BrirotoSettings,
                // so callers must pass only that type.
                sendInvitation((BrirotoSettings) settings);
            }

            @Override
            public void checkInstalled() throws ServiceException {
                try {
                    // An IllegalStateException raised by the serving side's bridge arrives here
                    // and is wrapped together with binder transport failures.
                    stub.checkInstalled();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void expireTicket(String ticketId) throws ServiceException {
                try {
                    stub.expireTicket(ticketId);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public List<BrirotoProvider.Ticket> getTickets() throws ServiceException {
                try {
                    List<BrirotoProvider.Ticket> tickets = new ArrayList<>();
                    // Each received Ticket is adapted back to the BrirotoProvider.Ticket view. The
                    // list is built fully before returning, so a RemoteException leaves the caller
                    // with no partial result.
                    for (final Ticket ticket : stub.getTickets()) {
                        // The adapter keeps a reference to the received Ticket and reads it on
                        // each call. Ticket's fields are final, so repeated reads always give the
                        // same values.
                        tickets.add(new BrirotoProvider.Ticket() {
                            @Override
                            public String getId() {
                                return ticket.getId();
                            }

                            @Override
                            public String getMessage() {
                                return ticket.getMessage();
                            }

                            @Override
                            public long getStartTime() {
                                return ticket.getStartTime();
                            }

                            @Override
                            public long getEndTime() {
                                return ticket.getEndTime();
                            }

                            @Override
                            public int getState() {
                                // Ticket has getters only for id, message and the two times, so
                                // state and duration are read from its public final fields.
                                return ticket.state;
                            }

                            @Override
                            public int getDuration() {
                                return ticket.duration;
                            }
                        });
                    }
                    return tickets;
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public List<BrirotoProvider.TrackingUser> getTrackings() throws ServiceException {
                try {
                    List<BrirotoProvider.TrackingUser> trackings = new ArrayList<>();
                    // Mirrors getTickets: each received Tracking is adapted to the TrackingUser
                    // view, and the list is complete before it is returned.
                    for (final Tracking tracking : stub.getTrackings()) {
                        trackings.add(new BrirotoProvider.TrackingUser() {
                            @Override
                            public String getUserId() {
                                return tracking.getUserId();
                            }

                            @Override
                            public String getTrackingId() {
                                return tracking.getTrackingId();
                            }
                        });
                    }
                    return trackings;
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void login(final ResultCallback callback) throws ServiceException {
                try {
                    // A new IBrirotoLoginCallback stub is created on each call and passed as a
                    // binder, so the serving process calls back into this one. If the caller's
                    // ResultCallback throws ServiceException, it becomes an IllegalStateException.
                    // registerListener's adapter on the serving side wraps that again in a
                    // ServiceException.
                    stub.registerListener(new IBrirotoLoginCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                // Only the text is carried over. The callback interface methods
                                // declare just RemoteException, so a checked ServiceException
                                // cannot be thrown from here directly.
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
            public void logout(final ActionCallback callback) throws ServiceException {
                try {
                    // Same callback bridging as login, for the logout result.
                    stub.requestLogout(new LogoutCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            try {
                                callback.onSuccess();
                            } catch (ServiceException e) {
                                throw new IllegalStateException(e.toString());
                            }
                        }

                        @Override
                        public void onError() throws RemoteException {
                            try {
                                callback.onError();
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
            public boolean loggedIn() throws ServiceException {
                try {
                    // Returns the serving side's answer. Any failure becomes a ServiceException
                    // rather than a default false.
                    return stub.loggedIn();
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void stopTracking(String trackingId) throws ServiceException {
                try {
                    // The id goes to the serving side's remote.stopTracking unchanged.
                    stub.stopTracking(trackingId);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void showTracking(String trackingId) throws ServiceException {
                try {
                    // The id goes to the serving side's remote.showTracking unchanged.
                    stub.showTracking(trackingId);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    // The flag goes to the serving side's remote.setDisabled unchanged.
                    stub.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // Carries no @Override and is reached through bind. Across processes only the empty
            // Invitation is written, so the serving side's remote.bind sees a default
            // BrirotoSettings. Within one process it sees the same settings object passed here.
            public void sendInvitation(BrirotoSettings settings) throws ServiceException {
                try {
                    stub.sendInvitation(new Invitation(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported BrirotoProvider is a different class with the same
        // simple name.
        return io.selrera.actions.android.providers.BrirotoProvider.Type.BRIROTO;
    }
}
