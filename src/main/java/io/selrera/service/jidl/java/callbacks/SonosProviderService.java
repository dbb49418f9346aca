/*
 * Controls a device provider on the far side of the rpc layer: enabling it, setting its
 * SettingsParcel, scanning, renaming devices, removing them and refreshing one. The client gets a
 * proxy from SonosProviderServiceStub.asInterface. Each method packs its arguments into a new
 * Parcel and invokes code 0 or one of codes 2 to 6, with flag 0. A server subclass implements the
 * methods, and onTransact reads the arguments back in write order. startScan and refresh send
 * callbacks as binders, which the server rewraps as PlaybackStateCallback and SuccessErrorCallback
 * proxies so it can report back.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SonosProviderParceler.SettingsParcel;

public interface SonosProviderService extends IInterface {
    void setDisabled(boolean disabled) throws RemoteException;
    void setProviderConfig(SettingsParcel settings) throws RemoteException;
    void startScan(PlaybackStateCallback callback) throws RemoteException;
    void changeName(String id, String name) throws RemoteException;
    void removeDevice(String deviceId) throws RemoteException;
    void refresh(String id, SuccessErrorCallback callback) throws RemoteException;

abstract class SonosProviderServiceStub extends Binder implements SonosProviderService {
    static public SonosProviderService asInterface(IBinder remote) {
        return new SonosProviderServiceProxy(remote);
    }

    private static class SonosProviderServiceProxy implements SonosProviderService {
        private IBinder binder;

        public SonosProviderServiceProxy(IBinder binder) {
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
        public void setProviderConfig(SettingsParcel settings) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeTypedObject(settings);
            // setProviderConfig uses code 2 and startScan uses 3, and no method in this interface
            // uses code 1.
            binder.invoke(2, _parcel, 0);
        }
        @Override
        public void startScan(PlaybackStateCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            // Only the callback is written. Case 3 reads it back with readBinder and wraps it with
            // PlaybackStateCallbackStub.asInterface.
            _parcel.writeInterface(callback);
            binder.invoke(3, _parcel, 0);
        }
        @Override
        public void changeName(String id, String name) throws RemoteException {
            Parcel _parcel = new Parcel();
            // id is written before name, and case 4 reads two strings in that order. Reversing one
            // side swaps the two values silently.
            _parcel.writeString(id);
            _parcel.writeString(name);
            binder.invoke(4, _parcel, 0);
        }
        @Override
        public void removeDevice(String deviceId) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(deviceId);
            binder.invoke(5, _parcel, 0);
        }
        @Override
        public void refresh(String id, SuccessErrorCallback callback) throws RemoteException {
            Parcel _parcel = new Parcel();
            // id goes first and the callback binder second, matching the
            // readString-then-readBinder order in case 6.
            _parcel.writeString(id);
            _parcel.writeInterface(callback);
            binder.invoke(6, _parcel, 0);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected Parcel onTransact(int code, Parcel parcel, int flags) throws RemoteException {
        // Each handled case replies with an empty Parcel, and codes without a case, including 1,
        // reach Binder.onTransact.
        switch(code) {
            case 0: {
                setDisabled(parcel.readBoolean());
                return new Parcel();
            }
            case 2: {
                setProviderConfig(parcel.<SettingsParcel>readTypedObject(SettingsParcel.CREATOR));
                return new Parcel();
            }
            case 3: {
                startScan(PlaybackStateCallback.PlaybackStateCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
            case 4: {
                // Left-to-right argument evaluation keeps the first read in id and the second in name.
                changeName(parcel.readString(), parcel.readString());
                return new Parcel();
            }
            case 5: {
                // Reads one string into deviceId, matching the single writeString in removeDevice.
                removeDevice(parcel.readString());
                return new Parcel();
            }
            case 6: {
                // The server receives a SuccessErrorCallback proxy, so calling onSuccess or
                // onError on it sends code 0 or 1 back to the client's stub.
                refresh(parcel.readString(), SuccessErrorCallback.SuccessErrorCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
        }
        return super.onTransact(code, parcel, flags);
    }
}
}
