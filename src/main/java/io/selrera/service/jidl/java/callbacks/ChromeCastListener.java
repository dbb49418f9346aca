/*
 * Sends Chromecast provider commands across the RPC layer. Proxy packs each call's arguments into
 * a Parcel and invokes a numbered code, and Stub unpacks them in the same order before calling the
 * matching abstract method. The scan listener and the refresh callback cross as binders and are
 * wrapped again as PlaybackListener and DeviceCallback proxies on the receiving side, which lets
 * the implementation report back. Every proxy call passes option 0, and each handled code returns
 * an empty Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.ChromeCastProviderParceler;

/**
 * Listener for the Chromecast provider. The codes are 0 for disabled, 2 for settings, 3 for
 * scan, 4 for refresh and 5 for remove device. Code 1 falls through to the base
 * class.
 */
public interface ChromeCastListener extends IInterface {
  void setDisabled(boolean disabled) throws RemoteException;
  void bind(ChromeCastProviderParceler.CastSettingsParcel settings) throws RemoteException;
  void scan(PlaybackListener listener) throws RemoteException;
  void removeDevice(String deviceId) throws RemoteException;
  void refresh(String deviceId, DeviceCallback callback) throws RemoteException;

  abstract class Stub extends Binder implements ChromeCastListener {
    public static ChromeCastListener asInterface(IBinder binder) {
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
        case 2: {
          // The CastSettingsParcel CREATOR must match the type that bind writes with
          // writeTypedObject, or the settings cannot be rebuilt.
          ChromeCastProviderParceler.CastSettingsParcel castSettingsParcel = arguments.readTypedObject(ChromeCastProviderParceler.CastSettingsParcel.CREATOR);
          bind(castSettingsParcel);
          return new Parcel();
        }
        case 3: {
          // The scan listener is wrapped as a PlaybackListener, the variant whose onError carries
          // an int reason, rather than as a PlaybackCallback as in the Bose listener.
          PlaybackListener listener = PlaybackListener.Stub.asInterface(arguments.readBinder());
          scan(listener);
          return new Parcel();
        }
        case 4: {
          String deviceId = arguments.readString();
          // The device id string is read before the callback binder, which matches the write order
          // in refresh.
          DeviceCallback callback = DeviceCallback.Stub.asInterface(arguments.readBinder());
          refresh(deviceId, callback);
          return new Parcel();
        }
        case 5: {
          // Code 5 reads only the device id, because removeDevice sends no callback.
          String deviceId = arguments.readString();
          removeDevice(deviceId);
          return new Parcel();
        }
      }
      // Code 1 has no case here and no proxy method sends it, so it always reaches the base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements ChromeCastListener {
      /**
       * Only the constructor assigns this field. It is the target of every invoke below.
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
        // The single boolean is the whole payload, read back with readBoolean in case 0.
        binder.invoke(0, arguments, 0);
      }

      @Override
      public void bind(ChromeCastProviderParceler.CastSettingsParcel settings) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeTypedObject(settings);
        binder.invoke(2, arguments, 0);
      }

      @Override
      public void scan(PlaybackListener listener) throws RemoteException {
        Parcel arguments = new Parcel();
        // writeInterface sends the listener in a form that case 3 reads back with readBinder and
        // then wraps again.
        arguments.writeInterface(listener);
        binder.invoke(3, arguments, 0);
      }

      /**
       * Code 4 means refresh here and code 5 means remove. BoseProviderListener uses the opposite
       * assignment for its speakers.
       */
      @Override
      public void refresh(String deviceId, DeviceCallback callback) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(deviceId);
        arguments.writeInterface(callback);
        binder.invoke(4, arguments, 0);
      }

      @Override
      public void removeDevice(String deviceId) throws RemoteException {
        // The id alone is written here, unlike refresh, which also appends a callback after the
        // id.
        Parcel arguments = new Parcel();
        arguments.writeString(deviceId);
        binder.invoke(5, arguments, 0);
      }
    }
  }
}
