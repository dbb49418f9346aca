// Stand-in for the Polo pairing library's PairingListener (com.google.polo, not served by Maven
// Central): the steps of a pairing exchange as the session reports them.
package com.google.polo.pairing;

public interface PairingListener {
    enum LogLevel {
        LOG_DEBUG, LOG_ERROR
    }

    void onSessionCreated(PairingSession session);

    void onLogMessage(LogLevel level, String message);

    void onSessionEnded(PairingSession session);

    /** This end enters the code shown by the other; answer with session.setSecret. */
    void onPerformInputDeviceRole(PairingSession session);

    /** This end shows the code. */
    void onPerformOutputDeviceRole(PairingSession session, byte[] gamma);
}
