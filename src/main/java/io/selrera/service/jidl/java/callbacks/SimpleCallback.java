/*
 * Defines a callback that only reports whether something succeeded, with no data in either
 * direction. The Proxy sends transaction 0 or 1 with an empty Parcel, and Stub.onTransact maps
 * each id back to onSuccess or onError on the receiving subclass.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface SimpleCallback extends IInterface {
  abstract class Stub extends Binder implements SimpleCallback {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static SimpleCallback asInterface(IBinder binder) {
      return new SimpleCallback.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // No argument is read in either case, so the incoming Parcel is ignored and a reply is an
      // empty Parcel. Unknown ids go to Binder's onTransact.
      switch (transactionId) {
        case 0:
        {
          onSuccess();
          return new Parcel();
        }
        case 1:
        {
          onError();
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements SimpleCallback {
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
      public void onError() throws RemoteException {
        // Unlike ErrorCodeCallback, the error path carries no code, so a receiver can't tell one
        // failure from another.
        remote.invoke(1, new Parcel(), 1);
      }
    }
  }

  void onSuccess() throws RemoteException;
  void onError() throws RemoteException;
}
