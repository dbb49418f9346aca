/*
 * Passes a named UI event with a JSON string payload from one process to another over Binder. The
 * Proxy writes the event name and then the payload under code 1 as a one-way transaction. The
 * Stub's onTransact reads them back in the same order and calls notifyUi.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UiCallback extends IInterface {
    void notifyUi(String eventName, String jsonData) throws RemoteException;

    abstract class Stub extends Binder implements UiCallback {
        /**
         * Returns null for null. If queryLocalInterface finds an object registered under this
         * descriptor that is a UiCallback, that object is returned; otherwise a Proxy wraps the
         * binder.
         */
        public static UiCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface("io.selrera.service.aidl.mirrors.services.IUICallback");
            if (iInterface != null && iInterface instanceof UiCallback)
                return (UiCallback) iInterface;
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.service.aidl.mirrors.services.IUICallback");
                    return true;
                }
                // The event name is read before the JSON data, matching the order in which the
                // Proxy writes them.
                case 1: {
                    data.enforceInterface("io.selrera.service.aidl.mirrors.services.IUICallback");
                    String eventName = data.readString();
                    String jsonData = data.readString();
                    this.notifyUi(eventName, jsonData);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements UiCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyUi(String eventName, String jsonData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.selrera.service.aidl.mirrors.services.IUICallback");
                    data.writeString(eventName);
                    data.writeString(jsonData);
                    // No reply Parcel is passed because the one-way call never waits for the
                    // receiver.
                    this.remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
