/*
 * Defines the service interface a client calls over Binder to register a LibCallback listener and
 * then manage buttons and devices. The calls register and unregister buttons, set masks, flags and
 * parameters, query state, color, names and device lists, and pass options or raw bytes.
 * ServiceStub is the receiving side: it attaches itself under the descriptor, and onTransact
 * checks that descriptor, reads each call's arguments, invokes the subclass's method and writes
 * any result after the no-exception header. registerListener yields a long, and every other
 * transaction reads a long as its first argument.
 */
package io.selrera.ipc;

public interface LibService extends android.os.IInterface {
    /**
     * Implementations subclass this and supply the interface methods. Incoming transactions are
     * decoded here and routed to them.
     */
    public static abstract class ServiceStub extends android.os.Binder implements LibService {

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 17 and must match the numbering the
         * calling side uses. Reordering them would send calls to different methods.
         */
        static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerButton = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterButton = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setEventMask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getConnectionState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setFlag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_activate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_deactivate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_applyOptions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_listNames = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_reset = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_listDevices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_grabButton = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);

        /**
         * attachInterface stores this object under the descriptor, so queryLocalInterface on this
         * binder within the same process returns it and callers can skip marshalling.
         */
        public ServiceStub() {
            attachInterface(this, "io.selrera.lib.IFlicLibInterface");
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in the caller's write order, invokes the method, writes the
         * no-exception header and then the return value if there is one, and returns true to mark
         * the code handled. The result must follow writeNoException because the caller reads the
         * exception header first.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.selrera.lib.IFlicLibInterface");
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    // LibCallback.Stub.asInterface wraps the received binder, giving a Proxy for a
                    // callback in another process or null if a null binder was sent. The
                    // implementation can then call LibCallback methods back into the client.
                    LibCallback _cb = LibCallback.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _appId = data.readString();
                    // This string is passed as the third argument, which the interface declaration
                    // names bundleId.
                    java.lang.String _bdAddr = data.readString();
                    java.lang.String _version = data.readString();
                    long _result = this.registerListener(_cb, _appId, _bdAddr, _version);
                    reply.writeNoException();
                    // The long result goes after the exception header. This is the only
                    // transaction here whose result is a long.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    // disconnect carries only the long and returns nothing, so reply holds just
                    // the exception header.
                    long _handle = data.readLong();
                    this.disconnect(_handle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerButton: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _idOrSerial = data.readString();
                    this.registerButton(_handle, _idOrSerial);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterButton: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _bdAddr = data.readString();
                    this.unregisterButton(_handle, _bdAddr);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEventMask: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _buttonId = data.readString();
                    int _mask = data.readInt();
                    this.setEventMask(_handle, _buttonId, _mask);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConnectionState: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _buttonId = data.readString();
                    int _result = this.getConnectionState(_handle, _buttonId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getColor: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _buttonId = data.readString();
                    // A null String from the implementation is written here and read back as null
                    // by the caller.
                    java.lang.String _result = this.getColor(_handle, _buttonId);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _bdAddr = data.readString();
                    boolean _result = this.isConnected(_handle, _bdAddr);
                    reply.writeNoException();
                    // Boolean results go back as an int, 1 for true and 0 for false.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setFlag: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _buttonId = data.readString();
                    // The incoming flag is an int, and any nonzero value means true.
                    boolean _flag = (0 != data.readInt());
                    this.setFlag(_handle, _buttonId, _flag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activate: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _bdAddr = data.readString();
                    this.activate(_handle, _bdAddr);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deactivate: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _bdAddr = data.readString();
                    this.deactivate(_handle, _bdAddr);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_applyOptions: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    android.os.Bundle _options;
                    // A leading int of 0 means the caller sent a null Bundle. Otherwise
                    // Bundle.CREATOR reads the Bundle that follows.
                    if ((0 != data.readInt())) {
                        _options = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _options = null;
                    }
                    boolean _result = this.applyOptions(_handle, _options);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_listNames: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.util.List<java.lang.String> _result = this.listNames(_handle);
                    reply.writeNoException();
                    // writeStringList records a null list as a length of -1, which the reader
                    // turns back into null.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _bdAddr = data.readString();
                    this.reset(_handle, _bdAddr);
                    reply.writeNoException();
                    return true;
                }
                // Has the same layout as setEventMask (long, string, int), and only the
                // transaction code separates the two calls.
                case TRANSACTION_setParameter: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _buttonId = data.readString();
                    int _mask = data.readInt();
                    this.setParameter(_handle, _buttonId, _mask);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _idOrSerial = data.readString();
                    java.lang.String _result = this.getName(_handle, _idOrSerial);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listDevices: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    io.selrera.ipc.DeviceInfo[] _result = this.listDevices(_handle);
                    reply.writeNoException();
                    // writeTypedArray writes the array length and then each DeviceInfo through its
                    // writeToParcel. PARCELABLE_WRITE_RETURN_VALUE tells each element it is being
                    // written as a return value.
                    reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_grabButton: {
                    data.enforceInterface("io.selrera.lib.IFlicLibInterface");
                    long _handle = data.readLong();
                    java.lang.String _buttonId = data.readString();
                    // createByteArray returns null when the sender wrote a null array, and
                    // otherwise a new array of the sent length.
                    byte[] _data = data.createByteArray();
                    this.grabButton(_handle, _buttonId, _data);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognized codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Implementations receive cb already wrapped by LibCallback.Stub.asInterface. The returned
     * long is written back to the caller after the exception header.
     */
    public long registerListener(LibCallback cb, java.lang.String appId, java.lang.String bundleId, java.lang.String version) throws android.os.RemoteException;

    public void disconnect(long handle) throws android.os.RemoteException;

    public void registerButton(long handle, java.lang.String idOrSerial) throws android.os.RemoteException;

    public void unregisterButton(long handle, java.lang.String bdAddr) throws android.os.RemoteException;

    public void setEventMask(long handle, java.lang.String buttonId, int mask) throws android.os.RemoteException;

    public int getConnectionState(long handle, java.lang.String buttonId) throws android.os.RemoteException;

    public java.lang.String getColor(long handle, java.lang.String buttonId) throws android.os.RemoteException;

    public boolean isConnected(long handle, java.lang.String bdAddr) throws android.os.RemoteException;

    public void setFlag(long handle, java.lang.String buttonId, boolean flag) throws android.os.RemoteException;

    public void activate(long handle, java.lang.String bdAddr) throws android.os.RemoteException;

    public void deactivate(long handle, java.lang.String bdAddr) throws android.os.RemoteException;

    /**
     * options is null when the caller sent a 0 marker instead of a Bundle.
     */
    public boolean applyOptions(long handle, android.os.Bundle options) throws android.os.RemoteException;

    public java.util.List<java.lang.String> listNames(long handle) throws android.os.RemoteException;

    public void reset(long handle, java.lang.String bdAddr) throws android.os.RemoteException;

    public void setParameter(long handle, java.lang.String buttonId, int mask) throws android.os.RemoteException;

    public java.lang.String getName(long handle, java.lang.String idOrSerial) throws android.os.RemoteException;

    public io.selrera.ipc.DeviceInfo[] listDevices(long handle) throws android.os.RemoteException;

    /**
     * data may be null, because createByteArray yields null for a null array.
     */
    public void grabButton(long handle, java.lang.String buttonId, byte[] data) throws android.os.RemoteException;
}
