package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.IKEATradfriProviderParceler;

/**
 * Remote interface for the Tradfri provider. Its codes are setDisabled 0, setProviderInfo 2,
 * setCallback 3, authenticate 4, refresh 5 and removeDevice 6. This interface does not
 * use code 1.
 */
public interface TradfriProviderApi extends IInterface {
  void setDisabled(boolean disabled) throws RemoteException;

  void setProviderInfo(IKEATradfriProviderParceler.SettingsParcel providerInfo) throws RemoteException;

  void setCallback(SessionListener cb) throws RemoteException;

  void authenticate(String gatewayId, String securityCode, TradfriResultCallback cb) throws RemoteException;

  void refresh(String gatewayId, TradfriErrorCallback cb) throws RemoteException;

  void removeDevice(String gatewayId) throws RemoteException;

  abstract class Stub extends Binder implements TradfriProviderApi {


    /**
     * Converts an IBinder to a TradfriProviderApi.
     */

    public static TradfriProviderApi asInterface(IBinder binder) {
      // This always wraps the binder in a Proxy, even when it is a local Stub.
      return new TradfriProviderApi.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      // There is no case 1, so that code falls through to super.onTransact like any unknown code.
      switch (operation) {
        case 0: {
          boolean disabled = data.readBoolean();
          setDisabled(disabled);
          return new Parcel();
        }

        case 2: {
          IKEATradfriProviderParceler.SettingsParcel providerInfo = data.readTypedObject(IKEATradfriProviderParceler.SettingsParcel.CREATOR);
          setProviderInfo(providerInfo);
          return new Parcel();
        }

        case 3: {
          SessionListener cb = SessionListener.Stub.asInterface(data.readBinder());
          setCallback(cb);
          return new Parcel();
        }

        case 4: {
          // Two strings come before the binder. The first is passed as the gateway id and the second as
          // the security code, in the order the Proxy writes them.
          String gatewayId = data.readString();
          String securityCode = data.readString();
          TradfriResultCallback cb = TradfriResultCallback.Stub.asInterface(data.readBinder());
          authenticate(gatewayId, securityCode, cb);
          return new Parcel();
        }

        case 5: {
          // One string is followed by the binder, matching the write order in refresh.
          String gatewayId = data.readString();
          TradfriErrorCallback cb = TradfriErrorCallback.Stub.asInterface(data.readBinder());
          refresh(gatewayId, cb);
          return new Parcel();
        }

        case 6: {
          // removeDevice carries a single string and nothing else.
          String gatewayId = data.readString();
          removeDevice(gatewayId);
          return new Parcel();
        }

      }
      // Codes 1 and anything above 6 go to the base Binder.
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements TradfriProviderApi {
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
      public void setProviderInfo(IKEATradfriProviderParceler.SettingsParcel providerInfo) throws RemoteException {


        Parcel request = new Parcel();
        request.writeTypedObject(providerInfo);

        remote.invoke(2, request, 0);

      }

      @Override
      public void setCallback(SessionListener cb) throws RemoteException {


        Parcel request = new Parcel();
        request.writeInterface(cb);

        remote.invoke(3, request, 0);

      }

      @Override
      public void authenticate(String gatewayId, String securityCode, TradfriResultCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        // The order gateway id, security code, callback must match case 4. Both values are strings, so
        // swapping them would arrive without any error.
        request.writeString(gatewayId);
        request.writeString(securityCode);
        request.writeInterface(cb);

        remote.invoke(4, request, 0);

      }

      @Override
      public void refresh(String gatewayId, TradfriErrorCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        // The string must be written before the callback to match the read order in case 5.
        request.writeString(gatewayId);
        request.writeInterface(cb);

        remote.invoke(5, request, 0);

      }

      @Override
      public void removeDevice(String gatewayId) throws RemoteException {


        Parcel request = new Parcel();
        request.writeString(gatewayId);

        remote.invoke(6, request, 0);

      }

    }
  }
}
