/*
 * Sends the two commands of a simple provider across the RPC layer: a disabled flag and a settings
 * object. Proxy writes the boolean under code 0, or the typed YoSettingsParcel under code 2, and
 * invokes with option 0. Stub reads the same field back for each code and calls the matching
 * method. Code 1 is used by neither side.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.YoProviderParceler;

public interface YoProviderListener extends IInterface {
  void setDisabled(boolean disabled) throws RemoteException;
  void setYoProvider(YoProviderParceler.YoSettingsParcel yoSettingsParcel) throws RemoteException;

  abstract class Stub extends Binder implements YoProviderListener {
    public static YoProviderListener asInterface(IBinder binder) {
      // Always wraps the binder in a new Proxy, without checking for a local Stub.
      return new Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int method, Parcel arguments, int options) throws RemoteException {
      switch (method) {
        case 0: {
          // The boolean is the only payload, written by the proxy's setDisabled with writeBoolean.
          boolean disabled = arguments.readBoolean();
          setDisabled(disabled);
          return new Parcel();
        }
        case 2: {
          // The YoSettingsParcel CREATOR has to match the type that setYoProvider writes.
          YoProviderParceler.YoSettingsParcel yoSettingsParcel = arguments.readTypedObject(YoProviderParceler.YoSettingsParcel.CREATOR);
          setYoProvider(yoSettingsParcel);
          return new Parcel();
        }
      }
      // Code 1 and any code above 2 end up in the base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements YoProviderListener {
      /**
       * Only the constructor assigns this binder, and both proxy methods invoke on it.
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
      public void setDisabled(boolean disabled) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeBoolean(disabled);
        binder.invoke(0, arguments, 0);
      }

      @Override
      public void setYoProvider(YoProviderParceler.YoSettingsParcel yoSettingsParcel) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeTypedObject(yoSettingsParcel);
        // Code 2 is used here even though this interface has only two methods, which matches the
        // settings code of the Bose and Chromecast listeners.
        binder.invoke(2, arguments, 0);
      }
    }
  }
}
