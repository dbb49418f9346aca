/*
 * Delivers a bare success-or-failure signal back across the RPC boundary. The receiving side
 * extends Stub, whose onTransact maps code 0 to onSuccess and code 1 to onError, while the sending
 * side holds a Proxy that invokes the remote binder with the matching code and an empty Parcel.
 * Neither method carries arguments, so the operation code alone tells the outcome.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface EonResultCallback extends IInterface {
  void onSuccess() throws RemoteException;

  void onError() throws RemoteException;

  abstract class Stub extends Binder implements EonResultCallback {


    /**
     * Converts an IBinder to an EonResultCallback.
     */

    public static EonResultCallback asInterface(IBinder binder) {
      // Always builds a new Proxy, even when the binder is a local Stub, so every call goes
      // through invoke and then onTransact.
      return new EonResultCallback.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      switch (operation) {
        case 0: {
          onSuccess();
          return new Parcel();
        }

        case 1: {
          onError();
          return new Parcel();
        }

      }
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements EonResultCallback {
      private final IBinder remote;
      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onSuccess() throws RemoteException {


        Parcel request = new Parcel();


        remote.invoke(0, request, 1);

      }

      @Override
      public void onError() throws RemoteException {


        Parcel request = new Parcel();


        remote.invoke(1, request, 1);

      }

    }
  }
}
