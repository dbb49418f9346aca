/*
 * Sends Harmony provider commands across the RPC boundary. The Proxy writes each call's arguments
 * into a fresh Parcel and invokes the remote binder with an operation code, and Stub.onTransact
 * reads them back in the same order and calls the matching abstract method on the service side.
 * authorize takes a single token rather than the access and refresh pair used by the Eon and
 * Google interfaces. setResultCallback passes a HarmonyResultCallback binder, through which the
 * service can later report success or error; the reply Parcel itself is always empty.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.HarmonyProviderParceler;

/**
 * Remote interface for the Harmony provider. Its codes are setDisabled 0, unauthorize 1,
 * setProviderInfo 2, authorize 3 and setResultCallback 4. Proxy and Stub must keep the same
 * numbers.
 */
public interface HarmonyProviderApi extends IInterface {
  void setResultCallback(HarmonyResultCallback cb) throws RemoteException;

  void setProviderInfo(HarmonyProviderParceler.HarmonySettingsParceler providerInfo) throws RemoteException;

  void authorize(String clientId, String clientSecret, String token) throws RemoteException;

  void setDisabled(boolean disabled) throws RemoteException;

  void unauthorize() throws RemoteException;

  abstract class Stub extends Binder implements HarmonyProviderApi {


    /**
     * Converts an IBinder to a HarmonyProviderApi.
     */

    public static HarmonyProviderApi asInterface(IBinder binder) {
      // Wraps any binder in a new Proxy without checking whether it is a local Stub, so local
      // calls still pass through invoke and onTransact.
      return new HarmonyProviderApi.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      // Any code not handled here, such as 5 or a negative value, is passed to Binder's
      // onTransact.
      switch (operation) {
        case 0: {
          boolean disabled = data.readBoolean();
          setDisabled(disabled);
          return new Parcel();
        }

        case 1: {
          unauthorize();
          return new Parcel();
        }

        case 2: {
          // readTypedObject rebuilds the settings through HarmonySettingsParceler.CREATOR, which
          // must match the object the Proxy wrote with writeTypedObject.
          HarmonyProviderParceler.HarmonySettingsParceler providerInfo = data.readTypedObject(HarmonyProviderParceler.HarmonySettingsParceler.CREATOR);
          setProviderInfo(providerInfo);
          return new Parcel();
        }

        case 3: {
          String clientId = data.readString();
          String clientSecret = data.readString();
          String token = data.readString();
          authorize(clientId, clientSecret, token);
          return new Parcel();
        }

        case 4: {
          // The raw binder is wrapped as a HarmonyResultCallback, not an EonResultCallback. The
          // sender must pass a callback of that type.
          HarmonyResultCallback cb = HarmonyResultCallback.Stub.asInterface(data.readBinder());
          setResultCallback(cb);
          return new Parcel();
        }

      }
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements HarmonyProviderApi {
      /**
       * Set once in the constructor; a null binder passed to asInterface makes each call fail with
       * a NullPointerException at invoke.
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


        Parcel request = new Parcel();
        request.writeBoolean(disabled);

        remote.invoke(0, request, 0);

      }

      @Override
      public void unauthorize() throws RemoteException {


        Parcel request = new Parcel();


        remote.invoke(1, request, 0);

      }

      @Override
      public void setProviderInfo(HarmonyProviderParceler.HarmonySettingsParceler providerInfo) throws RemoteException {


        Parcel request = new Parcel();
        // The settings are written as a typed object so case 2 can rebuild them with
        // readTypedObject.
        request.writeTypedObject(providerInfo);

        remote.invoke(2, request, 0);

      }

      @Override
      public void authorize(String clientId, String clientSecret, String token) throws RemoteException {


        // The order clientId, clientSecret, token must match case 3. All three are strings,
        // so swapping two would not be detected.
        Parcel request = new Parcel();
        request.writeString(clientId);
        request.writeString(clientSecret);
        request.writeString(token);

        remote.invoke(3, request, 0);

      }

      @Override
      public void setResultCallback(HarmonyResultCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        // Written as an interface so that case 4 can turn the binder back into a
        // HarmonyResultCallback proxy on the service side.
        request.writeInterface(cb);

        remote.invoke(4, request, 0);

      }

    }
  }
}
