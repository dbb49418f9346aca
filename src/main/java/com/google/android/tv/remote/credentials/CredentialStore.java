/*
 * Holds the client's TLS key and certificate and the receivers' certificates in one key store of
 * the default type, kept in a file in the app's files directory. The constructor loads that file
 * or starts empty. initialize() adds the client key entry that getKeyManagers offers, and
 * isInitialized tells whether that entry exists. storeCertificate adds receiver certificates
 * learnt by pairing, and getTrustManagers builds trust from this same store. Every change rewrites
 * the whole file, and every public method is synchronized on the instance.
 */
package com.google.android.tv.remote.credentials;

import android.content.Context;
import android.util.Log;

import com.google.android.tv.remote.security.Identity;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Keeps the client certificate and the receivers' certificates in a key store in the app's files.
 * The client key pair and its self-signed certificate are made once by {@link #initialize()}.
 */
public class CredentialStore implements Identity {
    private static final String TAG = "ATVRemote.Credentials";
    private static final String FILE_NAME = "atvremote.keystore";
    private static final String CLIENT_ALIAS = "atvremote-client";
    /**
     * One password protects both the store file and the client key entry, and getKeyManagers must
     * pass the same value to unlock the key.
     */
    private static final char[] PASSWORD = "atvremote".toCharArray();

    private final File file;
    private final KeyStore keyStore;

    public CredentialStore(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An existing file that cannot be read or parsed ends in IllegalStateException, so
            // construction fails instead of starting with an empty store.
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    keyStore.load(in, PASSWORD);
                }
            } else {
                // A null stream gives an empty store, and nothing reaches disk until the first
                // save.
                keyStore.load(null, PASSWORD);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot open the key store", e);
        }
    }

    public synchronized boolean isInitialized() {
        try {
            return keyStore.isKeyEntry(CLIENT_ALIAS);
        } catch (GeneralSecurityException e) {
            // Returns false both when no client key exists yet and when the store cannot be
            // queried.
            return false;
        }
    }

    /**
     * Makes the client's RSA key pair and a self-signed certificate for it, valid for ten years.
     */
    public synchronized void initialize() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=atvremote");
            long now = System.currentTimeMillis();
            // Not-before is one day before now and not-after is 3650 days after, so a checker
            // whose clock runs up to a day behind still sees the certificate as valid. The current
            // time in milliseconds also serves as the serial number.
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - TimeUnit.DAYS.toMillis(1)),
                            new Date(now + TimeUnit.DAYS.toMillis(3650)), name, pair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
            // A second call overwrites the entry under the same alias with a new key pair.
            keyStore.setKeyEntry(CLIENT_ALIAS, pair.getPrivate(), PASSWORD, new Certificate[]{certificate});
            save();
        } catch (Exception e) {
            // Any failure, including one while saving, becomes an IllegalStateException.
            throw new IllegalStateException("Cannot create the client certificate", e);
        }
    }

    @Override
    public synchronized KeyManager[] getKeyManagers() throws GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD);
        return factory.getKeyManagers();
    }

    /**
     * Trusts the receiver certificates stored by pairing.
     */
    public synchronized TrustManager[] getTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory.getTrustManagers();
    }

    /**
     * Stores a receiver's certificate as trusted, under an alias made from its fingerprint.
     */
    @Override
    public synchronized void storeCertificate(Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            // The alias is "receiver-" followed by the SHA-256 of the certificate's encoding,
            // written as unsigned hex without leading zeros. Storing the same certificate twice
            // therefore replaces one entry instead of adding a second.
            keyStore.setCertificateEntry("receiver-" + new BigInteger(1, digest).toString(16), certificate);
            save();
        } catch (GeneralSecurityException | IOException e) {
            // Failures are only logged, so the caller is never told that the certificate was not
            // kept.
            Log.e(TAG, "Cannot store the receiver certificate", e);
        }
    }

    /**
     * Overwrites the file with the whole in-memory store, and every caller already holds the
     * instance lock.
     */
    private void save() throws GeneralSecurityException, IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, PASSWORD);
        }
    }
}
