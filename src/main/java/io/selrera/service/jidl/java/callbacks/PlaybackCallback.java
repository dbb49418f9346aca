/*
 * Defines a playback event callback with three events: a text message, stop, and error. Stub reads
 * the string for code 0 and calls notifyMessage, and runs onStop for code 1 and onError for code
 * 2. Proxy writes the message for code 0 and sends empty Parcels for codes 1 and 2, all with
 * option 1. The Bose listener's setListener delivers this callback as a binder.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface PlaybackCallback extends IInterface {
  void notifyMessage(String message) throws RemoteException;

  void onStop() throws RemoteException;

  void onError() throws RemoteException;

  abstract class Stub extends Binder implements PlaybackCallback {
    public static PlaybackCallback asInterface(IBinder binder) {
      // Always builds a new Proxy and does not check for a local Stub.
      return new Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int method, Parcel arguments, int options) throws RemoteException {
      switch (method) {
        case 0: {
          // The string is the only field, written by the proxy's notifyMessage with writeString.
          String message = arguments.readString();
          notifyMessage(message);
          return new Parcel();
        }
        case 1: {
          onStop();
          return new Parcel();
        }
        case 2: {
          onError();
          return new Parcel();
        }
      }
      // Any code above 2 is left to the Binder base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements PlaybackCallback {
      private final IBinder binder;

      public Proxy(IBinder binder) {
        this.binder = binder;
      }

      @Override
      public IBinder asBinder() {
        return binder;
      }

      @Override
      public void notifyMessage(String message) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(message);
        binder.invoke(0, arguments, 1);
      }

      @Override
      public void onStop() throws RemoteException {
        Parcel arguments = new Parcel();
        binder.invoke(1, arguments, 1);
      }

      @Override
      public void onError() throws RemoteException {
        Parcel arguments = new Parcel();
        // This onError carries no reason. PlaybackListener's onError sends an int under the same
        // code 2.
        binder.invoke(2, arguments, 1);
      }
    }
  }
}
