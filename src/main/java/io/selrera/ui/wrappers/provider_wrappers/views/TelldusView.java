/*
 * Shows the TelldusProvider screen: login state, a refresh action and the account's device list.
 * onLoaded wires the search button and the login/logout button once, guarded by initialized, and
 * then calls refreshContent. refreshContent picks the logged-in or logged-out layout from the
 * account token and redraws the devices. Logging in starts AuthoriseActivity, which runs an OAuth
 * 1.0a exchange in a WebView and returns consumer key, consumer secret, token and token secret.
 * handleActivityResult passes these to the remote provider's authorize on the RPC thread and then
 * starts a device refresh.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.common.base.Strings;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.TelldusProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.services.UiService;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.TelldusProviderWrapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelldusView extends ProviderActivity<TelldusProvider.TelldusAccount, TelldusProvider.RemoteProvider, TelldusProviderSettings, TelldusProviderWrapper> {

    private final static Logger logger = LoggerFactory.getLogger(TelldusView.class);
    /**
     * Request code shared by startAuthorisation and handleActivityResult, so that
     * handleActivityResult acts only on the AuthoriseActivity result.
     */
    private final int authoriseRequestCode = 13;
    /**
     * Set once onLoaded has wired the click listeners, so later onLoaded calls skip both that
     * setup and its refreshContent call.
     */
    private boolean initialized = false;
    private LinearLayout devicesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_telldus);
        super.onCreate(savedInstanceState);

        // Looked up after setContentView and super.onCreate have run, and used afterwards by
        // refreshContent and showDevices.
        devicesLayout = (LinearLayout) findViewById(R.id.provider_telldus_devices);
    }

    private void startSearch() {
        // The spinner on the refresh arrow starts before the request and is cancelled in every
        // outcome: success, a reported error, or a ServiceException thrown by refresh itself.
        final Animation spinner = HelpFunctions.createSpinnerAnimation();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HelpFunctions.startAnimation(TelldusView.this, spinner, R.id.global_refresh_button_arrow, 1);
            }
        });
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    getProvider().getRemoteProvider().refresh(new TelldusProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // On success the provider cache is refreshed; a failure there is
                                // only logged, and the spinner still stops.
                                CacheMirror.getInstance().getProviders().refresh();
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HelpFunctions.cancelAnimation(spinner);
                                }
                            });
                        }

                        @Override
                        public void onError(final Error error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HelpFunctions.cancelAnimation(spinner);
                                    // UNAUTHORIZED shows a dialog asking the user to log out and
                                    // in again, network and HTTP errors share one toast, and any
                                    // other error gets a generic toast.
                                    switch (error) {
                                        case UNAUTHORIZED:
                                            UiService.getInstance().showDialog("Telldus", "Looks like the authentication token has expired, please logout and login again");
                                            break;
                                        case NETWORK_ERROR:
                                        case HTTP_ERROR:
                                            Toast.makeText(TelldusView.this, "Could not reach the Telldus servers, please try again", Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            Toast.makeText(TelldusView.this, "Something went wrong in retrieving your lights, please try again", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            });
                        }
                    });
                } catch (ServiceException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HelpFunctions.cancelAnimation(spinner);
                            Toast.makeText(TelldusView.this, "Something went wrong in retrieving your lights, please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Listener setup happens only on the first load. The remote provider captured here is
        // reused later by the logout task.
        if (!initialized) {
            final TelldusProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
            FrameLayout search = (FrameLayout) findViewById(R.id.provider_telldus_search);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearch();
                }
            });

            CardView authenticationButton = (CardView) findViewById(R.id.provider_telldus_authorization_button);
            authenticationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same button logs in or out. With no token it starts authorisation;
                    // otherwise unauthorize runs on the RPC thread and any failure is logged.
                    if (TelldusView.this.getProvider().getData().getToken() == null) {
                        startAuthorisation(TelldusView.this);
                    } else {
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    remoteProvider.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume", e);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            initialized = true;
            // The first load ends with a content refresh, once the listeners exist.
            refreshContent();
        }
    }

    private void showDevices(final List<? extends TelldusProvider.TelldusDevice> devices) {
        // Rows are rebuilt on the UI thread. The layout is cleared first, so a second call
        // replaces the rows instead of appending to them.
        TelldusView.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                devicesLayout.removeAllViews();
                for (TelldusProvider.TelldusDevice device : devices) {
                    // Each row reuses the shared provider item layout with its remove button
                    // hidden. The icon and caption are chosen by isDimmable, which selects the
                    // connected or the disconnected drawable and string.
                    View view = LayoutInflater.from(TelldusView.this).inflate(R.layout.provider_global_item, null);
                    TextView deviceDescription = (TextView) view.findViewById(R.id.provider_global_text);
                    TextView deviceTitle = (TextView) view.findViewById(R.id.provider_global_title);
                    ImageView deviceIcon = (ImageView) view.findViewById(R.id.provider_global_icon);
                    LinearLayout deleteButton = (LinearLayout) view.findViewById(R.id.provider_global_remove);
                    deleteButton.setVisibility(View.GONE);
                    deviceTitle.setText(device.getName());
                    if (device.isDimmable()) {
                        deviceIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_telldus_switch_connected));
                        deviceDescription.setText(getResources().getString(R.string.global_provider_device_list_connected));
                    } else {
                        deviceIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_telldus_switch_disconnected));
                        deviceDescription.setText(getResources().getString(R.string.global_provider_device_list_disconnected));
                    }
                    devicesLayout.addView(view);
                }
            }
        });
    }

    @Override
    protected void refreshContent() {
        TelldusProvider.TelldusAccount account = getProvider().getData();
        // A non-null token counts as logged in: the search row and device list are shown and the
        // button reads LOG OUT. With no token they are hidden and the button offers LOG IN.
        if (account.getToken() != null) {
            findViewById(R.id.provider_telldus_search_wrapper).setVisibility(View.VISIBLE);
            devicesLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.provider_telldus_authorization_button_text)).setText("LOG OUT");
            ((TextView) findViewById(R.id.provider_telldus_authorization_description)).setText("Log out from this Telldus account");
            // The devices are copied into a new list before showDevices posts to the UI thread, so
            // the later loop iterates this copy.
            showDevices(new ArrayList<>(account.getDevices()));
        } else {
            findViewById(R.id.provider_telldus_search_wrapper).setVisibility(View.GONE);
            devicesLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.provider_telldus_authorization_button_text)).setText("LOG IN");
            ((TextView) findViewById(R.id.provider_telldus_authorization_description)).setText("To see your Telldus devices, log in with your Telldus account");
        }
    }

    public void startAuthorisation(BaseActivity activity) {
        // Opens AuthoriseActivity with the consumer credentials as extras. startActivityForResult
        // is called on the activity passed in, and its result returns under authoriseRequestCode.
        Intent intent = new Intent(activity, AuthoriseActivity.class);
        intent.putExtra("consumer_key", "YOUR_TELLDUS_CONSUMER_KEY");
        intent.putExtra("consumer_secret", "YOUR_TELLDUS_CONSUMER_SECRET");
        activity.startActivityForResult(intent, authoriseRequestCode);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, and any result other than OK (such as a cancelled or failed
        // login), is ignored.
        if (requestCode == authoriseRequestCode && resultCode == RESULT_OK) {
            // These four extras are the ones AuthoriseActivity puts into its result intent.
            final String consumer_key = (String) data.getSerializableExtra("consumer_key");
            final String consumer_secret = (String) data.getSerializableExtra("consumer_secret");
            final String token = (String) data.getSerializableExtra("token");
            final String secret = (String) data.getSerializableExtra("secret");

            final TelldusProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();

            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // startSearch runs only if authorize returns without a ServiceException;
                        // otherwise the error is logged and the user sees a toast.
                        remoteProvider.authorize(consumer_key, consumer_secret, token, secret);
                        startSearch();
                    } catch (ServiceException e) {
                        logger.error("handleResult", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TelldusView.this, "Could not log in to Telldus, please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Performs the OAuth 1.0a login in a WebView. It finishes with RESULT_OK and the credentials,
     * and every failure path finishes without setting a result, so the caller receives
     * RESULT_CANCELED.
     */
    public static class AuthoriseActivity extends BaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (savedInstanceState == null || !savedInstanceState.containsKey("consumer_key")) {
                // Without a saved consumer key, the consumer key and secret come from the launch extras.
                savedInstanceState = getIntent().getExtras();
            }

            // The consumer key and secret come from either the saved state or the launch extras,
            // as chosen above.
            final String consumerKey = savedInstanceState.getString("consumer_key");
            final String consumerSecret = savedInstanceState.getString("consumer_secret");
            final WebView webView = new WebView(this);
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are enabled for the sign-in page loaded from the
            // authorize URL.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.setVisibility(View.VISIBLE);
            setContentView(webView);

            // The token requests run in a task posted through Threads.postToUi; all WebView
            // changes are sent through runOnUiThread.
            Threads.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One HMAC signer is shared by both token requests. At first only
                        // clientSharedSecret is set; the temporary token's secret is added before
                        // the access token request.
                        final OAuthHmacSigner params = new OAuthHmacSigner();
                        OAuthGetTemporaryToken temporaryTokenRequest = new OAuthGetTemporaryToken("https://api.telldus.com/oauth/requestToken");
                        params.clientSharedSecret = consumerSecret;
                        temporaryTokenRequest.signer = params;
                        temporaryTokenRequest.consumerKey = consumerKey;
                        // The callback URL is the prefix that onPageFinished watches for to detect
                        // that the user finished authorizing.
                        temporaryTokenRequest.callback = "flic://telldus-callback";
                        temporaryTokenRequest.transport = HttpClient.httpTransport;

                        // Step one is a signed request for a temporary token. Its token goes into
                        // the authorize URL, and its tokenSecret is kept to sign step three.
                        final OAuthCredentialsResponse temporaryTokenResponse = temporaryTokenRequest.execute();

                        OAuthAuthorizeTemporaryTokenUrl authorizationUrlBuilder = new OAuthAuthorizeTemporaryTokenUrl("https://api.telldus.com/oauth/authorize");
                        authorizationUrlBuilder.temporaryToken = temporaryTokenResponse.token;
                        // Step two: the user signs in and approves access on this URL inside the
                        // WebView.
                        final String authorizationUrl = authorizationUrlBuilder.build();

                        runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                logger.debug("authorizationUrl: " + authorizationUrl);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        logger.debug("onPageFinished " + url);
                                        // Only the callback page is handled. The WebView is
                                        // hidden, and oauth_token and oauth_verifier are read from
                                        // its query string.
                                        if (url.startsWith("flic://telldus-callback")) {
                                            webView.setVisibility(View.INVISIBLE);
                                            String verifier = null;
                                            String token = null;
                                            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                                            for (UrlQuerySanitizer.ParameterValuePair parameterValuePair : sanitizer.getParameterList()) {
                                                if (parameterValuePair.mParameter.equals("oauth_verifier")) {
                                                    verifier = parameterValuePair.mValue;
                                                } else if (parameterValuePair.mParameter.equals("oauth_token")) {
                                                    token = parameterValuePair.mValue;
                                                }
                                            }
                                            // If either parameter is missing or empty, the
                                            // activity finishes without a result.
                                            if (Strings.isNullOrEmpty(token) || Strings.isNullOrEmpty(verifier)) {
                                                finish();
                                                return;
                                            }
                                            final String oauthToken = token;
                                            final String oauthVerifier = verifier;
                                            Threads.getInstance().postToUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Step three exchanges the temporary token and the
                                                    // verifier for the access token and its secret.
                                                    final OAuthGetAccessToken tokenCredentialsRequest = new OAuthGetAccessToken("https://api.telldus.com/oauth/accessToken");
                                                    // The access token request is signed with the temporary token's secret
                                                    params.tokenSharedSecret = temporaryTokenResponse.tokenSecret;
                                                    tokenCredentialsRequest.signer = params;
                                                    tokenCredentialsRequest.temporaryToken = oauthToken;
                                                    tokenCredentialsRequest.transport = HttpClient.httpTransport;
                                                    tokenCredentialsRequest.verifier = oauthVerifier;
                                                    tokenCredentialsRequest.consumerKey = consumerKey;
                                                    try {
                                                        final OAuthCredentialsResponse tokenCredentialsResponse = tokenCredentialsRequest.execute();
                                                        logger.info("token received");
                                                        logger.info("token secret received");
                                                        runOnUiThread(new Android.ServiceTask() {
                                                            @Override
                                                            public void run() {
                                                                // The result carries the same four keys that
                                                                // handleActivityResult reads.
                                                                Intent intent = new Intent();
                                                                intent.putExtra("consumer_key", consumerKey);
                                                                intent.putExtra("consumer_secret", consumerSecret);
                                                                intent.putExtra("token", tokenCredentialsResponse.token);
                                                                intent.putExtra("secret", tokenCredentialsResponse.tokenSecret);
                                                                setResult(RESULT_OK, intent);
                                                                finish();
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        logger.error("onCreate", e);
                                                        // Any failure of the access token request shows a
                                                        // toast and finishes without a result.
                                                        finishWithLoginError();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                webView.loadUrl(authorizationUrl);
                            }
                        });
                    } catch (Exception e) {
                        logger.error("onCreate", e);
                        // Failures in step one or step two, including building the authorize URL,
                        // end the same way.
                        finishWithLoginError();
                    }
                }
            });
        }

        /**
         * A token request that fails tells the user and closes this screen without a result, so
         * the caller receives RESULT_CANCELED.
         */
        private void finishWithLoginError() {
            // The toast and finish go through runOnUiThread because callers run inside posted
            // tasks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AuthoriseActivity.this, "Could not log in to Telldus, please try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }
}
