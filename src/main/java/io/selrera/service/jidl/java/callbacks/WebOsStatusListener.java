/*
 * Carries status events from a WebOS provider to a listener that registered through
 * WebOsProviderService.registerListener. A device update carries one string id, while stop and
 * error carry nothing. The Proxy sends these as ids 0, 1 and 2 with flag 1, and Stub.onTransact
 * maps each id back to the receiver's method.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

public interface WebOsStatusListener extends IInterface {
  abstract class Stub extends Binder implements WebOsStatusListener {
    @Override
    public IBinder asBinder() {
      return this;
    }

    public static WebOsStatusListener asInterface(IBinder binder) {
      return new WebOsStatusListener.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int transactionId, Parcel in, int flags) throws RemoteException {
      // Only id 0 reads a payload, a single string. Ids 1 and 2 ignore the incoming Parcel, and
      // any other id goes to Binder's onTransact.
      switch (transactionId) {
        case 0:
        {
          onDeviceUpdate(in.readString());
          return new Parcel();
        }
        case 1:
        {
          onStop();
          return new Parcel();
        }
        case 2:
        {
          onError();
          return new Parcel();
        }
      }
      return super.onTransact(transactionId, in, flags);
    }

    private static class Proxy implements WebOsStatusListener {
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onDeviceUpdate(String id) throws RemoteException {
        Parcel _data = new Parcel();
        _data.writeString(id);
        remote.invoke(0, _data, 1);
      }
      @Override
      public void onStop() throws RemoteException {
        remote.invoke(1, new Parcel(), 1);
      }
      @Override
      public void onError() throws RemoteException {
        // Unlike StatusListener's onError, this error has no int code, so the listener only learns
        // that something failed.
        remote.invoke(2, new Parcel(), 1);
      }
    }
  }

  /**
   * The parameter is called uuid here and id in the Proxy. Only its position in the Parcel matters
   * on the wire.
   */
  void onDeviceUpdate(String uuid) throws RemoteException;
  void onStop() throws RemoteException;
  void onError() throws RemoteException;
}
