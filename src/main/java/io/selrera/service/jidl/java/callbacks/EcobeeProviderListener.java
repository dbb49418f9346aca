/*
 * Sends Ecobee provider commands across the RPC layer. Proxy writes each call's arguments into a
 * Parcel under a fixed code, and Stub reads them back in the same order before calling the
 * abstract method. The AuthCallback crosses as a binder and is wrapped again as a Proxy on the
 * receiving side, so the implementation can report the outcome of authorization. Credentials,
 * tokens and expiry travel as plain Parcel fields. Every proxy call passes option 0.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.EcobeeProviderParceler;

/**
 * Listener for the Ecobee provider. The codes are 0 for disabled, 1 for unauthorize, 2 for state, 3
 * for authorize and 4 for the auth callback. Declaration order does not follow the codes.
 */
public interface EcobeeProviderListener extends IInterface {
  void setAuthCallback(AuthCallback callback) throws RemoteException;
  void setDisabled(boolean disabled) throws RemoteException;
  void setEcobeeState(EcobeeProviderParceler.EcobeeSettingsParcel state) throws RemoteException;
  void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long tokenExpiry) throws RemoteException;
  void unauthorize() throws RemoteException;

  abstract class Stub extends Binder implements EcobeeProviderListener {
    public static EcobeeProviderListener asInterface(IBinder binder) {
      // Returns a new Proxy for any binder, with no check for a local Stub.
      return new Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int method, Parcel arguments, int options) throws RemoteException {
      switch (method) {
        case 0: {
          boolean disabled = arguments.readBoolean();
          setDisabled(disabled);
          return new Parcel();
        }
        case 1: {
          // Code 1 carries no arguments, so the Parcel it receives is not read.
          unauthorize();
          return new Parcel();
        }
        case 2: {
          // The EcobeeSettingsParcel CREATOR has to match the object that setEcobeeState writes.
          EcobeeProviderParceler.EcobeeSettingsParcel state = arguments.readTypedObject(EcobeeProviderParceler.EcobeeSettingsParcel.CREATOR);
          setEcobeeState(state);
          return new Parcel();
        }
        case 3: {
          // The four strings must be read in the order the proxy writes them: client id, client
          // secret, access token, refresh token. The token expiry comes after them.
          String clientId = arguments.readString();
          String clientSecret = arguments.readString();
          String accessToken = arguments.readString();
          String refreshToken = arguments.readString();
          // The expiry is read with readLong after the four strings. Reading it as an int, or out
          // of place, would shift every later field.
          long tokenExpiry = arguments.readLong();
          authorize(clientId, clientSecret, accessToken, refreshToken, tokenExpiry);
          return new Parcel();
        }
        case 4: {
          // The binder is wrapped as an AuthCallback Proxy, so the implementation's onSuccess and
          // onError calls go back as codes 0 and 1.
          AuthCallback callback = AuthCallback.Stub.asInterface(arguments.readBinder());
          setAuthCallback(callback);
          return new Parcel();
        }
      }
      // Codes above 4 reach the base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements EcobeeProviderListener {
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
      public void setDisabled(boolean disabled) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeBoolean(disabled);
        binder.invoke(0, arguments, 0);
      }

      @Override
      public void unauthorize() throws RemoteException {
        Parcel arguments = new Parcel();
        // The Parcel stays empty, which matches case 1 reading nothing.
        binder.invoke(1, arguments, 0);
      }

      @Override
      public void setEcobeeState(EcobeeProviderParceler.EcobeeSettingsParcel state) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeTypedObject(state);
        binder.invoke(2, arguments, 0);
      }

      @Override
      public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long tokenExpiry) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(clientId);
        arguments.writeString(clientSecret);
        arguments.writeString(accessToken);
        arguments.writeString(refreshToken);
        // The long goes last, matching the single readLong in case 3 after the strings.
        arguments.writeLong(tokenExpiry);
        binder.invoke(3, arguments, 0);
      }

      @Override
      public void setAuthCallback(AuthCallback callback) throws RemoteException {
        Parcel arguments = new Parcel();
        // writeInterface sends the callback in the form that case 4 reads back with readBinder.
        arguments.writeInterface(callback);
        binder.invoke(4, arguments, 0);
      }
    }
  }
}
