/*
 * Exposes control of a WebOS provider over the binder through seven operations under ids 0 to 6. A
 * client Proxy writes the arguments and calls invoke with flag 0. The service's Stub.onTransact
 * reads them back and calls its implementation. Each operation that takes a callback writes it
 * with writeInterface. The service wraps the received binder in the matching callback Proxy:
 * WebOsStatusListener, SimpleCallback, WebOsDeviceListCallback or WebOsDeviceListener. It then
 * reports results or events back across the binder through that Proxy.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.WebOSProviderParceler;

public interface WebOsProviderService extends IInterface {
  abstract class Stub extends Binder implements WebOsProviderService {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static WebOsProviderService asInterface(IBinder binder) {
      return new WebOsProviderService.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // Each case reads the same fields, in the same order, that the Proxy method with that id
      // writes. Ids 4, 5 and 6 all read a string and then a binder, but each wraps the binder in a
      // different callback type. Swapping ids would hand a binder to the wrong Proxy type.
      switch (transactionId) {
        case 0:
        {
          setDisabled(in.readBoolean());
          return new Parcel();
        }
        case 1:
        {
          // Settings are rebuilt with WebOSProviderParceler.SettingsParcel.CREATOR, the
          // counterpart of the writeTypedObject call in addProvider.
          addProvider(in.readTypedObject(WebOSProviderParceler.SettingsParcel.CREATOR));
          return new Parcel();
        }
        case 2:
        {
          // The listener registered here is the channel for onDeviceUpdate, onStop and onError
          // events sent back to this client.
          registerListener(WebOsStatusListener.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
        case 3:
        {
          removeDevice(in.readString());
          return new Parcel();
        }
        case 4:
        {
          pairDevice(in.readString(), SimpleCallback.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
        case 5:
        {
          // The device-list subscription uses a WebOsDeviceListCallback, whose items are
          // WebOSItemParcel. The next case uses a WebOsDeviceListener, whose items are AppParcel.
          subscribeDeviceList(in.readString(), WebOsDeviceListCallback.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
        case 6:
        {
          subscribeDevices(in.readString(), WebOsDeviceListener.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements WebOsProviderService {
      /**
       * This field is not final, but only the constructor assigns it.
       */
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void setDisabled(boolean disabled) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeBoolean(disabled);
        remote.invoke(0, _data, 0);
      }
      @Override
      public void addProvider(WebOSProviderParceler.SettingsParcel settings) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeTypedObject(settings);
        remote.invoke(1, _data, 0);
      }
      @Override
      public void registerListener(WebOsStatusListener listener) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeInterface(listener);
        remote.invoke(2, _data, 0);
      }
      @Override
      public void removeDevice(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(3, _data, 0);
      }
      @Override
      public void pairDevice(String id, SimpleCallback callback) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        // The id is written before the callback, which matches the readString and then readBinder
        // order in case 4.
        _data.writeInterface(callback);
        remote.invoke(4, _data, 0);
      }
      @Override
      public void subscribeDeviceList(String id, WebOsDeviceListCallback callback) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        _data.writeInterface(callback);
        remote.invoke(5, _data, 0);
      }
      @Override
      public void subscribeDevices(String id, WebOsDeviceListener listener) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        _data.writeInterface(listener);
        remote.invoke(6, _data, 0);
      }
    }
  }

  void setDisabled(boolean disabled) throws RemoteException;
  void addProvider(WebOSProviderParceler.SettingsParcel settings) throws RemoteException;
  void registerListener(WebOsStatusListener listener) throws RemoteException;
  void removeDevice(String id) throws RemoteException;
  void pairDevice(String id, SimpleCallback callback) throws RemoteException;
  void subscribeDeviceList(String id, WebOsDeviceListCallback callback) throws RemoteException;
  void subscribeDevices(String id, WebOsDeviceListener listener) throws RemoteException;
}
