/*
 * Defines a remote Apple TV service interface and both sides of its transport: AppleTvServiceStub
 * receives calls and AppleTvServiceProxy sends them. A caller holding an IBinder gets a proxy from
 * asInterface. Each proxy method writes its arguments into a new Parcel and invokes the binder
 * with the method's code and flag 0. On the receiving side, onTransact switches on the code, reads
 * the arguments back in the same order, calls the abstract method a subclass supplies and answers
 * with an empty Parcel. Callback arguments travel as binders and are rewrapped as proxies on
 * arrival.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.AppleTVProviderParceler;

/**
 * Codes: 0 setDisabled, 2 addProvider, 3 addDevice, 5 bindDevice, 6 removeDevice. The stub and
 * proxy must agree on each code and on the order in which arguments are written and read.
 */
public interface AppleTvService extends IInterface {
    void addDevice(AppleTvStatusCallback cb) throws RemoteException;

    void addProvider(AppleTVProviderParceler.AppleTVProviderWrapper2 provider) throws RemoteException;

    /**
     * The callback is written after the id, so the stub must read the string first and the binder
     * second.
     */
    void bindDevice(String devcellId, CompletionCallback callback) throws RemoteException;

    void removeDevice(String deviceId) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    abstract class AppleTvServiceStub extends Binder implements AppleTvService {

        /**
         * Codes 1 and 4 have no case here and, like any unlisted code, go to Binder.onTransact.
         * Replies carry no data because every method returns void.
         */
        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            switch(code) {
                case 0: {
                    setDisabled(data.readBoolean());
                    return new Parcel();
                }
                case 2: {
                    addProvider(data.readTypedObject(AppleTVProviderParceler.AppleTVProviderWrapper2.CREATOR));
                    return new Parcel();
                }
                case 3: {
                    // The incoming binder is wrapped in an AppleTvStatusCallback proxy, so the
                    // implementation talks back to the caller through that proxy.
                    addDevice(AppleTvStatusCallback.StatusCallbackStub.asInterface(data.readBinder()));
                    return new Parcel();
                }
                case 5: {
                    bindDevice(data.readString(), CompletionCallback.Stub.asInterface(data.readBinder()));
                    return new Parcel();
                }
                case 6: {
                    removeDevice(data.readString());
                    return new Parcel();
                }
            }
            return super.onTransact(code, data, flags);
        }

        /**
         * Builds a new proxy around the given binder on each call, without checking whether the
         * binder is a local stub.
         */
        public static AppleTvService asInterface(final IBinder binder) {
            return new AppleTvServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so a local object can be passed wherever an IBinder
            // is expected.
            return this;
        }

        private static class AppleTvServiceProxy implements AppleTvService {

            /**
             * Binder that every call is sent through; asBinder hands this same object back.
             */
            private IBinder remote;

            public AppleTvServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeBoolean(disabled);
                remote.invoke(0, parcel, 0);
            }

            @Override
            public void addProvider(AppleTVProviderParceler.AppleTVProviderWrapper2 provider) throws RemoteException {
                Parcel parcel = new Parcel();
                // The provider is written with writeTypedObject and read back on the other side
                // through AppleTVProviderWrapper2.CREATOR.
                parcel.writeTypedObject(provider);
                remote.invoke(2, parcel, 0);
            }

            @Override
            public void addDevice(AppleTvStatusCallback cb) throws RemoteException {
                Parcel parcel = new Parcel();
                // The callback is sent as an interface; the stub reads it with readBinder under
                // code 3.
                parcel.writeInterface(cb);
                remote.invoke(3, parcel, 0);
            }

            @Override
            public void bindDevice(String devcellId, CompletionCallback callback) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(devcellId);
                parcel.writeInterface(callback);
                remote.invoke(5, parcel, 0);
            }

            @Override
            public void removeDevice(String deviceId) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(deviceId);
                remote.invoke(6, parcel, 0);
            }
        }
    }
}
