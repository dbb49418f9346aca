/*
 * Defines the binder callback that carries task notifications, each with one string identifier.
 * Stub is subclassed by the listener. Proxy is what the notifying side calls after
 * Stub.asInterface wraps the listener's binder. Every call is one-way, so the notifier never waits
 * and gets no reply. The stub just reads the token and the identifier, then dispatches on the
 * code. Codes are 1 for changed, 2 for added and 3 for removed, which is a different order from
 * the Receiver interface.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback for task changes; ManagerService.addObserver calls it.
 */
public interface Observer extends IInterface {
    void onTaskChanged(String identifier) throws RemoteException;

    void onTaskAdded(String identifier) throws RemoteException;

    void onTaskRemoved(String identifier) throws RemoteException;

    abstract class Stub extends Binder implements Observer {
        /**
         * Shared token for both directions. It is written first and checked by enforceInterface.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.Observer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Observer asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Returns the local Stub unchanged when it is in this process. Otherwise a Proxy is
            // created for the remote binder.
            return iin instanceof Observer ? (Observer) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Token check before the single string read. A mismatch throws rather than
                    // dispatching.
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onTaskChanged(_identifier);
                    // No reply is written because Proxy sends these as one-way calls with a null
                    // reply parcel.
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    // Code 2 is added here, while code 1 is changed. The numbering is positional
                    // and must stay in step with the Proxy.
                    onTaskAdded(_identifier);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onTaskRemoved(_identifier);
                    return true;
                }
            }
            // Codes outside 1 to 3 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements Observer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTaskChanged(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // One-way send with no reply parcel. An exception in the listener's handler
                    // does not reach the caller.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycles the pooled parcel even if transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onTaskAdded(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Uses code 2, matching case 2 and onTaskAdded in onTransact.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTaskRemoved(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Uses code 3, matching case 3 and onTaskRemoved.
                    remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** The same stub under the name that some callers use. */
    abstract class ObserverStub extends Stub {
    }
}
