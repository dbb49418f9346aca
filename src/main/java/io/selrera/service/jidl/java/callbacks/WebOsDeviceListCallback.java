/*
 * Returns a list of WebOS items from a provider to a subscriber, or signals an error. The Proxy
 * serialises the list with writeTypedList under id 0, or sends an empty Parcel under id 1.
 * Stub.onTransact rebuilds the list with createTypedArrayList and
 * WebOSProviderParceler.WebOSItemParcel.CREATOR, then passes it to the receiver's deliverDevices.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.WebOSProviderParceler;

import java.util.List;

public interface WebOsDeviceListCallback extends IInterface {
  abstract class Stub extends Binder implements WebOsDeviceListCallback {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static WebOsDeviceListCallback asInterface(IBinder binder) {
      return new WebOsDeviceListCallback.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      switch (transactionId) {
        case 0:
        {
          // createTypedArrayList builds a new list from the Parcel using the item CREATOR. It must
          // use the same item type that the Proxy wrote with writeTypedList, or the elements would
          // be decoded wrongly.
          deliverDevices(in.createTypedArrayList(WebOSProviderParceler.WebOSItemParcel.CREATOR));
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

    private static class Proxy implements WebOsDeviceListCallback {
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void deliverDevices(List<WebOSProviderParceler.WebOSItemParcel> devices) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeTypedList(devices);
        remote.invoke(0, _data, 1);
      }
      @Override
      public void onError() throws RemoteException {
        // The error carries no code, only transaction id 1.
        remote.invoke(1, new Parcel(), 1);
      }
    }
  }

  void deliverDevices(List<WebOSProviderParceler.WebOSItemParcel> devices) throws RemoteException;
  void onError() throws RemoteException;
}
