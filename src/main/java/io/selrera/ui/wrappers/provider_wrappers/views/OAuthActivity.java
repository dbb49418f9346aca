/*
 * Runs the flow in two entries. On a fresh start with no redirect, it builds the authorization URL
 * and opens it in a Custom Tab. The browser's return arrives either as a new intent on this
 * instance or as the launch intent of a new instance, and both paths go through handleRedirect.
 * Subclasses supply the endpoints, client credentials, redirect URI and scopes. The code exchange
 * runs on the RPC thread pool, and the activity then finishes with one of two results: RESULT_OK
 * carrying the four extras, or RESULT_CANCELED.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;

import com.google.api.client.auth.oauth2.AuthorizationCodeRequestUrl;
import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import io.selrera.service.services.RPCThreads;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth 2 authorization-code flow for the provider screens: opens the provider's authorization page,
 * takes the code from the redirect back to getRedirectUri, trades it for tokens at getTokenUrl and
 * returns client_id, client_secret, access_token and refresh_token as the activity result.
 * The redirect reaches this activity through its intent filter (scheme and host of getRedirectUri).
 */
public abstract class OAuthActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(OAuthActivity.class);

    protected abstract String getAuthorizationURL();

    protected abstract String getTokenUrl();

    protected abstract String getClientId();

    protected abstract String getClientSecret();

    protected abstract String getRedirectUri();

    protected abstract List<String> getScopes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated, so the browser is not
        // opened a second time. A launch intent that already carries the redirect goes straight to
        // the exchange instead of opening the browser.
        if (savedInstanceState == null && !handleRedirect(getIntent())) {
            // The library adds response_type=code, client_id, redirect_uri and the scopes joined
            // by spaces as query parameters.
            String url = new AuthorizationCodeRequestUrl(getAuthorizationURL(), getClientId())
                    .setRedirectUri(getRedirectUri()).setScopes(getScopes()).build();
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then returns the redirect intent instead of the original launch intent.
        setIntent(intent);
        handleRedirect(intent);
    }

    /**
     * Returns true when the intent is the redirect and has been handled here, and false otherwise,
     * in which case onCreate starts the flow. The match is a plain string prefix test against
     * getRedirectUri.
     */
    private boolean handleRedirect(Intent intent) {
        final Uri uri = intent.getData();
        if (uri == null || !uri.toString().startsWith(getRedirectUri())) {
            return false;
        }
        final String code = uri.getQueryParameter("code");
        // A redirect without a code, such as an OAuth error reply, ends the flow as cancelled.
        if (code == null) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        // The token request does blocking network I/O, so it runs on the RPC thread pool and not
        // the main thread.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Client id and secret are sent as form parameters through
                    // ClientParametersAuthentication. The redirect URI must be the same one that
                    // was sent in the authorization URL.
                    TokenResponse response = new AuthorizationCodeTokenRequest(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                            new GenericUrl(getTokenUrl()), code)
                            .setRedirectUri(getRedirectUri())
                            .setClientAuthentication(new ClientParametersAuthentication(getClientId(), getClientSecret()))
                            .execute();
                    Intent result = new Intent();
                    result.putExtra("client_id", getClientId());
                    result.putExtra("client_secret", getClientSecret());
                    result.putExtra("access_token", response.getAccessToken());
                    // getRefreshToken returns null when the token response has none, and that null
                    // is stored as the extra.
                    result.putExtra("refresh_token", response.getRefreshToken());
                    setResult(RESULT_OK, result);
                } catch (Exception e) {
                    logger.error("token request", e);
                    setResult(RESULT_CANCELED);
                }
                // finish runs after either outcome, so the chosen result is delivered to the
                // caller.
                finish();
            }
        });
        return true;
    }
}
