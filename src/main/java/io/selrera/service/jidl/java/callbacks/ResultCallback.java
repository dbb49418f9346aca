/*
 * Defines a callback with onSuccess and onError(int) that goes across the binder. Its wire layout
 * matches ErrorCodeCallback: id 0 with an empty Parcel, or id 1 with one int. The Proxy encodes
 * calls with invoke, and Stub.onTransact decodes them into the abstract methods that a receiver
 * implements.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface ResultCallback extends IInterface {
  abstract class Stub extends Binder implements ResultCallback {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static ResultCallback asInterface(IBinder binder) {
      return new ResultCallback.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      switch (transactionId) {
        case 0:
        {
          onSuccess();
          return new Parcel();
        }
        case 1:
        {
          // The error code is the only value in the Parcel, so reading one int here matches the
          // single writeInt in the Proxy's onError.
          onError(in.readInt());
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements ResultCallback {
      private final IBinder remote;

      public Proxy(final IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onSuccess() throws RemoteException {
        // Success sends no payload, only transaction id 0 and flag 1, the flag every callback
        // Proxy in this package passes.
        remote.invoke(0, new Parcel(), 1);
      }
      @Override
      public void onError(int err) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeInt(err);
        remote.invoke(1, _data, 1);
      }
    }
  }

  void onSuccess() throws RemoteException;
  void onError(int err) throws RemoteException;
}
