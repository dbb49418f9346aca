/*
 * Passes two settings from a proxy holder to a SmartthingsProviderCallbackStub subclass: whether
 * the provider is disabled, and its SmartthingsSettings. setDisabled travels as code 0 with one
 * boolean, and setProviderConfig as code 2 with a typed object, both with flag 0. onTransact has
 * cases for exactly those two codes.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SmartthingsProviderParceler.SmartthingsSettings;

public interface SmartthingsProviderCallback extends IInterface {
    void setDisabled(boolean disabled) throws RemoteException;
    void setProviderConfig(SmartthingsSettings settings) throws RemoteException;

abstract class SmartthingsProviderCallbackStub extends Binder implements SmartthingsProviderCallback {
    static public SmartthingsProviderCallback asInterface(IBinder remote) {
        return new SmartthingsProviderCallbackProxy(remote);
    }

    private static class SmartthingsProviderCallbackProxy implements SmartthingsProviderCallback {
        /**
         * Only the constructor sets binder, and asBinder returns it unchanged.
         */
        private IBinder binder;

        public SmartthingsProviderCallbackProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void setDisabled(boolean disabled) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeBoolean(disabled);
            binder.invoke(0, _parcel, 0);
        }
        @Override
        public void setProviderConfig(SmartthingsSettings settings) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeTypedObject(settings);
            // The only codes used here are 0 and 2. The number passed to invoke must match a case
            // below, because a code with no case, such as 1, reaches Binder.onTransact.
            binder.invoke(2, _parcel, 0);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        switch(code) {
            case 0: {
                setDisabled(parcel.readBoolean());
                return new Parcel();
            }
            case 2: {
                // readTypedObject rebuilds the settings with SmartthingsSettings.CREATOR,
                // mirroring writeTypedObject in the proxy.
                setProviderConfig(parcel.<SmartthingsSettings>readTypedObject(SmartthingsSettings.CREATOR));
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
