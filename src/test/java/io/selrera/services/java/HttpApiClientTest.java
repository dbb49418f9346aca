package io.selrera.services.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.services.android.UriBuilderImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up and login go over HTTPS to the account server that HttpApiClient's host and port point at. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiClientTest {
    private TrustedAccountServer server;
    private HttpApiClient api;

    @Before
    public void setUp() throws Exception {
        // The app id must match the one given to the client below, so requests are made for the
        // app the server was started for.
        server = new TrustedAccountServer("app-id");
        // The URIBuilder instance is set before any request; the Robolectric runner supplies the
        // Android classes that UriBuilderImpl is built on.
        URIBuilder.setInstance(new UriBuilderImpl());
        // Port 0 was given to the server, so the bound port is read back from it here.
        api = new HttpApiClient("app-id", "app-secret", "127.0.0.1", server.server.getPort());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void signUpThenLogInOpensASession() {
        API.UserSignupResponse signup = api.signupUser("ada@example.com", "analytical", "Ada", "Lovelace");
        assertEquals(API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_SUCCESS, signup.status);
        assertEquals("Lovelace", signup.lastName);
        assertNotNull(signup.token);
        // The client keeps the token from a successful sign-up as its session token.
        assertEquals(signup.token, api.getSessionToken());

        API.UserLoginResponse login = api.loginUser("ada@example.com", "analytical");
        assertEquals(API.UserLoginResponse.UserLoginStatus.USER_LOGIN_SUCCESS, login.status);
        // Login finds the same account that sign-up created, so the uuids match.
        assertEquals(signup.uuid, login.uuid);
        assertEquals("Ada", login.firstName);
        assertNotNull(login.token);
    }

    @Test
    public void refusedSignUpsAndLoginsReportTheirStatus() {
        api.signupUser("ada@example.com", "analytical", "Ada", "Lovelace");
        // The first sign-up above created the account, so a second with the same address is
        // refused even with another password and name.
        assertEquals(API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_DUPLICATE_EMAIL,
                api.signupUser("ada@example.com", "different", "Ada", "King").status);
        // An address with no @ is rejected before any duplicate check can matter.
        assertEquals(API.UserSignupResponse.UserSignupStatus.USER_SIGNUP_INVALID_EMAIL,
                api.signupUser("not-an-address", "analytical", "Ada", "Lovelace").status);

        API.UserLoginResponse login = api.loginUser("ada@example.com", "wrong password");
        assertEquals(API.UserLoginResponse.UserLoginStatus.USER_LOGIN_FAILURE, login.status);
        // A failed login carries no token.
        assertNull(login.token);
    }
}
