/*
 * Returns the result of RecordingService.startRecording to its caller across the binder. The proxy
 * writes either an int array or a single error int into a new Parcel and invokes the remote binder
 * with flag 1. The stub reads the payload back with the matching Parcel call and dispatches to
 * onIds or onError. Only a proxy created by asInterface can send, since its constructor is
 * private.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

/**
 * Passed to RecordingService.startRecording. Code 0 is onIds with an int array, and code 1 is
 * onError with a single int.
 */
public interface RecordingIdsCallback extends IInterface {
    void onError(int error) throws RemoteException;

    void onIds(int[] ids) throws RemoteException;

    abstract class Stub extends Binder implements RecordingIdsCallback {

        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            switch(code) {
                case 0: {
                    // createIntArray is the reading counterpart of writeIntArray in the proxy's
                    // onIds, so the two must change together.
                    onIds(data.createIntArray());
                    return new Parcel();
                }
                case 1: {
                    onError(data.readInt());
                    return new Parcel();
                }
            }
            // Unknown codes are left to Binder.onTransact.
            return super.onTransact(code, data, flags);
        }

        public static RecordingIdsCallback asInterface(IBinder binder) {
            return new RecordingIdsCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class RecordingIdsCallbackProxy implements RecordingIdsCallback {

            /**
             * Remote binder, fixed at construction; asBinder returns it unchanged.
             */
            private final IBinder remote;

            private RecordingIdsCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onIds(int[] ids) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeIntArray(ids);
                remote.invoke(0, parcel, 1);
            }

            @Override
            public void onError(int error) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeInt(error);
                remote.invoke(1, parcel, 1);
            }
        }
    }
}
