package io.selrera.service;

/**
 * A call on a service failed; wraps the cause (usually a remote failure) or tells why.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
