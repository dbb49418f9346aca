/*
 * Lets the user log in to or out of Twitter and shows whether the Twitter app is installed.
 * onLoaded wires the login card and draws the login state on the first load. On every call it then
 * checks for the Twitter app and shows either the sign-in section or a button to the Play Store
 * listing. Login runs in the nested AuthoriseActivity, which drives the Twitter SDK with the
 * consumer key and secret passed in its intent. Its tokens return through handleActivityResult,
 * which authorizes the credential provider on the RPC thread, as logout does with unauthorize.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.CredentialProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.TwitterProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.TwitterProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwitterView extends ProviderActivity<CredentialProviders.Credentials, CredentialProviders.CredentialProvider, TwitterProviderSettings, TwitterProviderWrapper> {

    private boolean initialized = false;
    /**
     * Request code shared by startAuthorisation and handleActivityResult; results that carry any
     * other code are ignored.
     */
    private final int requestCode = 13;
    private static final Logger logger = LoggerFactory.getLogger(TwitterView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_twitter);
        super.onCreate(savedInstanceState);
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package with that name is installed, and
     * that exception is the not-installed answer.
     */
    private boolean isTwitterInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // The click listener and first draw are set up once, but the installed check below runs on
        // every onLoaded, so the screen follows the app being installed or removed between loads.
        if (!initialized) {
            ((CardView) findViewById(R.id.provider_twitter_authorization_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null token means logged out, so the card starts login; otherwise it calls
                    // unauthorize on the RPC thread.
                    if (getProviderWrapper().getData().getToken() == null) {
                        startAuthorisation(TwitterView.this);
                    } else {
                        final CredentialProviders.CredentialProvider credentialProvider = getProviderWrapper().getProvider();
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    credentialProvider.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume", e);
                                }
                            }
                        });
                    }
                }
            });
            initialized = true;
            refreshContent();
        }
        if (isTwitterInstalled()) {
            findViewById(R.id.privider_twitter_no_app_wrapper).setVisibility(View.GONE);
            findViewById(R.id.privider_twitter_sign_in_wrapper).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.privider_twitter_no_app_wrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.privider_twitter_sign_in_wrapper).setVisibility(View.GONE);

            ((CardView) findViewById(R.id.provider_twitter_no_app_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tries the Play Store app first through the market scheme and falls back
                        // to the web listing when no activity can handle that URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
                    }
                }
            });
        }
    }

    @Override
    protected void refreshContent() {
        // The account section and the log-out labels appear only while a token is stored.
        if (getProviderWrapper().getData().getToken() != null) {
            findViewById(R.id.provider_twitter_account_information).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.provider_twitter_authorization_button_text)).setText("LOG OUT");
            ((TextView) findViewById(R.id.provider_twitter_authorization_description)).setText("Log out from this twitter account.");
        } else {
            ((TextView) findViewById(R.id.provider_twitter_authorization_button_text)).setText("LOG IN");
            ((TextView) findViewById(R.id.provider_twitter_authorization_description)).setText("To send Tweets, log in with your Twitter account.");
            findViewById(R.id.provider_twitter_account_information).setVisibility(View.GONE);
        }
    }

    /**
     * Passes the consumer key and secret as extras because AuthoriseActivity builds its Twitter
     * config from them.
     */
    public void startAuthorisation(BaseActivity act) {
        Intent intent = new Intent(act, AuthoriseActivity.class);
        intent.putExtra("client_id", "YOUR_TWITTER_CONSUMER_KEY");
        intent.putExtra("client_secret", "YOUR_TWITTER_CONSUMER_SECRET");

        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // this.requestCode is the field, since the parameter of the same name shadows it.
        if (requestCode == this.requestCode) {
            // Any result other than RESULT_OK is ignored, including the case where
            // AuthoriseActivity finishes without calling setResult.
            if (resultCode == RESULT_OK) {
                // These keys match the extras AuthoriseActivity puts into its success result.
                final String clientId = (String) data.getSerializableExtra("client_id");
                final String clientSecret = (String) data.getSerializableExtra("client_secret");
                final String token = (String) data.getSerializableExtra("token");
                final String secret = (String) data.getSerializableExtra("secret");

                final CredentialProviders.CredentialProvider credentialProvider = getProviderWrapper().getProvider();
                // authorize runs on the RPC thread, and a ServiceException from it is only logged.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            credentialProvider.authorize(clientId, clientSecret, token, secret);
                        } catch (ServiceException e) {
                            logger.error("handleResult", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the Twitter SDK login and returns the consumer key, consumer secret, token and token
     * secret in its result intent.
     */
    public static class AuthoriseActivity extends Activity {

        private String clientId;
        private String clientSecret;

        /**
         * Saves the key and secret so a recreated activity can initialize the SDK with them again.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("client_id", clientId);
            outState.putString("client_secret", clientSecret);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On first start the key and secret come from the launching intent, and after
            // recreation they come from the saved state. Both bundles use the same keys, so one
            // lookup serves both.
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras();
            }

            clientId = savedInstanceState.getString("client_id");
            clientSecret = savedInstanceState.getString("client_secret");
            TwitterConfig config = new TwitterConfig.Builder(Android.getInstance().getApplication().getApplicationContext())
                    .twitterAuthConfig(new TwitterAuthConfig(clientId, clientSecret))
                    .build();

            // The SDK is initialized with this key and secret before the auth client is created.
            Twitter.initialize(config);

            TwitterAuthClient loginButton = new TwitterAuthClient();

            // Success returns the credentials to the caller and finishes the activity; failure
            // only logs, without setResult or finish.
            loginButton.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Intent intent = new Intent();
                    intent.putExtra("client_id", clientId);
                    intent.putExtra("client_secret", clientSecret);
                    intent.putExtra("token", result.data.getAuthToken().token);
                    intent.putExtra("secret", result.data.getAuthToken().secret);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void failure(TwitterException exception) {
                    logger.error("login failure", exception);
                }
            });
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // A fresh TwitterAuthClient receives the result only when the request code is the
            // SDK's own login code.
            TwitterAuthClient loginButton = new TwitterAuthClient();

            if (loginButton.getRequestCode() == requestCode) {
                loginButton.onActivityResult(requestCode, resultCode, data);
            }

            // Finishes after every returned result; if setResult has not been called first, the
            // caller sees RESULT_CANCELED.
            finish();
        }
    }
}
