package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.SonosProviderParceler.SettingsParcel;

/**
 * Uses codes 0 and 2 through 6; no method is assigned code 1. Arguments are written and read in
 * declaration order.
 */
public interface SonosProviderService extends IInterface {
    void setEnabled(boolean e) throws RemoteException;
    void setProviderConfig(SettingsParcel s) throws RemoteException;
    void registerPlaybackCallback(PlaybackStateCallback c) throws RemoteException;
    void changeName(String c, String b) throws RemoteException;
    void setHostName(String h) throws RemoteException;
    void registerResultCallback(String c, SuccessErrorCallback s) throws RemoteException;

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
        public void setEnabled(boolean e) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeBoolean(e);
            binder.invoke(0, _parcel, 0);
        }
        @Override
        public void setProviderConfig(SettingsParcel s) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeTypedObject(s);
            // Code 2 is paired with readTypedObject(SettingsParcel.CREATOR) in case 2.
            binder.invoke(2, _parcel, 0);
        }
        @Override
        public void registerPlaybackCallback(PlaybackStateCallback c) throws RemoteException {
            Parcel _parcel = new Parcel();
            // The callback goes across as a binder, and case 3 rebuilds a proxy from it.
            _parcel.writeInterface(c);
            binder.invoke(3, _parcel, 0);
        }
        @Override
        public void changeName(String c, String b) throws RemoteException {
            Parcel _parcel = new Parcel();
            // c is written before b, and case 4 reads two strings in that order. Reversing one
            // side swaps the two values silently.
            _parcel.writeString(c);
            _parcel.writeString(b);
            binder.invoke(4, _parcel, 0);
        }
        @Override
        public void setHostName(String h) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(h);
            binder.invoke(5, _parcel, 0);
        }
        @Override
        public void registerResultCallback(String c, SuccessErrorCallback s) throws RemoteException {
            Parcel _parcel = new Parcel();
            _parcel.writeString(c);
            // The string precedes the binder, matching the read order in case 6.
            _parcel.writeInterface(s);
            binder.invoke(6, _parcel, 0);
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
                setEnabled(parcel.readBoolean());
                return new Parcel();
            }
            case 2: {
                setProviderConfig(parcel.<SettingsParcel>readTypedObject(SettingsParcel.CREATOR));
                return new Parcel();
            }
            case 3: {
                registerPlaybackCallback(PlaybackStateCallback.PlaybackStateCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
            case 4: {
                // Left-to-right argument evaluation keeps the first read in c and the second in b.
                changeName(parcel.readString(), parcel.readString());
                return new Parcel();
            }
            case 5: {
                setHostName(parcel.readString());
                return new Parcel();
            }
            case 6: {
                registerResultCallback(parcel.readString(), SuccessErrorCallback.SuccessErrorCallbackStub.asInterface(parcel.readBinder()));
                return new Parcel();
            }
        }
        // Code 1 and any code above 6 reach the Binder default.
        return super.onTransact(code, parcel, flags);
    }
}
}
