/*
 * Shows the appliances of a remote appliance account and lets the user log in to it or out of it.
 * After the provider wrapper loads, onLoaded wires the search card to refreshDevices. It wires the
 * authorization card either to an OAuth flow run by the nested AuthoriseActivity or to a
 * background unauthorize call. The OAuth result returns through handleActivityResult, which gives
 * the tokens to the remote provider on the RPC thread and then reloads the devices. refreshContent
 * switches the screen between logged-in and logged-out layouts by whether the stored access token
 * is null, and lists the cached appliances sorted by name.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.HomeConnectProvider;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.HomeConnectProviderWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeConnectView extends ProviderActivity<HomeConnectProvider.Session, HomeConnectProvider.RemoteProvider, HomeConnectProviderSettings, HomeConnectProviderWrapper> {

    private static final Logger logger = LoggerFactory.getLogger(HomeConnectView.class);
    private LinearLayout bulbList;
    /**
     * Guards onLoaded so listeners are attached and the first refreshContent runs only once per
     * activity instance, even if loading completes more than once.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before delegating to the base class, and bulbList is looked up
        // only afterwards, so it is set by the time onLoaded or refreshContent use it.
        setContentView(R.layout.provider_home_connect);
        super.onCreate(savedInstanceState);
        bulbList = (LinearLayout) findViewById(R.id.provider_home_connect_bulbs);
    }

    /**
     * Asks the remote provider for a fresh device list on the RPC thread while the search card is
     * disabled and a spinner runs. Success, a reported error, and a ServiceException thrown by the
     * call itself each end in onRefreshDone on the UI thread, which re-enables the card. The card
     * stays disabled only if the provider never invokes the callback.
     */
    private void refreshDevices() {

        // One animation instance is shared by the start runnable and onRefreshDone, so the cancel
        // stops the same spinner that was started.
        final Animation spinner = HelpFunctions.createSpinnerAnimation();

        final FrameLayout searchLayout = (FrameLayout) findViewById(R.id.provider_home_connect_search);
        final TextView searchText = (TextView) findViewById(R.id.provider_home_connect_search_text);

        // UI changes are posted rather than applied directly because refreshDevices is also called
        // from the RPC thread, in handleActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchLayout.setEnabled(false);
                searchText.setText("Loading Home Connect devices...");
                HelpFunctions.startAnimation(HomeConnectView.this, spinner, R.id.global_refresh_button_arrow, 1);
            }
        });

        // Shared by every completion path so that the label and enabled state are restored the
        // same way whether the refresh succeeds or fails.
        final Runnable onRefreshDone = new Runnable() {
            @Override
            public void run() {
                HelpFunctions.cancelAnimation(spinner);
                searchText.setText("Reload Home Connect devices");
                searchLayout.setEnabled(true);
            }
        };

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The outcome arrives through this callback on a thread this view does not
                    // control, which is why each branch routes its UI work through runOnUiThread.
                    getProviderWrapper().getRemoteProvider().refresh(new HomeConnectProvider.RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // A failure to refresh the cached provider mirror is only logged,
                                // and the search card is still restored afterwards.
                                CacheMirror.getInstance().getProviders().refresh();
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }

                            runOnUiThread(onRefreshDone);
                        }

                        @Override
                        public void onError(final Error error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The card is restored before the message is shown, so the
                                    // user can retry immediately after any error.
                                    onRefreshDone.run();
                                    // NETWORK_ERROR and HTTP_ERROR give a retry toast.
                                    // UNAUTHORIZED and NOT_LOGGED_IN open a dialog asking the user
                                    // to log in again. Any other error value falls to the generic
                                    // toast.
                                    switch (error) {
                                        case NETWORK_ERROR:
                                        case HTTP_ERROR:
                                            Toast.makeText(HomeConnectView.this, "Could not reach the Home Connect servers, please try again", Toast.LENGTH_SHORT).show();
                                            break;
                                        case UNAUTHORIZED:
                                        case NOT_LOGGED_IN:
                                            UiService.getInstance().showDialog("Home Connect", "Looks like the authentication token has expired, please logout and login again");
                                            break;
                                        default:
                                            Toast.makeText(HomeConnectView.this, "Something went wrong in retrieving your devices, please try again", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            });
                        }
                    });
                } catch (ServiceException e) {
                    // Reached when refresh throws before any callback could run, so the UI must be
                    // restored here or the card would stay disabled.
                    e.printStackTrace();
                    runOnUiThread(onRefreshDone);
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        if (!initialized) {
            // Captured once so the logout click below reuses the same remote provider reference.
            final HomeConnectProvider.RemoteProvider remoteProvider = getProviderWrapper().getRemoteProvider();
            ((FrameLayout) findViewById(R.id.provider_home_connect_search)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshDevices();
                }
            });

            ((CardView) findViewById(R.id.provider_home_connect_authorization_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The token is read at click time rather than at wiring time, so the same
                    // button acts as log in while logged out and as log out while logged in.
                    if (getProviderWrapper().getData().getAccessToken() == null) {
                        startAuthorisation(HomeConnectView.this);
                    } else {
                        // unauthorize is a remote call, so it runs on the RPC thread. This
                        // listener does not update the screen after it, and errors are only
                        // logged.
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
            // Draws the initial logged-in or logged-out state once the listeners are in place.
            refreshContent();
        }
    }

    /**
     * Sorts the given list in place by appliance name with String.compareTo, which is
     * case-sensitive: "Oven" sorts before "dishwasher" because uppercase letters come first. Then
     * it rebuilds the device rows on the UI thread.
     */
    private void showDevices(final ArrayList<? extends HomeConnectProvider.Appliance> appliances) {

        java.util.Collections.sort(appliances, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareNames((HomeConnectProvider.Appliance) o1, (HomeConnectProvider.Appliance) o2);
            }
            public int compareNames(HomeConnectProvider.Appliance appliance1, HomeConnectProvider.Appliance appliance2) {
                return appliance1.getName().compareTo(appliance2.getName());
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Existing rows are cleared first so that repeated refreshes replace the list
                // instead of appending duplicates.
                bulbList.removeAllViews();

                for (final HomeConnectProvider.Appliance appliance: appliances) {

                    View v = LayoutInflater.from(HomeConnectView.this).inflate(R.layout.provider_global_item, null);

                    TextView text = (TextView) v.findViewById(R.id.provider_global_text);
                    TextView title = (TextView) v.findViewById(R.id.provider_global_title);
                    ImageView icon = (ImageView) v.findViewById(R.id.provider_global_icon);
                    LinearLayout removeLayout = (LinearLayout) v.findViewById(R.id.provider_global_remove);
                    // The shared item layout has a remove control, which this screen hides because
                    // appliances are not removed from here.
                    removeLayout.setVisibility(View.GONE);

                    title.setText(appliance.getName());
                    // The connection flag alone picks both the icon and the connected or
                    // disconnected status string.
                    if (appliance.isConnected()) {
                        icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_on_blue));
                        text.setText(HomeConnectView.this.getResources().getString(R.string.global_provider_device_list_connected));
                    } else {
                        icon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_off_grey));
                        text.setText(HomeConnectView.this.getResources().getString(R.string.global_provider_device_list_disconnected));
                    }

                    bulbList.addView(v);
                }
            }
        });
    }

    @Override
    protected void refreshContent() {

        // A non-null access token is the only test for the logged-in state; the search area, the
        // device list and the button texts all follow from it.
        if (getProviderWrapper().getData().getAccessToken() != null) {

            findViewById(R.id.provider_home_connect_search_wrapper).setVisibility(View.VISIBLE);
            bulbList.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.provider_home_connect_authorization_button_text)).setText("LOG OUT");
            ((TextView) findViewById(R.id.provider_home_connect_authorization_description)).setText("Log out from this Home Connect account");

            // A copy is passed because showDevices sorts its argument in place, and this keeps the
            // wrapper's own appliance list in its original order.
            showDevices(new ArrayList<>(getProviderWrapper().getData().getAppliances()));
        } else {
            findViewById(R.id.provider_home_connect_search_wrapper).setVisibility(View.GONE);
            bulbList.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.provider_home_connect_authorization_button_text)).setText("LOG IN");
            ((TextView) findViewById(R.id.provider_home_connect_authorization_description)).setText("To find your Home Connect devices, log in with your Home Connect account");

        }
    }

    /**
     * Links startAuthorisation to handleActivityResult: a result is only handled when it comes
     * back with this same code.
     */
    private final int authorizeRequestCode = 13;

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        logger.info("handleResult");
        // Cancelled flows and results for other request codes are ignored, leaving the stored
        // token and the screen unchanged.
        if (requestCode == authorizeRequestCode && resultCode == RESULT_OK) {

            // The four values are read as serializable extras and cast to String, so an extra
            // stored under one of these keys with another type would fail the cast.
            final String clientId = (String) data.getSerializableExtra("client_id");
            final String clientSecret = (String) data.getSerializableExtra("client_secret");
            final String accessToken = (String) data.getSerializableExtra("access_token");
            final String refreshToken = (String) data.getSerializableExtra("refresh_token");
            final HomeConnectProvider.RemoteProvider remoteProvider = getProviderWrapper().getRemoteProvider();

            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // authorize and refreshDevices run one after the other on the same RPC
                        // task, so the device reload starts only after authorize returns without
                        // throwing.
                        remoteProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                        refreshDevices();
                    } catch (ServiceException e) {
                        logger.error("handleResult", e);
                    }
                }
            });
        }
    }

    /**
     * Starts AuthoriseActivity with the client credentials as extras. The result goes to the given
     * activity, so handleActivityResult here sees it only when that activity is this view, as it
     * is in onLoaded.
     */
    public void startAuthorisation(BaseActivity baseActivity) {
        Intent authorize = new Intent(baseActivity, AuthoriseActivity.class);
        authorize.putExtra("client_id", "YOUR_CLIENT_ID");
        authorize.putExtra("client_secret", "YOUR_CLIENT_SECRET");
        baseActivity.startActivityForResult(authorize, authorizeRequestCode);
    }

    /**
     * Supplies the OAuth parameters (client credentials, scopes, redirect URI and endpoints) that
     * the OAuthActivity base class uses to run the authorization flow.
     */
    public static class AuthoriseActivity extends OAuthActivity {

        private String clientId;
        private String clientSecret;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // On recreation the credentials come from the saved state, and on first launch from
            // the starting intent. They are set before super.onCreate so they are already
            // available if the base class asks for them during its own creation.
            Bundle data = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
            clientId = data.getString("client_id");
            clientSecret = data.getString("client_secret");
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saving the credentials lets onCreate recover them if the activity is recreated
            // without its original intent extras.
            outState.putString("client_id", clientId);
            outState.putString("client_secret", clientSecret);
        }

        @Override
        protected List<String> getScopes() {
            // The scopes requested from the authorization server; a scope not in this list cannot
            // be granted to the resulting token.
            return Arrays.asList(
                    "IdentifyAppliance",
                    "CoffeeMaker",
                    "CoffeeMaker-Settings");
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
            return "flic://home-connect";
        }

        @Override
        protected String getTokenUrl() {
            return "https://simulator.home-connect.com/security/oauth/token";
        }

        @Override
        protected String getAuthorizationURL() {
            return "https://simulator.home-connect.com/security/oauth/authorize";
        }
    }
}
