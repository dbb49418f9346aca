/*
 * Defines a device result callback whose error event carries an int reason. Stub runs onSuccess
 * for code 0. For code 1 it reads an int and passes it to onError. Proxy writes the same int under
 * code 1 and sends an empty Parcel for code 0, using option 1 for both.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface DeviceCallback extends IInterface {
  void onSuccess() throws RemoteException;

  void onError(int errorReason) throws RemoteException;

  abstract class Stub extends Binder implements DeviceCallback {
    public static DeviceCallback asInterface(IBinder binder) {
      // Each call wraps the binder in a fresh Proxy and does not look for a local Stub.
      return new Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int method, Parcel arguments, int options) throws RemoteException {
      switch (method) {
        case 0: {
          onSuccess();
          return new Parcel();
        }
        case 1: {
          // The int is the only payload, written by the proxy's onError with writeInt.
          int errorReason = arguments.readInt();
          onError(errorReason);
          return new Parcel();
        }
      }
      // Other codes go to the Binder base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements DeviceCallback {
      private final IBinder binder;

      public Proxy(IBinder binder) {
        this.binder = binder;
      }

      @Override
      public IBinder asBinder() {
        return binder;
      }

      @Override
      public void onSuccess() throws RemoteException {
        Parcel arguments = new Parcel();
        binder.invoke(0, arguments, 1);
      }

      @Override
      public void onError(int errorReason) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeInt(errorReason);
        // The reason is passed through as a raw int. Nothing on either side checks its range or
        // meaning.
        binder.invoke(1, arguments, 1);
      }
    }
  }
}
