/*
 * Shows whether the Slack provider is authorized and lets one card button switch that state.
 * Without a stored access token, a tap starts the nested AuthoriseActivity for a result; with one,
 * it posts an unauthorize call to the RPC thread. The result of that activity comes back through
 * handleActivityResult, which posts authorize with the three values read from the result extras.
 * refreshContent picks the button and description texts from whether the provider data holds a
 * token. Listeners are attached only on the first onLoaded.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.SlackProviderWrapper;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlackView extends ProviderActivity<SlackProvider.SlackAccount, SlackProvider.RemoteProvider, SlackProviderSettings, SlackProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(SlackView.class);

    /**
     * Guards onLoaded so the click listener is attached, and the initial refresh runs, only once
     * even if onLoaded fires again.
     */
    private boolean listenersAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_slack);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        if(!listenersAttached) {
            CardView authorizeButton = (CardView)findViewById(R.id.provider_slack_authorization_button);
            authorizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The token is read at click time, so the branch follows the provider's
                    // current state, not its state when the listener was attached.
                    String accessToken = getProvider().getProviderData().getAccessToken();

                    if(accessToken == null) {
                        startAuthorisation(SlackView.this);
                    } else {
                        final SlackProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
                        // The remote call runs on the RPC thread rather than the UI thread; a
                        // ServiceException is only logged, so the user gets no message.
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    remoteProvider.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume",e);
                                }
                            }
                        });
                    }

                }
            });

            listenersAttached = true;

            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // Only a null check decides the texts; any non-null token selects the authorized strings.
        String accessToken = getProvider().getProviderData().getAccessToken();

        if(accessToken != null) {
            ((TextView) findViewById(R.id.provider_slack_authorization_button_text))
                    .setText(Android.getInstance().getApplication().getString(R.string.provider_slack_authorized_button_description));

            ((TextView) findViewById(R.id.provider_slack_authorization_description))
                    .setText(Android.getInstance().getApplication().getString(R.string.provider_slack_authorized_description));
        } else {
            ((TextView) findViewById(R.id.provider_slack_authorization_button_text))
                    .setText(Android.getInstance().getApplication().getString(R.string.provider_slack_unauthorized_button_description));

            ((TextView) findViewById(R.id.provider_slack_authorization_description))
                    .setText(Android.getInstance().getApplication().getString(R.string.provider_slack_unauthorized_description));
        }
    }

    @Override
    protected void handleActivityResult(int reqCode, int resCode, Intent data) {
        // Other result codes, such as a cancelled flow, change nothing.
        if(resCode == RESULT_OK) {
            final String clientId = (String)data.getSerializableExtra("client_id");
            final String clientSecret = (String)data.getSerializableExtra("client_secret");
            final String accessToken = (String)data.getSerializableExtra("access_token");

            // The provider and the extras are captured in final locals so the posted runnable can
            // use them after this callback returns.
            final SlackProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();

            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        remoteProvider.authorize(clientId, clientSecret, accessToken);
                    } catch (ServiceException e) {
                        logger.error("handleResult",e);
                    }
                }
            });
        }
    }

    /**
     * The credentials travel to AuthoriseActivity as intent extras under the keys its onCreate
     * reads. The activity is started on the one passed in, so the result is delivered to that
     * activity; onClick passes this view, so its handleActivityResult receives the result.
     */
    public void startAuthorisation(BaseActivity activity) {
        Intent intent = new Intent(activity, AuthoriseActivity.class);
        intent.putExtra("client_id", "YOUR_SLACK_CLIENT_ID");
        intent.putExtra("client_secret", "YOUR_SLACK_CLIENT_SECRET");
        activity.startActivityForResult(intent, 13);
    }

    /**
     * Supplies the Slack-specific values to the OAuthActivity flow: credentials from the launching
     * intent or the saved state, a fixed scope list and fixed redirect, token and authorization
     * endpoints.
     */
    public static class AuthoriseActivity extends OAuthActivity {
        private String clientId;
        private String clientSecret;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // After recreation the saved bundle is used instead of the intent, so the credentials
            // saved in onSaveInstanceState take priority. The fields are filled before
            // super.onCreate, so they already hold values while the base class runs.
            Bundle savedState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
            clientId = savedState.getString("client_id");
            clientSecret = savedState.getString("client_secret");
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Writes the same keys onCreate reads, so both values survive the activity being
            // recreated.
            outState.putString("client_id", clientId);
            outState.putString("client_secret", clientSecret);
        }

        @Override
        protected List<String> getScopes() {
            // Fixed list of seven scope strings that is requested for the token.
            return Arrays.asList("channels:read", "chat:write:bot", "chat:write:user", "groups:read", "im:read", "im:write", "users:read");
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
            // In OAuth the redirect URI sent with the request has to match the one registered for
            // the client.
            return "flic://slack-callback";
        }

        @Override
        protected String getTokenUrl() {
            // Token endpoint used by the OAuth flow to obtain the access token.
            return "https://slack.com/api/oauth.access";
        }

        @Override
        protected String getAuthorizationURL() {
            // Authorization endpoint where the user grants the scopes.
            return "https://slack.com/oauth/authorize";
        }
    }
}
