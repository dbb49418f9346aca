/*
 * Defines the one-way binder callback that streams scan wizard progress from the scanning side to
 * a listener in another process. The listener subclasses Stub. The scanning side wraps the
 * listener's binder with Stub.asInterface and calls the Proxy. Five codes are used: 1 for finished
 * with no argument, 2 to 4 for per-button events carrying a string identifier, and 5 for a failure
 * carrying one int. Every Proxy method writes the token first and then its argument. The stub's
 * matching case checks the token and reads that argument before calling the abstract method.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback of the scan wizard; FlicManagerStub.registerScanCallback calls it, the result as the ScanWizardResult ordinal.
 */
public interface ScanWizardCallbackAidl extends IInterface {
    void onScanFinished() throws RemoteException;

    void onButtonFound(String identifier) throws RemoteException;

    void onButtonVerified(String identifier) throws RemoteException;

    void onButtonFailed(String identifier) throws RemoteException;

    void onFailed(int result) throws RemoteException;

    abstract class Stub extends Binder implements ScanWizardCallbackAidl {
        /**
         * Token placed at the head of every transaction and verified by the stub. A different
         * string on either side makes every call fail.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.ScanWizardCallbackAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScanWizardCallbackAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process Stub is used as is. A remote binder is wrapped in a Proxy.
            return iin instanceof ScanWizardCallbackAidl ? (ScanWizardCallbackAidl) iin : new Proxy(obj);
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
                    // Code 1 has no payload after the token.
                    data.enforceInterface(DESCRIPTOR);
                    onScanFinished();
                    // No reply is written because all five calls arrive one-way.
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onButtonFound(_identifier);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Codes 2, 3 and 4 share the same shape of a token plus one string. Only the
                    // code tells found, verified and failed apart, so the numbers must match the
                    // Proxy exactly.
                    String _identifier = data.readString();
                    onButtonVerified(_identifier);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    onButtonFailed(_identifier);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int that Proxy.onFailed wrote. For example, onFailed(1) sends code
                    // 5 with 1, and this case passes 1 on.
                    int _result = data.readInt();
                    onFailed(_result);
                    return true;
                }
            }
            // Codes outside 1 to 5 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ScanWizardCallbackAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onScanFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way with no reply parcel: the scanning side does not block on the
                    // listener, and the listener's exceptions are not returned.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled on every path, including when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onButtonFound(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Code 2 pairs with case 2 and onButtonFound.
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onButtonVerified(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Code 3 pairs with case 3 and onButtonVerified.
                    remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onButtonFailed(String identifier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    // Code 4 pairs with case 4 and onButtonFailed.
                    remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFailed(int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    // Code 5 is the only code that carries an int.
                    remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
