/*
 * Carries config provider commands across the RPC layer, including the one call in this package
 * that returns data. Proxy writes each argument into a Parcel under a fixed code. Stub reads the
 * arguments back in the same order and calls the abstract method. For getConfig, Stub writes the
 * returned entry into the reply Parcel, and Proxy reads it from the Parcel that invoke returns.
 * The ConfigCallback given to setCallback crosses as a binder and is wrapped again as a Proxy on
 * the receiving side. Every proxy call uses option 0.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.ConfigProviderParceler;

/**
 * Unlike the other provider listeners, the codes here run 0 to 5 in declaration order, and code 1
 * is in use, for addConfig.
 */
public interface ConfigProviderListener extends IInterface {
  void setDisabled(boolean disabled) throws RemoteException;
  void addConfig(ConfigProviderParceler.ConfigSettingsParcel settings) throws RemoteException;
  void setCallback(ConfigCallback cb) throws RemoteException;
  void deleteConfig(String configId) throws RemoteException;
  void updateConfig(ConfigProviderParceler.ConfigEntryParcel config) throws RemoteException;
  ConfigProviderParceler.ConfigEntryParcel getConfig(String configId) throws RemoteException;

  abstract class Stub extends Binder implements ConfigProviderListener {
    public static ConfigProviderListener asInterface(IBinder binder) {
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
          // addConfig uses ConfigSettingsParcel, while updateConfig and getConfig use
          // ConfigEntryParcel. Each read must name the CREATOR that matches its writer.
          ConfigProviderParceler.ConfigSettingsParcel settings = arguments.readTypedObject(ConfigProviderParceler.ConfigSettingsParcel.CREATOR);
          addConfig(settings);
          return new Parcel();
        }
        case 2: {
          // The callback binder is wrapped as a ConfigCallback Proxy, so the implementation's
          // onSuccess and onError calls travel back as codes 0 and 1.
          ConfigCallback cb = ConfigCallback.Stub.asInterface(arguments.readBinder());
          setCallback(cb);
          return new Parcel();
        }
        case 3: {
          String configId = arguments.readString();
          deleteConfig(configId);
          return new Parcel();
        }
        case 4: {
          ConfigProviderParceler.ConfigEntryParcel config = arguments.readTypedObject(ConfigProviderParceler.ConfigEntryParcel.CREATOR);
          updateConfig(config);
          return new Parcel();
        }
        case 5: {
          String configId = arguments.readString();
          // The reply Parcel here carries the entry that getConfig returned, written with
          // writeTypedObject. Every other code replies with an empty Parcel.
          ConfigProviderParceler.ConfigEntryParcel _return = getConfig(configId);
          Parcel result = new Parcel();
          result.writeTypedObject(_return);
          return result;
        }
      }
      // Codes above 5 fall to the base class.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements ConfigProviderListener {
      /**
       * Only the constructor assigns this binder.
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
      public void addConfig(ConfigProviderParceler.ConfigSettingsParcel settings) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeTypedObject(settings);
        binder.invoke(1, arguments, 0);
      }

      @Override
      public void setCallback(ConfigCallback cb) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeInterface(cb);
        binder.invoke(2, arguments, 0);
      }

      @Override
      public void deleteConfig(String configId) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(configId);
        binder.invoke(3, arguments, 0);
      }

      @Override
      public void updateConfig(ConfigProviderParceler.ConfigEntryParcel config) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeTypedObject(config);
        binder.invoke(4, arguments, 0);
      }

      @Override
      public ConfigProviderParceler.ConfigEntryParcel getConfig(String configId) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(configId);
        // Only this proxy method keeps the Parcel that invoke returns. It reads the entry back
        // with the same CREATOR that case 5 used to write it.
        Parcel _result = binder.invoke(5, arguments, 0);
        return _result.readTypedObject(ConfigProviderParceler.ConfigEntryParcel.CREATOR);
      }
    }
  }
}
