package io.selrera.rpc;

/**
 * A call over an RPC connection failed: the remote is not connected, or the call threw there.
 */
public class RemoteException extends Exception {
    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(Throwable cause) {
        super(cause);
    }
}
