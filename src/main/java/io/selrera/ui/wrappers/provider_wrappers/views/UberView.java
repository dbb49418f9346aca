/*
 * Runs the settings screen for the Uber-backed provider: a button that signs in or signs out, a
 * prompt to install the Uber app when its package is missing, and a current-ride card with a
 * cancel action. ProviderActivity supplies the provider and calls onLoaded and refreshContent.
 * Each remote call (checkInstalled, authorize, unauthorize, getCurrentRequest, cancelRequest) is
 * posted to RPCThreads, and any view change that follows is posted back through Android.post.
 * Sign-in runs in the nested AuthoriseActivity, started for a result with requestCode 13. That
 * activity drives the Uber SDK LoginManager and returns the client id, secret and tokens as
 * extras, which handleActivityResult passes to authorize.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uber.sdk.android.core.auth.AuthenticationError;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.UberProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.UberProviderSettings;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.ui.views.ClickableCardView;
import io.selrera.ui.wrappers.provider_wrappers.UberProviderWrapper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UberView extends ProviderActivity<UberProvider.UberAccount, UberProvider.RemoteProvider, UberProviderSettings, UberProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(UberView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so it is already in place for whatever the
        // base class does during its own creation.
        setContentView(io.selrera.ui.R.layout.provider_uber);
        super.onCreate(savedInstanceState);
    }

    /**
     * Bound on the first onLoaded. The current-ride callbacks posted from refreshContent show or
     * hide this card.
     */
    private LinearLayout currentRideView;

    /**
     * Guards the one-time view lookup and listener wiring. Later onLoaded calls skip that setup
     * and only repeat the install check.
     */
    private boolean initialized = false;

    @Override
    public void onLoaded() {
        super.onLoaded();

        // Captured as a final local so the anonymous listeners and runnables below can use it.
        final UberProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();

        if (!initialized) {
            this.currentRideView = (LinearLayout) findViewById(io.selrera.ui.R.id.provider_uber_current_ride);

            findViewById(io.selrera.ui.R.id.provider_uber_authorization_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The access token is read at click time, so the same button toggles: with no
                    // token it starts sign-in, and with a token it posts unauthorize to the RPC
                    // thread.
                    if (getProvider().getData().getAccessToken() == null) {
                        startAuthorisation(UberView.this);
                    } else {
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    remoteProvider.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume", e);
                                }
                            }
                        });
                    }
                }
            });
            initialized = true;

            // Fills the screen once, right after the listeners exist. After that, the screen is
            // refreshed by cancel success and by whatever calls refreshContent.
            refreshContent();
        }
        // Posted on every onLoaded, not only the first, so install state is checked again each
        // time the screen loads. The call stays off the UI thread.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    remoteProvider.checkInstalled();
                } catch (ServiceException e) {
                    logger.error("onFlicResume", e);
                }
            }
        });
    }

    /**
     * Links startAuthorisation to handleActivityResult. Results carrying any other request code
     * are ignored there.
     */
    private final int requestCode = 13;

    /**
     * getPackageInfo throws when the package is not installed. Any exception maps to false, and a
     * successful lookup maps to true.
     */
    public static boolean uberInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);

        } catch (Exception e) {
            return false;
        }
        return true;
    }


    @Override
    protected void refreshContent() {
        // A stored token selects the signed-in texts. The account section is shown only if the app
        // is also installed.
        if (getProvider().getData().getAccessToken() != null) {
            if (uberInstalled()) {
                findViewById(io.selrera.ui.R.id.provider_uber_account_information).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(io.selrera.ui.R.id.provider_uber_authorization_button_text)).setText(Android.getInstance().getApplication().getString(io.selrera.ui.R.string.provider_uber_authorized_button_description));
            ((TextView) findViewById(io.selrera.ui.R.id.provider_uber_authorization_description)).setText(Android.getInstance().getApplication().getString(io.selrera.ui.R.string.provider_uber_authorized_description));
        } else {
            findViewById(io.selrera.ui.R.id.provider_uber_account_information).setVisibility(View.GONE);

            ((TextView) findViewById(io.selrera.ui.R.id.provider_uber_authorization_button_text)).setText(Android.getInstance().getApplication().getString(io.selrera.ui.R.string.provider_uber_unauthorized_button_description));
            ((TextView) findViewById(io.selrera.ui.R.id.provider_uber_authorization_description)).setText(Android.getInstance().getApplication().getString(io.selrera.ui.R.string.provider_uber_unauthorized_description));
        }

        // The install check overrides the token branch. If the app is missing, the account section
        // is hidden even with a token, the install prompt replaces the sign-in block, and the
        // button is left unreachable.
        if (!uberInstalled()) {
            findViewById(io.selrera.ui.R.id.provider_uber_account_information).setVisibility(View.GONE);
            findViewById(io.selrera.ui.R.id.privider_uber_no_app_wrapper).setVisibility(View.VISIBLE);
            findViewById(io.selrera.ui.R.id.privider_uber_sign_in_wrapper).setVisibility(View.GONE);
            ((CardView) findViewById(io.selrera.ui.R.id.provider_uber_no_app_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab")));
                    }
                }
            });
        } else {
            findViewById(io.selrera.ui.R.id.privider_uber_no_app_wrapper).setVisibility(View.GONE);
            findViewById(io.selrera.ui.R.id.privider_uber_sign_in_wrapper).setVisibility(View.VISIBLE);
        }

        // The cancel listener is set again on every refresh, which replaces the one set before.
        ClickableCardView view = (ClickableCardView) findViewById(io.selrera.ui.R.id.provider_uber_current_ride_cancel);

        final UberProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();


        // Queries the current ride off the UI thread. Both callbacks post their view changes back
        // to the main thread, because they arrive on whatever thread the provider uses.
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    remoteProvider.getCurrentRequest(new UberProvider.RemoteProvider.RemoteCurrentRequestCallback() {
                        @Override
                        public void onRequestUpdate(String status, String productId, final int eta, final double surgeMultiplier) {
                            Android.getInstance().post(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    UberView.this.currentRideView.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onRequestError(final Error error) {
                            Android.getInstance().post(new Android.ServiceTask() {
                                @Override
                                public void run() {
                                    // Only NO_CURRENT_REQUEST hides the card. Other errors leave
                                    // its visibility as it was.
                                    if (error == Error.NO_CURRENT_REQUEST) {
                                        UberView.this.currentRideView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                } catch (ServiceException e) {
                    logger.error("providerUpdated", e);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            remoteProvider.cancelRequest(new UberProvider.RemoteProvider.ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    // On success refreshContent runs again, which re-queries the
                                    // current ride, so the card hides once NO_CURRENT_REQUEST
                                    // comes back.
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            refreshContent();
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    Android.getInstance().post(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            UiService.getInstance().showDialog("Something went wrong", "Please double check in the Uber application");
                                        }
                                    });
                                }
                            });
                        } catch (ServiceException e) {
                            logger.error("providerUpdated", e);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        logger.info("handleResult");
        // Acts only on this view's request code with RESULT_OK. AuthoriseActivity finishes on
        // cancel or error without calling setResult, so Android reports RESULT_CANCELED and
        // nothing is stored.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // These keys match the ones AuthoriseActivity.onLoginSuccess writes.
                final String clientId = (String) data.getSerializableExtra("client_id");
                final String clientSecret = (String) data.getSerializableExtra("client_secret");
                final String accessToken = (String) data.getSerializableExtra("access_token");
                final String refreshToken = (String) data.getSerializableExtra("refresh_token");

                final UberProvider.RemoteProvider remoteProvider = getProvider().getRemoteProvider();
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stores the credentials off the UI thread. This method does not
                            // refresh the screen itself.
                            remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                        } catch (ServiceException e) {
                            logger.error("handleResult", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The client id and secret travel as extras. The result is delivered to the activity passed
     * in, which the button handler passes as this view.
     */
    public void startAuthorisation(BaseActivity activity) {
        Intent i = new Intent(activity, AuthoriseActivity.class);
        i.putExtra("client_id", "YOUR_UBER_CLIENT_ID");
        i.putExtra("client_secret", "YOUR_UBER_CLIENT_SECRET");
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * A short-lived activity that runs the Uber SDK login and finishes with the credentials as its
     * result.
     */
    public static class AuthoriseActivity extends FragmentActivity {
        private String clientId;
        private String clientSecret;
        private com.uber.sdk.android.core.auth.LoginManager authManager;

        /**
         * Keeps the id and secret across recreation, for example rotation, because the intent
         * extras are not read again when saved state exists.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("client_id", clientId);
            outState.putString("client_secret", clientSecret);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Bundle extras;
            // Saved state takes precedence, so a recreated activity restores the values it saved
            // instead of reading the intent.
            if (savedInstanceState != null) {
                extras = savedInstanceState;
            } else {
                extras = getIntent().getExtras();
            }
            clientId = extras.getString("client_id");
            clientSecret = extras.getString("client_secret");
            super.onCreate(savedInstanceState);
            com.uber.sdk.android.core.auth.LoginCallback authenticationCallback = new com.uber.sdk.android.core.auth.LoginCallback() {
                @Override
                public void onLoginSuccess(com.uber.sdk.core.auth.AccessToken accessToken) {
                    Intent data = new Intent();
                    data.putExtra("client_id", clientId);
                    data.putExtra("client_secret", clientSecret);
                    data.putExtra("access_token", accessToken.getToken());
                    data.putExtra("refresh_token", accessToken.getRefreshToken());
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onLoginCancel() {
                    // Cancel, error and authorization-code paths all finish without a result, so
                    // the caller sees RESULT_CANCELED.
                    finish();
                }

                @Override
                public void onLoginError(AuthenticationError error) {
                    finish();
                }

                @Override
                public void onAuthorizationCodeReceived(String error) {
                    finish();
                }
            };

            // Configures the SDK session (id, secret, redirect URI, sandbox environment, three
            // scopes) before the LoginManager is built from it.
            com.uber.sdk.android.core.UberSdk.initialize(new com.uber.sdk.core.client.SessionConfiguration.Builder()
                    .setClientId(clientId)
                    .setClientSecret(clientSecret)
                    .setRedirectUri("flic://uber-callback")
                    .setEnvironment(com.uber.sdk.core.client.SessionConfiguration.Environment.SANDBOX)
                    .setScopes(Arrays.asList(com.uber.sdk.core.auth.Scope.REQUEST, com.uber.sdk.core.auth.Scope.PROFILE, com.uber.sdk.core.auth.Scope.RIDE_WIDGETS))
                    .build());


            // The AccessTokenManager and callback feed the LoginManager, and login(this) starts
            // the flow from this activity.
            com.uber.sdk.android.core.auth.AccessTokenManager authorizationRequest = new com.uber.sdk.android.core.auth.AccessTokenManager(this);
            authManager = new com.uber.sdk.android.core.auth.LoginManager(authorizationRequest, authenticationCallback);
            authManager.login(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards results to the LoginManager so it can complete the flow that login(this)
            // started. Without this, none of the callback methods would run.
            authManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
