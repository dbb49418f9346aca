/*
 * Defines a playback event listener whose error event carries an int reason. Stub reads a string
 * for code 0, nothing for code 1 (onStop), and an int for code 2 (onError). Proxy writes the
 * matching field under each code with option 1. Its declaration order puts onError before onStop,
 * but the codes stay 0 for message, 1 for stop and 2 for error. The Chromecast listener's scan
 * delivers it as a binder.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface PlaybackListener extends IInterface {
  void notifyMessage(String message) throws RemoteException;
  void onError(int errorReason) throws RemoteException;
  void onStop() throws RemoteException;

  abstract class Stub extends Binder implements PlaybackListener {
    public static PlaybackListener asInterface(IBinder binder) {
      // Returns a new Proxy around the binder every time, without checking for a local Stub.
      return new Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int method, Parcel arguments, int options) throws RemoteException {
      switch (method) {
        case 0: {
          String message = arguments.readString();
          notifyMessage(message);
          return new Parcel();
        }
        case 1: {
          onStop();
          return new Parcel();
        }
        case 2: {
          // The int is read with readInt to match the proxy's writeInt. Sending a PlaybackCallback
          // under this code would leave no int to read.
          int errorReason = arguments.readInt();
          onError(errorReason);
          return new Parcel();
        }
      }
      // Codes above 2 go to the base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements PlaybackListener {
      /**
       * Only the constructor assigns this field.
       */
      private IBinder binder;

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
      public void onError(int errorReason) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeInt(errorReason);
        // The error reason is passed through unchanged, and neither side checks its value.
        binder.invoke(2, arguments, 1);
      }
    }
  }
}
