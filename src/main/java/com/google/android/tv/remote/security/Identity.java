package com.google.android.tv.remote.security;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;

/**
 * The client's identity towards receivers: the key and certificate it shows, and the receiver
 * certificates it has learnt by pairing.
 */
public interface Identity {
    KeyManager[] getKeyManagers() throws GeneralSecurityException;

    void storeCertificate(Certificate certificate);
}
