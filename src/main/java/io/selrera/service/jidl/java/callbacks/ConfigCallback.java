/*
 * Defines a success-or-error callback for config operations, together with the Stub and Proxy that
 * carry it over RPC. Stub runs onSuccess for code 0 and onError for code 1. Proxy sends those
 * codes with an empty Parcel. ConfigProviderListener.setCallback delivers this object as a binder,
 * and it is wrapped again here on the receiving side.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface ConfigCallback extends IInterface {
  void onSuccess() throws RemoteException;

  void onError() throws RemoteException;

  abstract class Stub extends Binder implements ConfigCallback {
    public static ConfigCallback asInterface(IBinder binder) {
      // Creates a new Proxy on every call, with no check for a local Stub.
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
          onError();
          return new Parcel();
        }
      }
      // Unknown codes go to the Binder base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements ConfigCallback {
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
        // No payload is written, and option 1 is used here just as in the other callback proxies.
        binder.invoke(0, arguments, 1);
      }

      @Override
      public void onError() throws RemoteException {
        Parcel arguments = new Parcel();
        binder.invoke(1, arguments, 1);
      }
    }
  }
}
