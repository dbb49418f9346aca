/*
 * Delivers a list of WebOSProviderParceler.AppParcel items to a subscriber, or signals an error.
 * Its shape is that of WebOsDeviceListCallback, but its element type is different. The Proxy
 * writes the list with writeTypedList under id 0. Stub.onTransact rebuilds it with
 * createTypedArrayList and AppParcel.CREATOR before calling deliverDevices on the receiver.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.WebOSProviderParceler;

import java.util.List;

public interface WebOsDeviceListener extends IInterface {
  abstract class Stub extends Binder implements WebOsDeviceListener {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static WebOsDeviceListener asInterface(IBinder binder) {
      return new WebOsDeviceListener.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // Both ids return an empty Parcel, so the sender gets no data back. Any other id goes to
      // Binder's onTransact.
      switch (transactionId) {
        case 0:
        {
          // The list is decoded as AppParcel items even though the method is called
          // deliverDevices. The Proxy side must write the same type.
          deliverDevices(in.createTypedArrayList(WebOSProviderParceler.AppParcel.CREATOR));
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

    private static class Proxy implements WebOsDeviceListener {
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void deliverDevices(List<WebOSProviderParceler.AppParcel> devices) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeTypedList(devices);
        // Flag 1 matches the other callback proxies. The service-side proxies in this package pass
        // 0.
        remote.invoke(0, _data, 1);
      }
      @Override
      public void onError() throws RemoteException {
        remote.invoke(1, new Parcel(), 1);
      }
    }
  }

  void deliverDevices(List<WebOSProviderParceler.AppParcel> devices) throws RemoteException;
  void onError() throws RemoteException;
}
