/*
 * Carries a success-or-error callback across the jidl binder layer, with an int code on the error
 * path. The sending side holds a Proxy, which writes the arguments into a new Parcel and calls
 * invoke with a transaction id. The receiving side subclasses Stub, whose onTransact switches on
 * that id, reads the arguments back in the same order and calls the matching abstract method.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface ErrorCodeCallback extends IInterface {
  abstract class Stub extends Binder implements ErrorCodeCallback {
    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Always returns a new Proxy around the binder, without first checking whether it is already a
     * local Stub.
     */
    public static ErrorCodeCallback asInterface(IBinder binder) {
      return new ErrorCodeCallback.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // Ids 0 and 1 must stay in step with the numbers the Proxy passes to invoke. A handled case
      // returns an empty Parcel because neither method has a result, and any other id goes to
      // Binder's onTransact.
      switch (transactionId) {
        case 0:
        {
          onSuccess();
          return new Parcel();
        }
        case 1:
        {
          onError(in.readInt());
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements ErrorCodeCallback {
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
