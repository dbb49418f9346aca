/*
 * Streams device events from a provider to a listener over the binder. The provider holds a Proxy
 * and calls the methods for a device found, lost or updated, each with a string id, then onStop or
 * onError with an int code. Each call becomes a Parcel sent under ids 0 to 4. The listener's
 * Stub.onTransact reads the same fields back and dispatches them to its implementation.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface StatusListener extends IInterface {
  abstract class Stub extends Binder implements StatusListener {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static StatusListener asInterface(IBinder binder) {
      return new StatusListener.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // Ids 0 to 2 each read one string and id 4 reads one int, matching what the Proxy writes for
      // the same ids. Changing an id on one side only would deliver the event to the wrong method.
      switch (transactionId) {
        case 0:
        {
          onDeviceFound(in.readString());
          return new Parcel();
        }
        case 1:
        {
          onDeviceLost(in.readString());
          return new Parcel();
        }
        case 2:
        {
          onDeviceUpdated(in.readString());
          return new Parcel();
        }
        case 3:
        {
          onStop();
          return new Parcel();
        }
        case 4:
        {
          onError(in.readInt());
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements StatusListener {
      /**
       * This field is not final, unlike in the result callbacks, but the class never assigns it
       * outside the constructor.
       */
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onDeviceFound(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(0, _data, 1);
      }
      @Override
      public void onDeviceLost(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(1, _data, 1);
      }
      @Override
      public void onDeviceUpdated(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(2, _data, 1);
      }
      @Override
      public void onStop() throws RemoteException {
        // Stop carries no data, so the Proxy sends an empty Parcel under id 3.
        remote.invoke(3, new Parcel(), 1);
      }
      @Override
      public void onError(int err) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeInt(err);
        // Every Proxy method here passes flag 1, the same as the other callback interfaces. The
        // provider-service proxies pass 0.
        remote.invoke(4, _data, 1);
      }
    }
  }

  void onDeviceFound(String id) throws RemoteException;
  void onDeviceLost(String id) throws RemoteException;
  void onDeviceUpdated(String id) throws RemoteException;
  void onStop() throws RemoteException;
  void onError(int err) throws RemoteException;
}
