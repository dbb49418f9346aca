/*
 * Carries four provider commands from a client Proxy to a service Stub. Each Proxy method packs
 * its arguments into a new Parcel in a fixed order and calls invoke with an operation code.
 * onTransact switches on that code, reads the values back in the same order and calls the abstract
 * method the service implements. No reply data flows back, since every handled case returns an
 * empty Parcel. Unlike the Eon and Harmony interfaces, no request here includes a callback binder.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.GoogleProviderParceler;

/**
 * Remote interface for the Google provider. Its codes are setDisabled 0, unauthorize 1,
 * setProviderInfo 2 and authorize 3. It has no result callback, so code 4 is not used.
 */
public interface GoogleProviderApi extends IInterface {
  void setProviderInfo(GoogleProviderParceler.GoogleSettingsParcel providerInfo) throws RemoteException;

  void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException;

  void setDisabled(boolean disabled) throws RemoteException;

  void unauthorize() throws RemoteException;

  abstract class Stub extends Binder implements GoogleProviderApi {


    /**
     * Converts an IBinder to a GoogleProviderApi.
     */

    public static GoogleProviderApi asInterface(IBinder binder) {
      // No check is made for a local Stub, so even an in-process binder is reached through a new
      // Proxy and its invoke calls.
      return new GoogleProviderApi.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      // Codes without a case below, including 4 and any higher value, fall through to Binder's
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
          // The settings object is rebuilt through GoogleSettingsParcel.CREATOR, so it must be the
          // same class the Proxy writes with writeTypedObject in setProviderInfo.
          GoogleProviderParceler.GoogleSettingsParcel providerInfo = data.readTypedObject(GoogleProviderParceler.GoogleSettingsParcel.CREATOR);
          setProviderInfo(providerInfo);
          return new Parcel();
        }

        case 3: {
          String clientId = data.readString();
          String clientSecret = data.readString();
          String accessToken = data.readString();
          String refreshToken = data.readString();
          authorize(clientId, clientSecret, accessToken, refreshToken);
          return new Parcel();
        }

      }
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements GoogleProviderApi {
      /**
       * Assigned only in the constructor; if asInterface was given a null binder, every call here
       * fails with a NullPointerException at invoke.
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
        // The boolean is the only value in the request and is read back by readBoolean in case 0.
        request.writeBoolean(disabled);

        remote.invoke(0, request, 0);

      }

      @Override
      public void unauthorize() throws RemoteException {


        Parcel request = new Parcel();


        remote.invoke(1, request, 0);

      }

      @Override
      public void setProviderInfo(GoogleProviderParceler.GoogleSettingsParcel providerInfo) throws RemoteException {


        Parcel request = new Parcel();
        request.writeTypedObject(providerInfo);

        remote.invoke(2, request, 0);

      }

      @Override
      public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken) throws RemoteException {


        // The order clientId, clientSecret, accessToken, refreshToken must match case 3. All four
        // are strings, so a swapped pair would arrive without any error.
        Parcel request = new Parcel();
        request.writeString(clientId);
        request.writeString(clientSecret);
        request.writeString(accessToken);
        request.writeString(refreshToken);

        remote.invoke(3, request, 0);

      }

    }
  }
}
