package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.EonProviderParceler;

/**
 * Remote interface for the Eon provider. Proxy and Stub share fixed operation codes: setDisabled 0,
 * unauthorize 1, setProviderInfo 2, authorize 3, setResultCallback 4. Renumbering one side without
 * the other sends calls to the wrong method.
 */
public interface EonProviderApi extends IInterface {
  void setResultCallback(EonResultCallback cb) throws RemoteException;

  void setProviderInfo(EonProviderParceler.EonSettingsParcel providerInfo) throws RemoteException;

  void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expiresInMillis) throws RemoteException;

  void setDisabled(boolean disabled) throws RemoteException;

  void unauthorize() throws RemoteException;

  abstract class Stub extends Binder implements EonProviderApi {


    /**
     * Converts an IBinder to a EonProviderApi.
     */

    public static EonProviderApi asInterface(IBinder binder) {
      // This always wraps the binder in a Proxy, even when it is a local Stub, so every call goes
      // through invoke.
      return new EonProviderApi.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      // Each case must read its arguments in the same order and with the same types that the
      // matching Proxy method writes them.
      switch (operation) {
        case 0: {
          boolean disabled = data.readBoolean();
          setDisabled(disabled);
          // Handled operations reply with an empty Parcel, because none of these methods returns
          // data.
          return new Parcel();
        }

        case 1: {
          unauthorize();
          return new Parcel();
        }

        case 2: {
          EonProviderParceler.EonSettingsParcel providerInfo = data.readTypedObject(EonProviderParceler.EonSettingsParcel.CREATOR);
          setProviderInfo(providerInfo);
          return new Parcel();
        }

        case 3: {
          String clientId = data.readString();
          String clientSecret = data.readString();
          String accessToken = data.readString();
          String refreshToken = data.readString();
          // The expiry is read last, after the four strings, because authorize writes it last.
          long expiresInMillis = data.readLong();
          authorize(clientId, clientSecret, accessToken, refreshToken, expiresInMillis);
          return new Parcel();
        }

        case 4: {
          // The callback arrives as a raw binder and is wrapped in an EonResultCallback proxy before
          // it is handed on.
          EonResultCallback cb = EonResultCallback.Stub.asInterface(data.readBinder());
          setResultCallback(cb);
          return new Parcel();
        }

      }
      // Any code outside 0 to 4 goes to the base Binder.
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements EonProviderApi {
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

        // Provider calls pass flag 0, while the callback interfaces pass 1.
        remote.invoke(0, request, 0);

      }

      @Override
      public void unauthorize() throws RemoteException {


        Parcel request = new Parcel();


        remote.invoke(1, request, 0);

      }

      @Override
      public void setProviderInfo(EonProviderParceler.EonSettingsParcel providerInfo) throws RemoteException {


        Parcel request = new Parcel();
        request.writeTypedObject(providerInfo);

        remote.invoke(2, request, 0);

      }

      @Override
      public void authorize(String clientId, String clientSecret, String accessToken, String refreshToken, long expiresInMillis) throws RemoteException {


        // The write order must stay clientId, clientSecret, accessToken, refreshToken,
        // expiresInMillis to match case 3. The first four are all strings, so swapping two of them
        // would not be detected.
        Parcel request = new Parcel();
        request.writeString(clientId);
        request.writeString(clientSecret);
        request.writeString(accessToken);
        request.writeString(refreshToken);
        request.writeLong(expiresInMillis);

        remote.invoke(3, request, 0);

      }

      @Override
      public void setResultCallback(EonResultCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        // The callback is sent as an interface so that case 4 can rebuild it with
        // EonResultCallback.Stub.asInterface.
        request.writeInterface(cb);

        remote.invoke(4, request, 0);

      }

    }
  }
}
