/*
 * Declares a Binder interface for managing tasks and devices by uuid, together with the stub that
 * serves it and the proxy that calls it across processes. Each method has a fixed transaction
 * code. ManagerProxy writes the arguments into a Parcel after the interface token, and
 * ManagerStub.onTransact reads them back in the same order, calls the matching abstract method and
 * writes a no-exception marker followed by any result. Parcelable arguments and results are
 * preceded by an int that is 1 when an object follows and 0 for null, while Receiver and Observer
 * callbacks travel as binder references. asInterface decides whether a caller talks to the stub
 * directly or through the proxy.
 */
package io.selrera.service.aidl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.aidl.manager.DeviceParcel;
import io.selrera.service.aidl.aidl.manager.ManagerParcel;
import io.selrera.service.aidl.aidl.manager.TaskParcel;

import java.util.List;

public interface IManager extends android.os.IInterface {

    /**
     * The result travels as a typed list that the proxy rebuilds with DeviceParcel.CREATOR, so a
     * change of element type must be made on both sides.
     */
    List<DeviceParcel> getTasks() throws RemoteException;

    /**
     * May return null: the stub then writes a 0 marker and the proxy hands back null.
     */
    DeviceParcel getTask(String uuid) throws RemoteException;

    void startTask(String uuid) throws RemoteException;

    void addTask(DeviceParcel task) throws RemoteException;

    void renameTask(String uuid, String name) throws RemoteException;

    void addListener(String uuid, ManagerParcel listener) throws RemoteException;

    /**
     * The receiver is sent as a binder reference, so the service side gets something tied to the
     * caller's object rather than a flattened copy.
     */
    void addReceiver(String receiverId, Receiver receiver) throws RemoteException;

    void removeDevice(String uuid) throws RemoteException;

    List<TaskParcel> getDevices() throws RemoteException;

    TaskParcel getDevice(String uuid) throws RemoteException;

    void addDevice(TaskParcel task) throws RemoteException;

    void renameDevice(String uuid, String name) throws RemoteException;

    void removeListener(String uuid, ManagerParcel listener) throws RemoteException;

    /**
     * The icon is carried as a plain int; ManagerAdapter passes an enum ordinal here.
     */
    void setIcon(String uuid, int icon) throws RemoteException;

    void setColor(String uuid, int color) throws RemoteException;

    /**
     * The flag travels as an int, 1 for true and 0 for false, and the stub reads any nonzero value
     * as true.
     */
    void setEnabled(String uuid, boolean enabled) throws RemoteException;

    void stopTask(String uuid) throws RemoteException;

    void addObserver(String observerId, Observer observer) throws RemoteException;

    void resetDevice(String uuid) throws RemoteException;

    abstract class ManagerStub extends Binder implements IManager {
        /**
         * Written first into every request and checked by enforceInterface in each case of
         * onTransact; it is also the answer to INTERFACE_TRANSACTION, so it must stay identical to
         * the proxy's copy.
         */
        private static final String DESCRIPTOR = "io.selrera.service.aidl.mirrors.services.IManager";

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and the proxy sends these
         * same constants; both processes must agree on each number, or a call lands in the wrong
         * case of onTransact and its arguments are misread.
         */
        static final int TRANSACTION_getTasks = 1;
        static final int TRANSACTION_getTask = 2;
        static final int TRANSACTION_startTask = 3;
        static final int TRANSACTION_addTask = 4;
        static final int TRANSACTION_renameTask = 5;
        static final int TRANSACTION_addListener = 6;
        static final int TRANSACTION_addReceiver = 7;
        static final int TRANSACTION_removeDevice = 8;
        static final int TRANSACTION_getDevices = 9;
        static final int TRANSACTION_getDevice = 10;
        static final int TRANSACTION_addDevice = 11;
        static final int TRANSACTION_renameDevice = 12;
        static final int TRANSACTION_removeListener = 13;
        static final int TRANSACTION_setIcon = 14;
        static final int TRANSACTION_setColor = 15;
        static final int TRANSACTION_setEnabled = 16;
        static final int TRANSACTION_stopTask = 17;
        static final int TRANSACTION_addObserver = 18;
        static final int TRANSACTION_resetDevice = 19;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it when the caller is in the same process.
         */
        public ManagerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. A binder that is a local ManagerStub is returned as is, so its calls
         * skip parceling entirely. Any other binder is wrapped in a new ManagerProxy.
         */
        public static IManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check means a local object registered under this descriptor that is
            // not an IManager falls through to a proxy instead of a bad cast.
            if (iin != null && iin instanceof IManager) {
                return (IManager) iin;
            }

            return new ManagerProxy(obj);
        }

        /**
         * Each case checks the token, reads the arguments in the order the proxy wrote them,
         * invokes the implementation and fills the reply. Returning true tells the Binder
         * framework that the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name; it carries no token to check, so only
                // the descriptor is written back.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTasks:
                    // enforceInterface throws a SecurityException when the token is missing or
                    // differs, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<DeviceParcel> _result = this.getTasks();
                    // The marker goes before the result because the proxy's readException reads it
                    // first; an exception from the implementation leaves this method before the
                    // marker is written.
                    reply.writeNoException();
                    // writeTypedList writes the size and then each element's fields, which
                    // createTypedArrayList in the proxy reads back; a null list is sent as size
                    // -1.
                    reply.writeTypedList(_result);
                    return true;
                case TRANSACTION_getTask:
                    data.enforceInterface(DESCRIPTOR);
                    DeviceParcel _result2 = this.getTask(data.readString());
                    reply.writeNoException();
                    // Nullable result: 1 followed by the object's fields, or a lone 0, which is
                    // what the proxy's readInt check expects.
                    if (_result2 != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value; the proxy writes arguments with 0.
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_startTask:
                    data.enforceInterface(DESCRIPTOR);
                    this.startTask(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addTask:
                    data.enforceInterface(DESCRIPTOR);
                    DeviceParcel _arg0;
                    // Mirror of the proxy's null marker: any nonzero int means a DeviceParcel
                    // follows and is rebuilt by its CREATOR, otherwise the implementation receives
                    // null.
                    if (0 != data.readInt()) {
                        _arg0 = DeviceParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.addTask(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_renameTask:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first string read is the uuid
                    // and the second the name, matching the proxy's write order.
                    this.renameTask(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The uuid must be read before the marker and the parcel, since that is the
                    // order the proxy wrote them.
                    String _arg01 = data.readString();
                    ManagerParcel _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = ManagerParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.addListener(_arg01, _arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addReceiver:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a strong binder reference rather than as flattened
                    // data, so it stays tied to the caller's object.
                    this.addReceiver(data.readString(), Receiver.ReceiverStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeDevice:
                    data.enforceInterface(DESCRIPTOR);
                    this.removeDevice(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDevices:
                    data.enforceInterface(DESCRIPTOR);
                    // Same list encoding as getTasks but with TaskParcel elements; the proxy must
                    // rebuild it with TaskParcel.CREATOR, or the fields would be misread.
                    List<TaskParcel> _result5 = this.getDevices();
                    reply.writeNoException();
                    reply.writeTypedList(_result5);
                    return true;
                case TRANSACTION_getDevice:
                    data.enforceInterface(DESCRIPTOR);
                    TaskParcel _result6 = this.getDevice(data.readString());
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_addDevice:
                    data.enforceInterface(DESCRIPTOR);
                    TaskParcel _arg02;
                    // Same marker convention as addTask, applied to a TaskParcel.
                    if (0 != data.readInt()) {
                        _arg02 = TaskParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    this.addDevice(_arg02);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_renameDevice:
                    data.enforceInterface(DESCRIPTOR);
                    this.renameDevice(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeListener:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg03 = data.readString();
                    ManagerParcel _arg12;
                    if (0 != data.readInt()) {
                        _arg12 = ManagerParcel.CREATOR.createFromParcel(data);
                    } else {
                        _arg12 = null;
                    }
                    this.removeListener(_arg03, _arg12);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setIcon:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read before the int because the proxy writes the uuid and then
                    // the icon; swapping them would read the wrong field for each.
                    this.setIcon(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setColor:
                    data.enforceInterface(DESCRIPTOR);
                    this.setColor(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: 1 becomes true and 0 false, and any other nonzero
                    // value also counts as true.
                    this.setEnabled(data.readString(), 0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopTask:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopTask(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addObserver:
                    data.enforceInterface(DESCRIPTOR);
                    // Like addReceiver, the observer is passed as a binder reference.
                    this.addObserver(data.readString(), Observer.ObserverStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resetDevice:
                    data.enforceInterface(DESCRIPTOR);
                    this.resetDevice(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // the rest, so a code outside 1 to 19 is reported as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation: each method fills a request parcel, makes a blocking
         * transact with flag 0 and reads the reply. It holds no state beyond the target binder.
         */
        private static class ManagerProxy implements IManager {
            private IBinder remoteBinder;

            ManagerProxy(IBinder binder) {
                this.remoteBinder = binder;
            }

            /**
             * Returns the remote binder, so passing this proxy into another call sends the
             * original reference rather than a new object.
             */
            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }

            /**
             * Duplicate of ManagerStub's descriptor; the two strings must match, or
             * enforceInterface on the serving side rejects every call.
             */
            private static final String DESCRIPTOR = "io.selrera.service.aidl.mirrors.services.IManager";

            @Override
            public List<DeviceParcel> getTasks() throws RemoteException {
                // Parcels are taken from a pool by obtain and returned in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<DeviceParcel> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_getTasks, data, reply, 0);
                    // Rethrows an exception that the serving side recorded in the reply; when the
                    // marker says there is none, reading continues with the result.
                    reply.readException();
                    // Builds a new ArrayList, calling DeviceParcel.CREATOR once per element; a
                    // size of -1 yields null.
                    _result = reply.createTypedArrayList(DeviceParcel.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public DeviceParcel getTask(String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                DeviceParcel _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The uuid is written right after the token, the position where onTransact
                    // reads it.
                    data.writeString(uuid);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_getTask, data, reply, 0);
                    reply.readException();
                    // 0 means the service returned null; otherwise the object's fields follow and
                    // CREATOR reads them.
                    if (0 != reply.readInt()) {
                        _result = DeviceParcel.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Recycling happens only after the result has been built, since that object is
                    // read out of reply's contents.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void startTask(String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // Flag 0 makes this a two-way call: transact blocks until the service has run
                    // startTask and written its reply, so an exception there can be reported back.
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_startTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addTask(DeviceParcel task) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null task is sent as a 0 marker with nothing after it, which the stub
                    // turns back into null.
                    if (null != task) {
                        data.writeInt(1);
                        // Flag 0 writes the task as an argument; its field order must match what
                        // DeviceParcel.CREATOR reads on the other side.
                        task.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_addTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void renameTask(String uuid, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // Writing the uuid and then the name is the read order in the stub's
                    // renameTask case.
                    data.writeString(name);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_renameTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addListener(String uuid, ManagerParcel listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // Same null-marker encoding as addTask, used here for the listener parcel.
                    if (null != listener) {
                        data.writeInt(1);
                        listener.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_addListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addReceiver(String receiverId, Receiver receiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(receiverId);
                    // The callback is passed as its binder so the service can call into it; a null
                    // receiver is written as a null binder.
                    data.writeStrongBinder(null != receiver ? receiver.asBinder() : null);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_addReceiver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDevice(String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_removeDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<TaskParcel> getDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<TaskParcel> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request carries only the token, since getDevices takes no arguments.
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_getDevices, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(TaskParcel.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public TaskParcel getDevice(String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TaskParcel _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_getDevice, data, reply, 0);
                    reply.readException();
                    // Same null marker as getTask, but the object is rebuilt with
                    // TaskParcel.CREATOR.
                    if (0 != reply.readInt()) {
                        _result = TaskParcel.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void addDevice(TaskParcel task) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != task) {
                        data.writeInt(1);
                        // The TaskParcel's fields must be written in the order TaskParcel.CREATOR
                        // reads them in the stub.
                        task.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_addDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void renameDevice(String uuid, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    data.writeString(name);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_renameDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(String uuid, ManagerParcel listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    if (null != listener) {
                        data.writeInt(1);
                        listener.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_removeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setIcon(String uuid, int icon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // The int is sent as given, with no range check, and the stub passes it
                    // unchanged to setIcon.
                    data.writeInt(icon);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_setIcon, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setColor(String uuid, int color) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // The color is sent unchanged, just like the icon in setIcon.
                    data.writeInt(color);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_setColor, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(String uuid, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // Encodes the boolean as 1 or 0 for the stub's nonzero test.
                    data.writeInt(enabled ? 1 : 0);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopTask(String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_stopTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addObserver(String observerId, Observer observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(observerId);
                    // The observer is passed as a binder reference in the same way as the receiver
                    // in addReceiver, with null written as a null binder.
                    data.writeStrongBinder(null != observer ? observer.asBinder() : null);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_addObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetDevice(String uuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    this.remoteBinder.transact(ManagerStub.TRANSACTION_resetDevice, data, reply, 0);
                    // Nothing is read after the exception check, because resetDevice returns no
                    // value.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
