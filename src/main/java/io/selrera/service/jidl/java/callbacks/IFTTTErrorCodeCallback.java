/*
 * Reports the outcome of refreshTags from the IFTTT provider to its caller. The service holds a
 * Proxy that invokes code 0 for onSuccess, or code 1 carrying one int for onError. The caller's
 * Stub decodes the code in onTransact and runs its own implementation, returning an empty Parcel
 * either way.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface IFTTTErrorCodeCallback extends IInterface {
  void onSuccess() throws RemoteException;

  void onError(int errorCode) throws RemoteException;

  abstract class Stub extends Binder implements IFTTTErrorCodeCallback {


    /**
     * Converts an IBinder to an IFTTTErrorCodeCallback.
     */

    public static IFTTTErrorCodeCallback asInterface(IBinder binder) {
      return new IFTTTErrorCodeCallback.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      switch (operation) {
        case 0: {
          onSuccess();
          return new Parcel();
        }

        case 1: {
          // Only code 1 reads from the Parcel; for example, onError(7) on the Proxy writes the int
          // 7, and this line passes 7 on unchanged.
          int errorCode = data.readInt();
          onError(errorCode);
          return new Parcel();
        }

      }
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IFTTTErrorCodeCallback {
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
      public void onError(int errorCode) throws RemoteException {


        Parcel request = new Parcel();
        // The error code is the sole value in the request, matching the single readInt in case 1.
        request.writeInt(errorCode);

        remote.invoke(1, request, 1);

      }

    }
  }
}
