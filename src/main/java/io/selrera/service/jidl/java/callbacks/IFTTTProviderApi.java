/*
 * Lets a client drive the IFTTT provider over RPC. The Proxy writes each call's arguments and any
 * callback binder into a new Parcel and invokes it with an operation code, and Stub.onTransact
 * reads them back in the same order before calling the service implementation. Three of the five
 * calls, refreshTags, addTag and deleteTag, carry a callback, each of a different type. Since
 * every reply Parcel here is empty, results of those three can come back only through their
 * callback binders.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.IFTTTProviderParceler;

/**
 * Remote interface for the IFTTT provider. Its codes are setDisabled 0, setProviderInfo 2,
 * refreshTags 3, addTag 4 and deleteTag 5. This interface does not use
 * code 1.
 */
public interface IFTTTProviderApi extends IInterface {
  void setDisabled(boolean disabled) throws RemoteException;

  void setProviderInfo(IFTTTProviderParceler.IftttSettingsParceler providerInfo) throws RemoteException;

  void refreshTags(IFTTTErrorCodeCallback cb) throws RemoteException;

  void addTag(String name, NamedErrorCallback cb) throws RemoteException;

  void deleteTag(int tagId, IndexedErrorCallback cb) throws RemoteException;

  abstract class Stub extends Binder implements IFTTTProviderApi {


    /**
     * Converts an IBinder to a IFTTTProviderApi.
     */

    public static IFTTTProviderApi asInterface(IBinder binder) {
      return new IFTTTProviderApi.Stub.Proxy(binder);
    }

    @Override
    protected Parcel onTransact(int operation, Parcel data, int flags) throws RemoteException {
      // Code 1 has no case, so a request with it goes to Binder's onTransact like any other
      // unknown code.
      switch (operation) {
        case 0: {
          boolean disabled = data.readBoolean();
          setDisabled(disabled);
          return new Parcel();
        }

        case 2: {
          IFTTTProviderParceler.IftttSettingsParceler providerInfo = data.readTypedObject(IFTTTProviderParceler.IftttSettingsParceler.CREATOR);
          setProviderInfo(providerInfo);
          return new Parcel();
        }

        case 3: {
          // The raw binder is wrapped as an IFTTTErrorCodeCallback with no type check, so the
          // sender must have written a callback of that type.
          IFTTTErrorCodeCallback cb = IFTTTErrorCodeCallback.Stub.asInterface(data.readBinder());
          refreshTags(cb);
          return new Parcel();
        }

        case 4: {
          // The string is read before the binder, because addTag writes the name first
          // and the callback second.
          String triggerId = data.readString();
          NamedErrorCallback cb = NamedErrorCallback.Stub.asInterface(data.readBinder());
          addTag(triggerId, cb);
          return new Parcel();
        }

        case 5: {
          // The first value is read with readInt to match writeInt in deleteTag. Reading
          // a string here would misalign the binder that follows.
          int tagId = data.readInt();
          IndexedErrorCallback cb = IndexedErrorCallback.Stub.asInterface(data.readBinder());
          deleteTag(tagId, cb);
          return new Parcel();
        }

      }
      return super.onTransact(operation, data, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IFTTTProviderApi {
      /**
       * Assigned only in the constructor; with a null binder every method below fails with a
       * NullPointerException at invoke.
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
      public void setProviderInfo(IFTTTProviderParceler.IftttSettingsParceler providerInfo) throws RemoteException {


        Parcel request = new Parcel();
        request.writeTypedObject(providerInfo);

        remote.invoke(2, request, 0);

      }

      @Override
      public void refreshTags(IFTTTErrorCodeCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        // refreshTags writes only the callback, which case 3 takes back with readBinder.
        request.writeInterface(cb);

        remote.invoke(3, request, 0);

      }

      @Override
      public void addTag(String name, NamedErrorCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        request.writeString(name);
        request.writeInterface(cb);

        remote.invoke(4, request, 0);

      }

      @Override
      public void deleteTag(int tagId, IndexedErrorCallback cb) throws RemoteException {


        Parcel request = new Parcel();
        // The int must precede the callback, because case 5 reads readInt first and then
        // readBinder.
        request.writeInt(tagId);
        request.writeInterface(cb);

        remote.invoke(5, request, 0);

      }

    }
  }
}
