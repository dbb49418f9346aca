/*
 * Binder contract with fifteen methods between a client and a service. A client turns the
 * service's IBinder into an IBrirotoProvider with Stub.asInterface and calls the Proxy, which
 * writes a token and the arguments, sends one transaction and reads back a status header and any
 * result. On the service side, Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the abstract method the service implements and writes the reply. Callback arguments
 * travel as binders, so the service answers through proxies to objects that live in the client.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.BrirotoProviderParceler;

import java.util.List;

/**
 * Service contract whose transaction codes 1 to 15 are fixed by position, and Stub and Proxy must
 * agree on each one. Every call uses flag 0, so callers block until the service method returns.
 */
public interface IBrirotoProvider extends IInterface {
    /**
     * A service implementation extends this class and supplies the fifteen interface methods;
     * onTransact maps each code to exactly one of them.
     */
    public abstract static class Stub extends Binder implements IBrirotoProvider {
        public Stub() {
            // This lets asInterface return this instance directly to in-process callers instead of
            // wrapping it in a Proxy.
            this.attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
        }

        /**
         * Null in gives null out. A binder from the same process yields the local object, and any
         * other binder gets a Proxy.
         */
        public static IBrirotoProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder attached in this process
            // under this exact descriptor; a binder proxy to another process yields null.
            IInterface i = binder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
            // The instanceof test keeps an object that was attached under this descriptor but does
            // not implement the interface from being cast; such a binder also gets a Proxy.
            if (i != null && (i instanceof IBrirotoProvider)) {
                // A local caller then invokes the implementation directly on its own thread, with
                // no parceling, so arguments and results are passed by reference.
                return (IBrirotoProvider)i;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // Returning this lets the Stub itself be written with writeStrongBinder when it is
            // passed into another call.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For a remote caller these methods run on one of the service process's binder
            // threads. Each case reads exactly what the Proxy method with the same code writes
            // after the token, and it writes the no-exception header even when the method returns
            // nothing.
            switch (code) {
                case 1: {
                    // Rejects the call with SecurityException unless the Proxy wrote this exact
                    // descriptor as its token.
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    this.checkInstalled();
                    // The status header must come before any result. The Proxy calls readException
                    // before reading the payload.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Reads the single string the Proxy wrote after the token and passes it
                    // straight through.
                    this.expireTicket(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    List<BrirotoProviderParceler.Ticket> tickets = this.getTickets();
                    reply.writeNoException();
                    // A null list is written as a negative length and comes back as null from
                    // createTypedArrayList. An empty list comes back empty.
                    reply.writeTypedList(tickets);
                    return true;
                }
                case 4: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Same encoding as case 3 with Tracking elements; the Proxy rebuilds them with
                    // Tracking.CREATOR.
                    List<BrirotoProviderParceler.Tracking> trackings = this.getTrackings();
                    reply.writeNoException();
                    reply.writeTypedList(trackings);
                    return true;
                }
                case 5: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Starts as null, so a 0 flag leaves the implementation with a null request.
                    BrirotoProviderParceler.TicketRequest ticketRequest = null;
                    // A nullable parcelable is encoded as an int flag. 0 means null and nothing
                    // follows, while any other value means the request's fields come next. This
                    // pairs with the Proxy's writeInt(1) or writeInt(0).
                    int present = data.readInt();
                    if (present != 0) {
                        // CREATOR must read exactly the fields that TicketRequest.writeToParcel
                        // writes, or the callback binder that is read next comes from the wrong
                        // position.
                        ticketRequest = BrirotoProviderParceler.TicketRequest.CREATOR.createFromParcel(data);
                    }
                    // readStrongBinder returns null when the caller sent no callback, and
                    // asInterface passes that null through. The implementation can therefore
                    // receive a null callback.
                    this.requestLinkCode(ticketRequest, RequestLinkCodeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    BrirotoProviderParceler.TicketRequest ticketRequest = null;
                    int present = data.readInt();
                    if (present != 0) {
                        ticketRequest = BrirotoProviderParceler.TicketRequest.CREATOR.createFromParcel(data);
                    }
                    // Fields are read in the order the Proxy writes them: presence flag, request
                    // fields, managementUrl, then the callback binder. Reordering either side
                    // misaligns every later read.
                    this.startTracking(ticketRequest, data.readString(), IBrirotoLinkAccountCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    BrirotoProviderParceler.TicketRequest ticketRequest = null;
                    int present = data.readInt();
                    if (present != 0) {
                        ticketRequest = BrirotoProviderParceler.TicketRequest.CREATOR.createFromParcel(data);
                    }
                    // Same layout as case 5: flag, optional request fields, then the callback
                    // binder, which is wrapped here as a RequestLoginCodeCallback.
                    this.requestLoginCode(ticketRequest, RequestLoginCodeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // The arguments are read inline in call order: Java evaluates readString
                    // before readStrongBinder, which matches the Proxy writing the shortcode
                    // before the receiver.
                    this.watchTracking(data.readString(), IBrirotoLoginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Only the receiver binder follows the token; a null receiver reaches
                    // registerListener as null.
                    this.registerListener(IBrirotoLoginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Only the callback binder travels; a null callback is passed through as null.
                    this.requestLogout(LogoutCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // The result is computed before the header is written, and the int goes after
                    // the header, which is where the Proxy reads it.
                    boolean isLoggedIn = this.loggedIn();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(isLoggedIn ? 1 : 0);
                    return true;
                }
                case 12: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // stopTracking and showTracking (code 13) use the same single-string layout as
                    // expireTicket. Only the code tells them apart, so swapping the numbers would
                    // quietly call the other method.
                    this.stopTracking(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    this.showTracking(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Any nonzero int counts as disabled, not only the 1 the Proxy writes.
                    this.setDisabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    BrirotoProviderParceler.Invitation invitation = null;
                    int present = data.readInt();
                    if (present != 0) {
                        // Invitation.CREATOR reads the fields that Invitation.writeToParcel writes
                        // after the 1 flag.
                        invitation = BrirotoProviderParceler.Invitation.CREATOR.createFromParcel(data);
                    }
                    this.sendInvitation(invitation);
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the descriptor string without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    return true;
                }
            }
            // Codes not handled above fall through to Binder, which returns false for codes it
            // does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side. Each method writes the interface token first, then the arguments in the
         * same order the Stub reads them.
         */
        private static class Proxy implements IBrirotoProvider {
            /**
             * The service's binder: every call goes through its transact, and asBinder hands it
             * out.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder means that passing this proxy into another call
                // sends the service's own binder, not a second wrapper.
                return this.remote;
            }

            @Override
            public void checkInstalled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The request holds only the token, since checkInstalled takes no arguments.
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // transact throws a RemoteException here if the service process has died or
                    // the transaction cannot be delivered.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the service recorded in the reply header.
                    // Skipping this would leave the header unread in front of any result.
                    reply.readException();
                }
                finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void expireTicket(String ticketId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // A null ticketId is written as a null string, and readString then gives the
                    // Stub null.
                    data.writeString(ticketId);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<BrirotoProviderParceler.Ticket> getTickets() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // No arguments follow the token, and the whole result arrives in the reply.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // A null list sent by the service comes back as null here rather than as an
                    // empty list.
                    return reply.createTypedArrayList(BrirotoProviderParceler.Ticket.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<BrirotoProviderParceler.Tracking> getTrackings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Elements are built with Tracking.CREATOR, which must match how each Tracking
                    // wrote itself in case 4.
                    return reply.createTypedArrayList(BrirotoProviderParceler.Tracking.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestLinkCode(BrirotoProviderParceler.TicketRequest ticketRequest, RequestLinkCodeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // The presence flag lets a null request cross the boundary. The Stub then
                    // passes null to its implementation.
                    if (ticketRequest != null) {
                        data.writeInt(1);
                        // Flags 0 mark this as an ordinary argument write rather than a return
                        // value.
                        ticketRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is written as a null binder, and the Stub turns it back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 5 must match the case that reads a request flag, the request fields and
                    // a RequestLinkCodeCallback binder.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startTracking(BrirotoProviderParceler.TicketRequest ticketRequest, String managementUrl, IBrirotoLinkAccountCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    if (ticketRequest != null) {
                        data.writeInt(1);
                        ticketRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // managementUrl has to come after the request fields and before the callback,
                    // matching the Stub's read order.
                    data.writeString(managementUrl);
                    // The callback's asBinder gives either a local Stub or an existing proxy;
                    // either way the service receives a binder it can call back through.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestLoginCode(BrirotoProviderParceler.TicketRequest ticketRequest, RequestLoginCodeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    if (ticketRequest != null) {
                        data.writeInt(1);
                        ticketRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Same payload shape as requestLinkCode, sent under code 7, so the service
                    // routes it to requestLoginCode.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void watchTracking(String shortcode, IBrirotoLoginCallback receiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // The shortcode is written before the receiver because case 8 reads the string
                    // first.
                    data.writeString(shortcode);
                    data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IBrirotoLoginCallback receiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // A null receiver is written as a null binder, which case 9 hands to
                    // registerListener as null.
                    data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestLogout(LogoutCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean loggedIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    this.remote.transact(11, data, reply, 0);
                    // The header has to be consumed first. Reading the int before readException
                    // would return the header's 0 and report false.
                    reply.readException();
                    // Any nonzero value counts as logged in.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopTracking(String ticketId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    data.writeString(ticketId);
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showTracking(String ticketId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    data.writeString(ticketId);
                    // stopTracking and showTracking send identical payloads; only codes 12 and 13
                    // tell them apart.
                    this.remote.transact(13, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Written as 1 or 0 because Parcel carries booleans here as ints.
                    data.writeInt(disabled ? 1 : 0);
                    this.remote.transact(14, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendInvitation(BrirotoProviderParceler.Invitation invitation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IBrirotoProvider");
                    // Same presence-flag encoding as the request arguments. A null invitation
                    // writes only the 0 flag.
                    if (invitation != null) {
                        data.writeInt(1);
                        invitation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // No callback follows the invitation, so the reply carries only the header.
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Code 1 takes no arguments and returns nothing, so a service can signal a problem only by
     * throwing.
     */
    public void checkInstalled() throws RemoteException;

    public void expireTicket(String ticketId) throws RemoteException;

    /**
     * Code 3: a local caller gets the service's own list object, while a remote caller gets a new
     * ArrayList built from the reply.
     */
    public List<BrirotoProviderParceler.Ticket> getTickets() throws RemoteException;

    public List<BrirotoProviderParceler.Tracking> getTrackings() throws RemoteException;

    /**
     * Code 5: both arguments may be null across the binder, and the method returns nothing, so any
     * answer has to come through the callback.
     */
    public void requestLinkCode(BrirotoProviderParceler.TicketRequest ticketRequest, RequestLinkCodeCallback callback) throws RemoteException;

    /**
     * Code 6 is the only call that carries a request, a string and a callback, in that order.
     */
    public void startTracking(BrirotoProviderParceler.TicketRequest request, String managementUrl, IBrirotoLinkAccountCallback callback) throws RemoteException;

    public void requestLoginCode(BrirotoProviderParceler.TicketRequest request, RequestLoginCodeCallback callback) throws RemoteException;

    /**
     * Code 8: the receiver is wrapped as an IBrirotoLoginCallback, the same callback type that
     * registerListener takes.
     */
    public void watchTracking(String shortcode, IBrirotoLoginCallback receiver) throws RemoteException;

    public void registerListener(IBrirotoLoginCallback receiver) throws RemoteException;

    public void requestLogout(LogoutCallback callback) throws RemoteException;

    /**
     * Code 11: apart from the two list getters, this is the only call whose reply carries data
     * after the header.
     */
    public boolean loggedIn() throws RemoteException;

    public void stopTracking(String ticketId) throws RemoteException;

    public void showTracking(String ticketId) throws RemoteException;

    /**
     * Code 14: sent as an int and read back as nonzero meaning true.
     */
    public void setDisabled(boolean disabled) throws RemoteException;

    /**
     * Code 15: a null invitation is allowed and reaches the service as null.
     */
    public void sendInvitation(BrirotoProviderParceler.Invitation invitation) throws RemoteException;
}
