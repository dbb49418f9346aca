/*
 * Sends speaker provider commands across the RPC layer. Proxy writes each call's arguments into a
 * Parcel and invokes a fixed code, and Stub reads the same fields back in the same order before
 * calling the abstract method. Callback arguments cross as binders. On arrival they are wrapped
 * again with that callback's own Stub.asInterface, so the implementation reaches the caller
 * through a PlaybackCallback or SpeakerCallback Proxy. Every proxy call passes option 0, and the
 * Stub answers each handled code with an empty Parcel.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.BoseProviderParceler;

/**
 * Listener for the Bose provider. The codes are 0 for disabled, 2 for settings, 3 for the playback
 * callback, 4 for remove speaker and 5 for add speaker. Code 1 falls through to the base class.
 */
public interface BoseProviderListener extends IInterface {
  void setDisabled(boolean disabled) throws RemoteException;
  void bind(BoseProviderParceler.SettingsParcel settings) throws RemoteException;
  void setListener(PlaybackCallback callback) throws RemoteException;
  void removeSpeaker(String serialNumber) throws RemoteException;
  void addSpeaker(String serialNumber, SpeakerCallback callback) throws RemoteException;

  abstract class Stub extends Binder implements BoseProviderListener {
    public static BoseProviderListener asInterface(IBinder binder) {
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
          // The SettingsParcel CREATOR rebuilds the typed object that bind wrote, so both sides
          // must use the same parcel class.
          BoseProviderParceler.SettingsParcel settings = arguments.readTypedObject(BoseProviderParceler.SettingsParcel.CREATOR);
          bind(settings);
          return new Parcel();
        }
        case 3: {
          // The binder that setListener wrote is wrapped in a PlaybackCallback Proxy. Calls the
          // implementation makes on it are sent back as codes 0 to 2 of that interface.
          PlaybackCallback callback = PlaybackCallback.Stub.asInterface(arguments.readBinder());
          setListener(callback);
          return new Parcel();
        }
        case 4: {
          String serialNumber = arguments.readString();
          removeSpeaker(serialNumber);
          return new Parcel();
        }
        case 5: {
          // Read order has to match addSpeaker's writes: the serial number string first, then the
          // callback binder.
          String serialNumber = arguments.readString();
          SpeakerCallback callback = SpeakerCallback.Stub.asInterface(arguments.readBinder());
          addSpeaker(serialNumber, callback);
          return new Parcel();
        }
      }
      // This also covers code 1, which neither side of this interface uses.
      return super.onTransact(method, arguments, options);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements BoseProviderListener {
      /**
       * Unlike the callback proxies this field is not final, but only the constructor assigns it.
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
        // A call carries only its code and the Parcel, so the method name itself never crosses the
        // wire. Renumbering a code on one side alone would route the call to a different method.
        binder.invoke(0, arguments, 0);
      }

      @Override
      public void bind(BoseProviderParceler.SettingsParcel settings) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeTypedObject(settings);
        binder.invoke(2, arguments, 0);
      }

      @Override
      public void setListener(PlaybackCallback callback) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeInterface(callback);
        binder.invoke(3, arguments, 0);
      }

      @Override
      public void removeSpeaker(String serialNumber) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(serialNumber);
        binder.invoke(4, arguments, 0);
      }

      @Override
      public void addSpeaker(String serialNumber, SpeakerCallback callback) throws RemoteException {
        Parcel arguments = new Parcel();
        arguments.writeString(serialNumber);
        // The serial number is written before the callback, the same order in which case 5 of the
        // Stub reads them.
        arguments.writeInterface(callback);
        binder.invoke(5, arguments, 0);
      }
    }
  }
}
