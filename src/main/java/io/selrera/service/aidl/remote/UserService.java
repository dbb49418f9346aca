/*
 * Defines the synchronous request side of the user service over Binder: registering listeners and
 * callbacks, logging in, signing up, requesting password resets and reading the current user
 * record. Stub.asInterface gives callers the in-process implementation or a Proxy. Each Proxy
 * method writes the interface token and its arguments, transacts under codes 1 to 9 and waits for
 * the reply. The service-side onTransact reads the arguments in the same order, calls the abstract
 * method and writes the reply. Callback arguments travel as binders and are rebuilt by each
 * callback type's asInterface.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.selrera.service.aidl.aidl.grabber.UserParcel;

public interface UserService extends IInterface {
    void addUserListener(String appId, UserListener listener) throws RemoteException;

    void setPassword(String password) throws RemoteException;

    UserParcel getUserRecord() throws RemoteException;

    void loginUser(String email, String password, LoginCallback callback) throws RemoteException;

    void loginWithFacebook(String token, FacebookLoginCallback callback) throws RemoteException;

    void addSessionCallback(LogoutResultCallback callback) throws RemoteException;

    void addLogoutCallback(LogoutCallback callback) throws RemoteException;

    void signUpUser(String firstName, String lastName, String email, String password, SignupCallback callback) throws RemoteException;

    void requestPasswordReset(String email, PasswordResetCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements UserService {
        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "io.selrera.service.aidl.mirrors.services.IUser");
        }

        /**
         * Null gives null. A local object registered as a UserService is returned directly, so
         * calls skip parceling; otherwise a Proxy wraps the binder.
         */
        public static UserService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IUser");
            if (iInterface != null && iInterface instanceof UserService)
                return (UserService) iInterface;
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies with the descriptor when the framework asks which interface this binder
                // serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IUser");
                    return true;
                }
                // Code 1 turns the listener binder back into a UserListener through
                // UserListener.Stub.asInterface, which yields null if the client sent a null
                // binder.
                case 1:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    this.addUserListener(data.readString(), UserListener.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header has to be written before any other reply data,
                    // because the Proxy always calls readException first.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    this.setPassword(data.readString());
                    reply.writeNoException();
                    return true;
                // Code 3 writes a presence marker before the record: 1 followed by the parcel's
                // fields, or 0 alone for null. For example, a null record gives a reply of
                // no-exception header then 0, and the Proxy returns null.
                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    UserParcel userRecord = this.getUserRecord();
                    reply.writeNoException();
                    if (userRecord != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the parcelable that it is being
                        // written as a return value.
                        userRecord.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    // Java evaluates arguments left to right, so the two strings are read in the
                    // order the Proxy wrote them, and then the callback binder.
                    this.loginUser(data.readString(), data.readString(), LoginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    this.loginWithFacebook(data.readString(), FacebookLoginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    // Code 6 carries only the callback binder, rebuilt as a LogoutResultCallback.
                    this.addSessionCallback(LogoutResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    this.addLogoutCallback(LogoutCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    // The four strings are read in order and then the callback binder, matching
                    // the Proxy's write order for code 8.
                    this.signUpUser(data.readString(), data.readString(), data.readString(), data.readString(), SignupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUser");
                    // Code 9 reads one string and then the callback binder.
                    this.requestPasswordReset(data.readString(), PasswordResetCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            // Other codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each method blocks in transact until the service's onTransact returns,
         * unlike the one-way callbacks.
         */
        private static class Proxy implements UserService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void addUserListener(String appId, UserListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                // A reply Parcel is needed because these calls are two-way and the service always
                // writes at least the exception header.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeString(appId);
                    // A null listener is sent as a null binder rather than being dereferenced.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags of 0 make this a blocking two-way call.
                    this.remote.transact(1, data, reply, 0);
                    // Throws here any exception recorded in the reply header. When the service
                    // wrote writeNoException, it only consumes that header.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, whether transact or
                    // readException threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPassword(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeString(appId);
                    // Code 2 sends a single string.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public UserParcel getUserRecord() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // A marker of 0 means the service had no record; otherwise CREATOR rebuilds
                    // the UserParcel from the remaining reply bytes.
                    return reply.readInt() != 0 ? UserParcel.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void loginUser(String appId, String email, LoginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeString(appId);
                    data.writeString(email);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 4 must stay paired with the case 4 branch, which reads the two strings
                    // and then the binder.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void loginWithFacebook(String token, FacebookLoginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeString(token);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 5 sends the token string followed by the callback binder.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addSessionCallback(LogoutResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 6 sends only the callback binder.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addLogoutCallback(LogoutCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 7 sends only the callback binder, which the service rebuilds as a
                    // LogoutCallback.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void signUpUser(String appId, String firstName, String lastName, String email, SignupCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeString(appId);
                    data.writeString(firstName);
                    data.writeString(lastName);
                    data.writeString(email);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 8 sends the four strings and then the binder, in the order case 8 reads
                    // them.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestPasswordReset(String email, PasswordResetCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUser");
                    data.writeString(email);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 9 sends the email string and then the callback binder, matching the
                    // case 9 reads.
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
