/*
 * Exposes control of a WeMo provider over the binder. A client Proxy encodes each of nine
 * operations as a Parcel under ids 0 to 8 and calls invoke with flag 0. The service's
 * Stub.onTransact decodes them and calls its implementation. Callback arguments travel as binders
 * through writeInterface. On the service side readBinder returns them, and they are wrapped in a
 * StatusListener or ResultCallback Proxy, so the service answers later by calling back across the
 * binder. Settings objects are rebuilt through WeMoProviderParceler.SettingsParcel.CREATOR.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.WeMoProviderParceler;

public interface WeMoProviderService extends IInterface {
  abstract class Stub extends Binder implements WeMoProviderService {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static WeMoProviderService asInterface(IBinder binder) {
      return new WeMoProviderService.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // Each case must read fields in the order and with the types the Proxy method of the same id
      // writes them. For example, id 6 reads a string and then a binder, just as startListening
      // writes the id and then the callback. A mismatch would misread the Parcel and raise no
      // error of its own.
      switch (transactionId) {
        case 0:
        {
          setDisabled(in.readBoolean());
          return new Parcel();
        }
        case 1:
        {
          // The CREATOR rebuilds the settings object that writeTypedObject serialised on the Proxy
          // side.
          addProvider(in.readTypedObject(WeMoProviderParceler.SettingsParcel.CREATOR));
          return new Parcel();
        }
        case 2:
        {
          // The received binder is wrapped in a StatusListener Proxy, so every later event the
          // service reports travels back to the registering client over the binder.
          registerStatusListener(StatusListener.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
        case 3:
        {
          removeBridge(in.readString());
          return new Parcel();
        }
        case 4:
        {
          removeSwitch(in.readString());
          return new Parcel();
        }
        case 5:
        {
          removeLightSwitch(in.readString());
          return new Parcel();
        }
        case 6:
        {
          // Ids 6, 7 and 8 share the same layout, a device id followed by a ResultCallback binder.
          // Only the id decides whether the service starts listening, stops listening or requests
          // an update.
          startListening(in.readString(), ResultCallback.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
        case 7:
        {
          stopListening(in.readString(), ResultCallback.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
        case 8:
        {
          requestUpdate(in.readString(), ResultCallback.Stub.asInterface(in.readBinder()));
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements WeMoProviderService {
      /**
       * This field is not final, but nothing in the class reassigns it after construction.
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
        // Every method of this Proxy passes flag 0, unlike the callback proxies, which pass 1.
        remote.invoke(0, _data, 0);
      }
      @Override
      public void addProvider(WeMoProviderParceler.SettingsParcel settings) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeTypedObject(settings);
        remote.invoke(1, _data, 0);
      }
      @Override
      public void registerStatusListener(StatusListener listener) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeInterface(listener);
        remote.invoke(2, _data, 0);
      }
      @Override
      public void removeBridge(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(3, _data, 0);
      }
      @Override
      public void removeSwitch(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(4, _data, 0);
      }
      @Override
      public void removeLightSwitch(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(5, _data, 0);
      }
      @Override
      public void startListening(String id, ResultCallback callback) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        // The callback goes into the Parcel as an interface after the id. onTransact reads it back
        // with readBinder in the same position.
        _data.writeInterface(callback);
        remote.invoke(6, _data, 0);
      }
      @Override
      public void stopListening(String id, ResultCallback callback) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        _data.writeInterface(callback);
        remote.invoke(7, _data, 0);
      }
      @Override
      public void requestUpdate(String id, ResultCallback callback) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        _data.writeInterface(callback);
        remote.invoke(8, _data, 0);
      }
    }
  }

  void setDisabled(boolean disabled) throws RemoteException;
  void addProvider(WeMoProviderParceler.SettingsParcel settings) throws RemoteException;
  void registerStatusListener(StatusListener listener) throws RemoteException;
  void removeBridge(String id) throws RemoteException;
  void removeSwitch(String id) throws RemoteException;
  void removeLightSwitch(String id) throws RemoteException;
  void startListening(String id, ResultCallback callback) throws RemoteException;
  void stopListening(String id, ResultCallback callback) throws RemoteException;
  void requestUpdate(String id, ResultCallback callback) throws RemoteException;
}
