package io.selrera.services.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.services.android.UriBuilderImpl;
import io.selrera.standin.AccountServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up and login go over HTTPS to the account server that HttpApiClient's host and port point at. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiClientTest {
    private AccountServer server;
    private SSLSocketFactory previousFactory;
    private HttpApiClient api;

    @Before
    public void setUp() throws Exception {
        // A certificate for 127.0.0.1, made for this run with the JDK's keytool.
        File keys = new File(Files.createTempDirectory("account-server").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        server = new AccountServer(serverContext, "app-id");

        // The client trusts that certificate, as a device trusts the real server's.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        URIBuilder.setInstance(new UriBuilderImpl());
        api = new HttpApiClient("app-id", "app-secret", "127.0.0.1", server.getPort());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop();
    }

    @Test
    public void signUpThenLogInOpensASession() {
        API.UserSignupResponse signup = api.signupUser("ada@example.com", "analytical", "Ada", "Lovelace");
        assertEquals(API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_SUCCESS, signup.status);
        assertEquals("Lovelace", signup.lastName);
        assertNotNull(signup.token);
        assertEquals(signup.token, api.getSessionToken());

        API.UserLoginResponse login = api.loginUser("ada@example.com", "analytical");
        assertEquals(API.UserLoginResponse.UserLoginStatus.USER_LOGIN_SUCCESS, login.status);
        assertEquals(signup.uuid, login.uuid);
        assertEquals("Ada", login.firstName);
        assertNotNull(login.token);
    }

    @Test
    public void refusedSignUpsAndLoginsReportTheirStatus() {
        api.signupUser("ada@example.com", "analytical", "Ada", "Lovelace");
        assertEquals(API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_DUPLICATE_EMAIL,
                api.signupUser("ada@example.com", "different", "Ada", "King").status);
        assertEquals(API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_EMAIL,
                api.signupUser("not-an-address", "analytical", "Ada", "Lovelace").status);

        API.UserLoginResponse login = api.loginUser("ada@example.com", "wrong password");
        assertEquals(API.UserLoginResponse.UserLoginStatus.USER_LOGIN_FAILURE, login.status);
        assertNull(login.token);
    }
}
