/*
 * Defines a binder contract for a WebOS provider and both ends of its transport: Stub, which a
 * service subclasses to receive calls, and Proxy, which a client uses to send them. A client
 * passes an IBinder to asInterface and gets back either the service object itself, when it lives
 * in the same process, or a Proxy. The Proxy packs the arguments into a Parcel and sends a
 * numbered transaction. The stub's onTransact unpacks the Parcel in the same order and calls the
 * matching abstract method, so each method's code number and argument order must agree on both
 * sides. Callback arguments travel as binders, so the service can call back into the client.
 */
package io.selrera.service.aidl.java.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.java.aidl.cache.providers.WebOSProviderParceler;

public interface IWebOSProvider extends IInterface {
    /**
     * Service-side base class: a subclass implements the seven operations, and this class routes
     * incoming transactions to them.
     */
    public static abstract class Stub extends Binder implements IWebOSProvider {

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process can find it. The descriptor names IWebOSProvider,
            // and remote callers must use exactly this string.
            attachInterface(this, "io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
        }

        /**
         * Returns null for a null binder. queryLocalInterface returns the object registered by the
         * constructor only when the binder belongs to this process, so local callers skip
         * parceling entirely. Any other binder is wrapped in a new Proxy on every call.
         */
        public static IWebOSProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
            if (iin != null && iin instanceof IWebOSProvider) {
                return (IWebOSProvider) iin;
            } else {
                return new Proxy(obj);
            }
        }

        /**
         * The stub is itself the binder handed to clients, so it returns itself.
         */
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 7 map to startScan, removeDevice, handshake, connect, subscribe,
            // setDisabled and setData, in that order. They must match the numbers each Proxy
            // method passes to transact.
            switch (code) {
                // The framework's descriptor query is answered without checking an interface
                // token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    return true;
                case 1: {
                    // enforceInterface checks the token that the proxy wrote first with
                    // writeInterfaceToken, and rejects a parcel built for another interface before
                    // any argument is read.
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    WebOSProviderScanCallback _arg0;
                    // The callback arrives as a raw binder and is wrapped by the callback type's
                    // own asInterface. A null binder becomes a null callback, and a binder from
                    // another process becomes a callback Proxy.
                    _arg0 = WebOSProviderScanCallback.Stub.asInterface(data.readStrongBinder());
                    this.startScan(_arg0);
                    // Writes the success marker that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    String _arg0;
                    // Read in the same position that the proxy's removeDevice writes the address.
                    _arg0 = data.readString();
                    this.removeDevice(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    String _arg0;
                    _arg0 = data.readString();
                    WebOSProviderHandshakeCallback _arg1;
                    // The address string is read before the callback binder, matching the order
                    // the proxy writes them; cases 4 and 5 follow the same layout.
                    _arg1 = WebOSProviderHandshakeCallback.Stub.asInterface(data.readStrongBinder());
                    this.handshake(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    String _arg0;
                    _arg0 = data.readString();
                    WebOSListAppsCallback _arg1;
                    _arg1 = WebOSListAppsCallback.Stub.asInterface(data.readStrongBinder());
                    this.connect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    String _arg0;
                    _arg0 = data.readString();
                    WebOSListInputsCallback _arg1;
                    _arg1 = WebOSListInputsCallback.Stub.asInterface(data.readStrongBinder());
                    this.subscribe(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    boolean _arg0;
                    // Any nonzero int reads as true; the proxy writes 1 for true and 0 for false.
                    _arg0 = (0 != data.readInt());
                    this.setDisabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    WebOSProviderParceler.WebOSSettingsParcel _arg0;
                    // A leading int says whether a settings parcel follows. 0 means the caller
                    // passed null, so setData receives null and nothing more is read.
                    if ((0 != data.readInt())) {
                        _arg0 = WebOSProviderParceler.WebOSSettingsParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setData(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the contract: each method writes the token and its arguments, sends a
         * two-way transaction on the wrapped binder, and blocks until the reply arrives.
         */
        private static class Proxy implements IWebOSProvider {
            /**
             * The binder that every transaction is sent to; it is set once, when asInterface
             * creates the Proxy.
             */
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void startScan(WebOSProviderScanCallback callback) throws RemoteException {
                // Both parcels come from a shared pool. The finally block recycles them even when
                // transact or readException throws, and neither may be touched afterwards.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    // Only the callback's binder is sent. A null callback is written as a null
                    // binder, which the stub turns back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a blocking call that returns only after the service has
                    // run startScan and written its reply.
                    binder.transact(1, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply; otherwise it
                    // consumes the success marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDevice(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    _data.writeString(address);
                    binder.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handshake(String address, WebOSProviderHandshakeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    _data.writeString(address);
                    // The address is written before the callback so that the stub's two reads line
                    // up.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    binder.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(String address, WebOSListAppsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    _data.writeString(address);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    binder.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribe(String address, WebOSListInputsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    _data.writeString(address);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    binder.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    // Encodes the boolean as an int. For example, setDisabled(true) writes 1,
                    // which the stub reads as 0 != 1, that is, true.
                    _data.writeInt((!disabled) ? 0 : 1);
                    binder.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setData(WebOSProviderParceler.WebOSSettingsParcel databundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.selrera.service.aidl.java.cache.providers.IWebOSProvider");
                    // Writes the presence flag that the stub checks: 1 followed by the settings
                    // parcel's own fields, or 0 alone for null.
                    if (databundle != null) {
                        _data.writeInt(1);
                        databundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    binder.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Operations that the Stub subclass implements and the Proxy forwards; each declares
     * RemoteException because the call may cross processes.
     */
    void setData(WebOSProviderParceler.WebOSSettingsParcel data) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    void subscribe(String address, WebOSListInputsCallback callback) throws RemoteException;

    void connect(String address, WebOSListAppsCallback callback) throws RemoteException;

    void handshake(String address, WebOSProviderHandshakeCallback callback) throws RemoteException;

    void removeDevice(String address) throws RemoteException;

    void startScan(WebOSProviderScanCallback callback) throws RemoteException;
}
