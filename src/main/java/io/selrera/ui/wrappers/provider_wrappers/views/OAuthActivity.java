package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OAuth 2 authorization-code flow in a WebView: shows the provider's authorization page, catches
 * the redirect to getRedirectUri, trades the code for tokens at getTokenUrl and finishes with
 * RESULT_OK and the extras client_id, client_secret, access_token and refresh_token (RESULT_CANCELED
 * when the user refuses or the exchange fails).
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(getRedirectUri())) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getAuthorizationRequestUrl());
    }

    String getAuthorizationRequestUrl() {
        Uri.Builder builder = Uri.parse(getAuthorizationURL()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", getClientId())
                .appendQueryParameter("redirect_uri", getRedirectUri());
        List<String> scopes = getScopes();
        if (scopes != null && !scopes.isEmpty()) {
            builder.appendQueryParameter("scope", TextUtils.join(" ", scopes));
        }
        return builder.build().toString();
    }

    private void onRedirect(Uri uri) {
        final String code = uri.getQueryParameter("code");
        if (code == null) {
            logger.warn("authorization refused: " + uri.getQueryParameter("error"));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = exchangeCode(code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(result != null ? RESULT_OK : RESULT_CANCELED, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the code to the token endpoint; null when it fails.
     */
    private Intent exchangeCode(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("redirect_uri", getRedirectUri());
        params.put("client_id", getClientId());
        params.put("client_secret", getClientSecret());
        try {
            HttpResponse response = new NetHttpTransport().createRequestFactory()
                    .buildPostRequest(new GenericUrl(getTokenUrl()), new UrlEncodedContent(params))
                    .execute();
            JsonObject json = JsonParser.parseString(response.parseAsString()).getAsJsonObject();
            if (!json.has("access_token")) {
                logger.warn("no access token in the token response");
                return null;
            }
            Intent result = new Intent();
            result.putExtra("client_id", getClientId());
            result.putExtra("client_secret", getClientSecret());
            result.putExtra("access_token", json.get("access_token").getAsString());
            result.putExtra("refresh_token", json.has("refresh_token") ? json.get("refresh_token").getAsString() : null);
            return result;
        } catch (Exception e) {
            logger.error("token exchange", e);
            return null;
        }
    }
}
