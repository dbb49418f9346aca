/*
 * Defines the remote recording service and both ends of its transport. Callers wrap an IBinder
 * with asInterface to get a proxy whose methods write their arguments into a new Parcel and invoke
 * the binder with a fixed code and flag 0. The stub's onTransact reads the same arguments in the
 * same order, calls the subclass implementation and replies with an empty Parcel. Results flow
 * back separately: startRecording and play each take a callback binder, which the stub wraps as a
 * RecordingIdsCallback or RecordCallback proxy so the implementation can later report ids, success
 * or an error int.
 */
package io.selrera.service.jidl.java.callbacks;

import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;
import io.selrera.service.jidl.java.jidl.cache.providers.IRProviderParceler;

/**
 * Codes: 0 setDisabled, 1 addProvider, 2 startRecording, 3 play, 4 saveRecording, 5
 * removeRecording, 6 refreshRecordings. Changing a code or argument order on one side only breaks the
 * other.
 */
public interface RecordingService extends IInterface {
    void addProvider(IRProviderParceler.SettingsParcel settingsParcel) throws RemoteException;

    void refreshRecordings() throws RemoteException;

    void startRecording(RecordingIdsCallback cb) throws RemoteException;

    void removeRecording(String id) throws RemoteException;

    void saveRecording(String id, String name, int[] code) throws RemoteException;

    void setDisabled(boolean disabled) throws RemoteException;

    /**
     * The id is written before the callback binder; the stub reads a string first and then a
     * binder.
     */
    void play(String id, RecordCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements RecordingService {

        @Override
        protected Parcel onTransact(int code, Parcel data, int flags) throws RemoteException {
            // Every code from 0 through 6 has a case; anything else goes to Binder.onTransact.
            switch(code) {
                case 0: {
                    setDisabled(data.readBoolean());
                    return new Parcel();
                }
                case 1: {
                    // The settings object is rebuilt through SettingsParcel.CREATOR, the reading
                    // side of writeTypedObject.
                    addProvider(data.readTypedObject(IRProviderParceler.SettingsParcel.CREATOR));
                    return new Parcel();
                }
                case 2: {
                    // The implementation receives a proxy, so the calls it makes on the callback
                    // go back across the binder.
                    startRecording(RecordingIdsCallback.Stub.asInterface(data.readBinder()));
                    return new Parcel();
                }
                case 3: {
                    play(data.readString(), RecordCallback.Stub.asInterface(data.readBinder()));
                    return new Parcel();
                }
                case 4: {
                    // Arguments are read as id, name, then the code array. The array is read
                    // with createIntArray to match writeIntArray in the proxy.
                    saveRecording(data.readString(), data.readString(), data.createIntArray());
                    return new Parcel();
                }
                case 5: {
                    removeRecording(data.readString());
                    return new Parcel();
                }
                case 6: {
                    refreshRecordings();
                    return new Parcel();
                }
            }
            return super.onTransact(code, data, flags);
        }

        /**
         * Returns a new proxy for any binder, including a local stub.
         */
        public static RecordingService asInterface(IBinder binder) {
            return new RecordingServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class RecordingServiceProxy implements RecordingService {

            /**
             * Remote end of every call; it is fixed at construction and returned by asBinder.
             */
            private final IBinder remote;

            private RecordingServiceProxy(IBinder remote) {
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
                // Flag 0 is used for every service call here; the callback proxies use 1.
                remote.invoke(0, parcel, 0);
            }

            @Override
            public void addProvider(IRProviderParceler.SettingsParcel settingsParcel) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeTypedObject(settingsParcel);
                remote.invoke(1, parcel, 0);
            }

            @Override
            public void startRecording(RecordingIdsCallback cb) throws RemoteException {
                Parcel parcel = new Parcel();
                // Sent as an interface and read with readBinder in the stub under code 2.
                parcel.writeInterface(cb);
                remote.invoke(2, parcel, 0);
            }

            @Override
            public void play(String id, RecordCallback cb) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                parcel.writeInterface(cb);
                remote.invoke(3, parcel, 0);
            }

            @Override
            public void saveRecording(String id, String name, int[] code) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                parcel.writeString(name);
                // The array is written last, after id and name, and read with createIntArray in
                // the same position.
                parcel.writeIntArray(code);
                remote.invoke(4, parcel, 0);
            }

            @Override
            public void removeRecording(String id) throws RemoteException {
                Parcel parcel = new Parcel();
                parcel.writeString(id);
                remote.invoke(5, parcel, 0);
            }

            @Override
            public void refreshRecordings() throws RemoteException {
                // refreshRecordings takes no arguments, so an empty parcel is sent under code 6.
                remote.invoke(6, new Parcel(), 0);
            }
        }
    }
}
