/*
 * Exposes control of a Wink provider over the binder. Five operations are encoded as ids 0 to 4.
 * The client Proxy writes each call into a Parcel and calls invoke with flag 0. The service's
 * Stub.onTransact reads the fields back in order and calls its implementation. Credentials for
 * authorize travel as four strings in a fixed order. registerCallback passes a VoidResultCallback
 * binder, which the service wraps in a Proxy so it can report back across the binder.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.WinkProviderParceler;

public interface WinkProviderService extends IInterface {
  abstract class Stub extends Binder implements WinkProviderService {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static WinkProviderService asInterface(IBinder binder) {
      return new WinkProviderService.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      switch (transactionId) {
        case 0:
        {
          setDisabled(in.readBoolean());
          return new Parcel();
        }
        case 1:
        {
          // unauthorize takes no arguments, so this case reads nothing from the Parcel.
          unauthorize();
          return new Parcel();
        }
        case 2:
        {
          // Settings are rebuilt through WinkProviderParceler.WinkSettingsParcel.CREATOR, which
          // must match the type that addProvider writes with writeTypedObject.
          addProvider(in.readTypedObject(WinkProviderParceler.WinkSettingsParcel.CREATOR));
          return new Parcel();
        }
        case 3:
        {
          // Java evaluates the four reads left to right, giving clientId, clientSecret, accessToken
          // and refreshToken in the order the Proxy writes them. Reordering parameters on one side
          // only would swap values without any error.
          authorize(in.readString(), in.readString(), in.readString(), in.readString());
          return new Parcel();
        }
        case 4:
        {
          // The only callback this service accepts is a VoidResultCallback, which receives
          // argument-free onSuccess and onError calls.
          registerCallback(VoidResultCallback.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements WinkProviderService {
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void setDisabled(boolean disabled) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeBoolean(disabled);
        remote.invoke(0, _data, 0);
      }
      @Override
      public void unauthorize() throws RemoteException {
        // With no arguments, the Proxy sends an empty Parcel under id 1.
        remote.invoke(1, new Parcel(), 0);
      }
      @Override
      public void addProvider(WinkProviderParceler.WinkSettingsParcel settings) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeTypedObject(settings);
        remote.invoke(2, _data, 0);
      }
      @Override
      public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(clientId);
        _data.writeString(clientSecret);
        _data.writeString(accessToken);
        _data.writeString(refreshToken);
        remote.invoke(3, _data, 0);
      }
      @Override
      public void registerCallback(VoidResultCallback callback) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeInterface(callback);
        // The callback travels as an interface binder, which case 4 reads back with readBinder.
        remote.invoke(4, _data, 0);
      }
    }
  }

  void setDisabled(boolean disabled) throws RemoteException;
  void unauthorize() throws RemoteException;
  void addProvider(WinkProviderParceler.WinkSettingsParcel settings) throws RemoteException;
  void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException;
  void registerCallback(VoidResultCallback callback) throws RemoteException;
}
