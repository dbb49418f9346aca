/*
 * Checks that a login screen opened on its redirect trades the code for tokens over HTTP and
 * returns them as its result. setUp starts a loopback HTTP server whose /token handler records
 * each request body and counts requests, then answers with fixed JSON tokens. LoopbackLogin points
 * its authorization and token addresses at that server's port. One test checks the posted form and
 * the result intent. The other recreates the screen while the code is being traded and checks that
 * the code is posted only once. The server and counters are static and shared by the activity and
 * the handler, so setUp must run before any screen is built.
 */
package io.selrera.ui.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import io.selrera.ui.wrappers.provider_wrappers.views.OAuthActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A provider login comes back to the app on its redirect with a code, which is traded for tokens
 * at the provider's token address (here a loopback server) and handed to the provider screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {
    /**
     * Static because Robolectric builds LoopbackLogin itself from its class, so the activity can
     * reach the server's chosen port only through a field like this; replaced in every setUp.
     */
    private static HttpServer tokenServer;
    /**
     * Body of the latest /token request, written on the server's thread and read later by the test
     * thread.
     */
    private static final AtomicReference<String> tokenRequest = new AtomicReference<>();
    /**
     * Number of /token requests since setUp reset it; atomic because the server thread increments
     * it while the test thread polls it.
     */
    private static final AtomicInteger tokenRequests = new AtomicInteger();

    /**
     * Login screen whose addresses use the loopback server's port, with fixed client details that
     * the tests then look for in the request body and the result intent. The tests start from the
     * callback, so only /token has a handler on the server.
     */
    public static class LoopbackLogin extends OAuthActivity {
        @Override
        protected String getAuthorizationURL() {
            return "http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/authorize";
        }

        @Override
        protected String getTokenUrl() {
            return "http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/token";
        }

        @Override
        protected String getClientId() {
            return "client";
        }

        @Override
        protected String getClientSecret() {
            return "secret";
        }

        @Override
        protected String getRedirectUri() {
            // Must match the data the tests put on the redirect intent, and it appears URL-encoded
            // in the token request body as flic%3A%2F%2Floopback-callback.
            return "flic://loopback-callback";
        }

        @Override
        protected List<String> getScopes() {
            return Collections.singletonList("devices");
        }
    }

    @Before
    public void setUp() throws Exception {
        UiProcess.start();
        // Port 0 lets the system choose a free port, which is read back through getAddress; a
        // backlog of 0 takes the system default.
        tokenServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenServer.createContext("/token", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            tokenRequest.set(body.toString(StandardCharsets.UTF_8.name()));
            tokenRequests.incrementAndGet();
            // Fixed answer whose at-1 and rt-1 the first test expects to find in the screen's
            // result intent.
            byte[] answer = "{\"access_token\":\"at-1\",\"refresh_token\":\"rt-1\",\"token_type\":\"bearer\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Passing the exact length sends a fixed Content-Length, so the client knows where the
            // body ends.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        tokenServer.start();
        // Reset in every test because the counter is static and would otherwise carry counts over
        // from an earlier test.
        tokenRequests.set(0);
    }

    @After
    public void tearDown() {
        // Stops at once with no delay, so the next setUp can create a fresh server on a new port.
        tokenServer.stop(0);
    }

    @Test
    public void codeOnTheRedirectIsTradedForTheTokens() throws Exception {
        Intent redirect = new Intent(RuntimeEnvironment.getApplication(), LoopbackLogin.class)
                .setData(Uri.parse("flic://loopback-callback?code=c-42"));
        Activity login = Robolectric.buildActivity(LoopbackLogin.class, redirect).setup().get();
        // The exchange runs off the main thread, so this polls up to 100 × 50 ms, about 5 s, for
        // the screen to finish.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(login.isFinishing());
        assertTrue(tokenRequest.get().contains("code=c-42"));
        assertTrue(tokenRequest.get().contains("redirect_uri=flic%3A%2F%2Floopback-callback"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("at-1", result.getSerializableExtra("access_token"));
        assertEquals("rt-1", result.getSerializableExtra("refresh_token"));
        assertEquals("client", result.getSerializableExtra("client_id"));
    }

    @Test
    public void aLoginScreenRecreatedAfterItsRedirectTradesTheCodeOnce() throws Exception {
        Intent redirect = new Intent(RuntimeEnvironment.getApplication(), LoopbackLogin.class)
                .setData(Uri.parse("flic://loopback-callback?code=c-42"));
        ActivityController<LoopbackLogin> login = Robolectric.buildActivity(LoopbackLogin.class, redirect).setup();
        // The screen turns while the code is being traded.
        login.recreate();
        // Waits up to 5 s for the first token request, then up to 1 s more for a second one. If
        // the recreated screen posted the code again, the count would reach 2 and the assertion
        // below fails.
        for (int i = 0; i < 100 && tokenRequests.get() < 1; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 20 && tokenRequests.get() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, tokenRequests.get());
    }
}
