// Stand-in for the Polo pairing library's PoloException (com.google.polo, not served by Maven
// Central): raised when a pairing exchange breaks.
package com.google.polo.exception;

public class PoloException extends Exception {
    public PoloException(String message) {
        super(message);
    }

    public PoloException(Throwable cause) {
        super(cause);
    }
}
