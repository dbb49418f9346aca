package io.selrera.rpc.jidl;

/**
 * An interface whose calls travel through a binder.
 */
public interface IInterface {
    IBinder asBinder();
}
