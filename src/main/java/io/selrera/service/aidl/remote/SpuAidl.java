/*
 * Defines five string-list queries and the Binder code that carries them between processes.
 * Callers get an SpuAidl from Stub.asInterface, which returns the service's own Stub in the same
 * process and otherwise wraps the IBinder in a Proxy. Each Proxy method writes the interface
 * token, sends a blocking transaction with a fixed code from 1 to 5, rethrows any exception the
 * other side reported and reads back a string list. Stub.onTransact checks the token, maps the
 * same code to the matching method, writes a no-exception marker and then the list. Both sides
 * must agree on the descriptor and on every code.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder interface of the feature flags; SpuService serves it.
 */
public interface SpuAidl extends IInterface {
    /**
     * Carried as code 1 in both Stub.onTransact and Proxy; across processes a null list from the
     * service comes back as null, since writeStringList and createStringArrayList pass null
     * through.
     */
    List<String> getAvailableFeatures() throws RemoteException;

    /**
     * The codes are fixed literals in the switch and in Proxy: required 2, optional 3, keys 4,
     * disabled 5, so reordering these declarations does not renumber them.
     */
    List<String> getRequiredFeatures() throws RemoteException;

    List<String> getOptionalFeatures() throws RemoteException;

    List<String> getFeatureKeys() throws RemoteException;

    List<String> getDisabledFeatures() throws RemoteException;

    abstract class Stub extends Binder implements SpuAidl {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface on
         * the receiving side; asInterface also uses it to look up a local implementation.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.SpuAidl";

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface on this binder hand the
            // Stub itself to in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; an in-process caller gets the Stub and its calls run as plain
         * method calls with no parceling, while a remote binder gets a new Proxy on each call.
         */
        public static SpuAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof SpuAidl ? (SpuAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before any token check because the framework's descriptor query carries no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Throws SecurityException when the incoming token is not this descriptor, so
                    // a parcel written for another interface never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getAvailableFeatures();
                    // The marker must come before the list because Proxy calls readException
                    // first, which reads the first value of the reply as the status.
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getRequiredFeatures();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getOptionalFeatures();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getFeatureKeys();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getDisabledFeatures();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
            }
            // Codes outside 1 to 5 fall to Binder's default handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a binder in another process; each method is a blocking round trip over
         * remote.
         */
        private static class Proxy implements SpuAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<String> getAvailableFeatures() throws RemoteException {
                // Both parcels come from the framework pool and go back in the finally block even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so the thread waits until the service's
                    // onTransact has written the reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows here an exception the service wrote into the reply; after
                    // writeNoException's marker it returns and the list follows.
                    _reply.readException();
                    // Builds a new ArrayList from the reply, so the result stays valid after the
                    // parcel is recycled.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getRequiredFeatures() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getOptionalFeatures() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getFeatureKeys() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getDisabledFeatures() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 5 must stay equal to case 5 in onTransact, or this call would run a
                    // different query.
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
