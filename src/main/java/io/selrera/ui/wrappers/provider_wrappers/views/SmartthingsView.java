/*
 * Shows a SmartThings authorization screen. The first onLoaded attaches a listener to the
 * authorization card and then refreshes the content. refreshContent writes a fixed button label
 * and clears the description. On RESULT_OK, handleActivityResult reads the access token from the
 * result extras and posts a task to the RPC thread. The nested AuthoriseActivity gives
 * OAuthActivity the client credentials, taken from intent extras or saved state, one scope and
 * fixed redirect, token and authorization endpoints.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.java.cache.providers.SmartthingsProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.SmartthingsProviderWrapper;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartthingsView extends ProviderActivity<SmartthingsProvider.SmartthingsProviderConfig, SmartthingsProvider.SmartthingsRemoteProvider, SmartThingsProviderSettings, SmartthingsProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(SmartthingsView.class);

    /**
     * Makes listener attachment and the initial refresh happen only on the first onLoaded call.
     */
    private boolean listenersAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_smartthings);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        if(!listenersAttached) {
            CardView authorizeButton = (CardView)findViewById(R.id.provider_smartthings_authorization_button);
            authorizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            listenersAttached = true;

            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        ((TextView) findViewById(R.id.provider_smartthings_authorization_button_text)).setText("LOG IN");
        ((TextView) findViewById(R.id.provider_smartthings_authorization_description)).setText("");
    }

    @Override
    protected void handleActivityResult(int reqCode, int resCode, Intent data) {
        if(resCode == RESULT_OK) {
            // The extra is cast to String; on RESULT_OK, data is dereferenced directly.
            final String accessToken = (String)data.getSerializableExtra("access_token");

            final SmartthingsProvider.SmartthingsRemoteProvider remoteProvider = getProvider().getRemoteProvider();

            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    public static class AuthoriseActivity extends OAuthActivity {
        private String clientId;
        private String clientSecret;

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the credentials under the keys onCreate reads, so a recreated activity
            // restores them from the bundle.
            outState.putString("client_id", clientId);
            outState.putString("client_secret", clientSecret);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The saved bundle takes priority over the launching intent's extras. The fields are
            // set before super.onCreate, so they hold values while the base class runs.
            Bundle savedState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
            clientId = savedState.getString("client_id");
            clientSecret = savedState.getString("client_secret");
            super.onCreate(savedInstanceState);
        }

        @Override
        protected List<String> getScopes() {
            // A single, immutable scope list.
            return Collections.singletonList("app");
        }

        @Override
        protected String getClientId() {
            return clientId;
        }

        @Override
        protected String getClientSecret() {
            return clientSecret;
        }

        @Override
        protected String getRedirectUri() {
            // This redirect has to match the one registered for the OAuth client for the flow to
            // complete.
            return "flic://smartthings-callback";
        }

        @Override
        protected String getTokenUrl() {
            // Token endpoint used by the OAuth flow to obtain the access token.
            return "https://graph.api.smartthings.com/oauth/token";
        }

        @Override
        protected String getAuthorizationURL() {
            return "https://graph.api.smartthings.com/oauth/authorize";
        }
    }
}
