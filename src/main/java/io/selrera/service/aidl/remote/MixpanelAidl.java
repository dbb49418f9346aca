/*
 * Defines the binder contract for sending analytics calls to another process. Stub is the serving
 * side and Proxy is the calling side. Unlike the callback interfaces in this package, all three
 * calls are two-way. The Proxy blocks until the stub has run the method and written a reply
 * header, then checks that header for an exception. Transaction codes are 1 for trackEvent, 2 for
 * trackEventWithProperties and 3 for flush. Arguments are strings, read back in the order they
 * were written.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the analytics service; MixpanelService serves it.
 */
public interface MixpanelAidl extends IInterface {
    void trackEvent(String identifier, String propertiesJson) throws RemoteException;

    void trackEventWithProperties(String identifier, String properties, String title) throws RemoteException;

    void flush() throws RemoteException;

    abstract class Stub extends Binder implements MixpanelAidl {
        /**
         * Token that every request starts with. Proxy and Stub must share it exactly.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.remote.MixpanelAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MixpanelAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from this process is returned as itself, so calls run directly without
            // parcels. Any other binder is wrapped in a Proxy.
            return iin instanceof MixpanelAidl ? (MixpanelAidl) iin : new Proxy(obj);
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
                    // A request whose token does not match is rejected before its strings are
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    // The two reads follow Proxy.trackEvent's write order, identifier then
                    // propertiesJson. Swapping them would silently swap the values.
                    String _propertiesJson = data.readString();
                    trackEvent(_identifier, _propertiesJson);
                    // Marks the reply as having no exception. Proxy.readException reads this
                    // header.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _identifier = data.readString();
                    // Three strings in write order: identifier, properties, title.
                    String _properties = data.readString();
                    String _title = data.readString();
                    trackEventWithProperties(_identifier, _properties, _title);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Code 3 carries no arguments beyond the token.
                    flush();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MixpanelAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void trackEvent(String identifier, String propertiesJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // A reply parcel is needed because these transactions are synchronous, unlike the
                // one-way callbacks.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    _data.writeString(propertiesJson);
                    // Flag 0 makes the call blocking: it returns only after the remote stub has
                    // finished trackEvent.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception that the serving side recorded in the reply. After
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trackEventWithProperties(String identifier, String properties, String title) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(identifier);
                    _data.writeString(properties);
                    _data.writeString(title);
                    // Code 2 must match case 2 in onTransact. Renumbering on only one side would
                    // route the call to the wrong method.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The parcel holds only the token. The call still waits for the reply header.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
