/*
 * Shows the bulbs of a cloud light account and handles signing in to and out of that account.
 * refreshContent switches the screen between a signed-in state, with the search control and a
 * sorted, grouped bulb list, and a signed-out state, depending on whether the cached data holds an
 * access token. Signing in starts AuthoriseActivity for a result; handleActivityResult passes the
 * returned client id, secret and tokens to the remote provider's authorize on an RPC thread and
 * then starts a search. startSearch asks the provider to refresh, then refreshes the cache
 * mirror's providers, and restores the search button on success or error.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Activity;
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
import io.selrera.service.java.cache.providers.LifxProvider.LifxAccount;
import io.selrera.service.java.cache.providers.LifxProvider.LifxLight;
import io.selrera.service.java.cache.providers.LifxProvider.RemoteProvider;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.LifxProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.LifxProviderWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxView extends ProviderActivity<LifxAccount, RemoteProvider, LifxProviderSettings, LifxProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(LifxView.class);

    private LinearLayout bulbList;
    /**
     * Shared by startAuthorise and handleActivityResult so the result of the sign-in activity can
     * be told apart from other activity results.
     */
    private final int authRequestCode = 13;
    private boolean initialized=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_lifx);
        super.onCreate(savedInstanceState);

        bulbList = (LinearLayout)findViewById(R.id.provider_lifx_bulbs);
    }

    /**
     * Safe to call from any thread in the sense that its view changes at start and end go through
     * runOnUiThread and the refresh itself is posted to RPCThreads; handleActivityResult calls it
     * from an RPC thread. The button stays disabled until one of the exits runs searchFinished.
     */
    private void startSearch() {
        final Animation spinnerAnimation = HelpFunctions.createSpinnerAnimation();
        final FrameLayout searchButton = (FrameLayout) findViewById(R.id.provider_lifx_search);
        final TextView searchText = (TextView) findViewById(R.id.provider_lifx_search_text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchButton.setEnabled(false);
                searchText.setText("Loading LIFX bulbs...");
                HelpFunctions.startAnimation(LifxView.this, spinnerAnimation, R.id.global_refresh_button_arrow, 1);
            }
        });

        // Restores the idle state and runs on each of the three exits: refresh success, refresh
        // error, and a ServiceException thrown while starting the refresh.
        final Runnable searchFinished = new Runnable() {
            @Override
            public void run() {
                HelpFunctions.cancelAnimation(spinnerAnimation);
                searchText.setText(getString(R.string.provider_lifx_search_text));
                searchButton.setEnabled(true);
            }
        };
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteProvider remoteProvider = getProvider().getRemoteProvider();
                    remoteProvider.refresh(new RemoteProvider.RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // After the provider refresh, the cache mirror's provider list is
                                // refreshed as well; a failure there is logged and the button is
                                // still restored.
                                CacheMirror.getInstance().getProviders().refresh();
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }
                            runOnUiThread(searchFinished);
                        }

                        @Override
                        public void onError(final Error error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchFinished.run();
                                    // Network and HTTP errors show a retry toast, NOT_LOGGED_IN
                                    // and UNAUTHORIZED show a dialog asking the user to sign out
                                    // and in again, and every other error shows a generic toast.
                                    // searchFinished runs first in each case.
                                    switch (error) {
                                        case NETWORK_ERROR:
                                        case HTTP_ERROR:
                                            Toast.makeText(LifxView.this, "Could not reach the Lifx servers, please try again", Toast.LENGTH_SHORT).show();
                                            break;
                                        case NOT_LOGGED_IN:
                                        case UNAUTHORIZED:
                                            UiService.getInstance().showDialog("Lifx", "Looks like the authentication token has expired, please logout and login again");
                                            break;
                                        default:
                                            Toast.makeText(LifxView.this, "Something went wrong in retrieving your lights, please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } catch (ServiceException e) {
                    // A failure to start the refresh only prints the stack trace; no message is
                    // shown, but the button is restored.
                    e.printStackTrace();
                    runOnUiThread(searchFinished);
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // initialized keeps both click listeners from being attached twice and the first
        // refreshContent from repeating when onLoaded runs again.
        if(!initialized) {
            final RemoteProvider remoteProvider = getProvider().getRemoteProvider();

            FrameLayout searchButton = (FrameLayout) findViewById(R.id.provider_lifx_search);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });

            CardView authorizationButton = (CardView) findViewById(R.id.provider_lifx_authorization_button);
            authorizationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button both signs in and signs out: with no cached access token it opens
                    // the sign-in activity, otherwise unauthorize runs on an RPC thread and any
                    // failure is only logged.
                    if (getProvider().getData().getAccessToken() == null) {
                        startAuthorise(LifxView.this);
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

            initialized=true;
            refreshContent();
        }
    }

    /**
     * The list is sorted in place on the calling thread before the UI post. Location name,
     * group name and label must all be non-null, or compareTo throws NullPointerException.
     */
    private void showBulbs(final ArrayList<? extends LifxLight> bulbs) {

        // Order by location name, then group name, then label
        Collections.sort(bulbs, new Comparator<LifxLight>() {
            // Sorts by product type, then location name, then label, each with String.compareTo,
            // so the order is case-sensitive. Grouping equal types and then equal locations next
            // to each other is what lets the loop below add a header only when one of them changes
            // from the previous bulb.
            public int compare(LifxLight bulb1, LifxLight bulb2) {
                String hardwareVersion1 = bulb1.getProductType();
                String hardwareVersion2 = bulb2.getProductType();
                String group1 = bulb1.getLocationName();
                String group2 = bulb2.getLocationName();
                int hardwareVersionDist = hardwareVersion1.compareTo(hardwareVersion2);
                if (hardwareVersionDist != 0) return hardwareVersionDist;
                int groupDist = group1.compareTo(group2);
                if (groupDist != 0) return groupDist;
                return bulb1.getLabel().compareTo(bulb2.getLabel());
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bulbList.removeAllViews();

                // The two strings hold the last type and location whose header was written.
                // Example: sorted bulbs (A, home, x), (A, home, y), (A, office, z), (B, home, w)
                // produce type A, location home, x, y, location office, z, type B, location home,
                // w.
                String oldFirmware = "";
                String oldProductName = "";
                for (LifxLight bulb : bulbs) {
                    LayoutInflater inflater = LayoutInflater.from(LifxView.this);
                    View view = inflater.inflate(R.layout.provider_global_item, null);

                    TextView text = (TextView)view.findViewById(R.id.provider_global_text);
                    TextView title = (TextView)view.findViewById(R.id.provider_global_title);
                    ImageView image = (ImageView) view.findViewById(R.id.provider_global_icon);
                    LinearLayout dropDown = (LinearLayout) view.findViewById(R.id.provider_global_remove);
                    // Cloud bulbs cannot be removed from this screen, so the remove control is
                    // hidden.
                    dropDown.setVisibility(View.GONE);

                    title.setText(bulb.getLabel());

                    // The icon and status text follow isConnected: a blue on icon with the
                    // connected string, otherwise a grey off icon with the disconnected string.
                    if (bulb.isConnected()) {
                        image.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_on_blue));
                        text.setText(getResources().getString(R.string.global_provider_device_list_connected));
                    } else {
                        image.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_philips_hue_lightbulb_off_grey));
                        text.setText(getResources().getString(R.string.global_provider_device_list_disconnected));
                    }
                    if (!bulb.getProductType().equals(oldFirmware)) {
                        oldFirmware = bulb.getProductType();
                        // A new type starts its own location headers.
                        oldProductName = "";
                        TextView header = new TextView(LifxView.this);
                        header.setText(bulb.getProductType());
                        // Type headers are indented 20 dp at text size 15; location headers below
                        // are indented 30 dp at size 13, so they read as a nested level.
                        header.setPadding((int)HelpFunctions.dpToPx(20), 0, 0, (int)HelpFunctions.dpToPx(10));
                        header.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), UiService.getInstance().getBaseColor()));
                        header.setTextSize(15);
                        bulbList.addView(header);
                    }
                    // Because the location is reset when the type changes, the same location name
                    // under a new type gets its own header again.
                    if (!bulb.getLocationName().equals(oldProductName)){
                        oldProductName = bulb.getLocationName();
                        TextView productNameheader = new TextView(LifxView.this);
                        productNameheader.setText(bulb.getLocationName());
                        productNameheader.setPadding((int)HelpFunctions.dpToPx(30), 0,0,0);
                        productNameheader.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), UiService.getInstance().getBaseColor()));
                        productNameheader.setTextSize(13);
                        bulbList.addView(productNameheader);
                    }

                    bulbList.addView(view);
                }
            }
        });
    }

    /**
     * The access token decides the whole screen state: with one, the search area and list are
     * shown and filled; without one, both are hidden and only the sign-in texts change, leaving
     * any old rows in the hidden list.
     */
    @Override
    protected void refreshContent() {
        if (getProvider().getData().getAccessToken() != null) {
            findViewById(R.id.provider_lifx_search_wrapper).setVisibility(View.VISIBLE);
            bulbList.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.provider_lifx_authorization_button_text)).setText(Android.getInstance().getApplication().getString(R.string.provider_lifx_authorized_button_description));
            ((TextView) findViewById(R.id.provider_lifx_authorization_description)).setText(Android.getInstance().getApplication().getString(R.string.provider_lifx_authorized_description));
            // showBulbs sorts its argument in place, so it is given a copy and the provider's own
            // collection keeps its order.
            showBulbs(new ArrayList<>(getProvider().getData().getLights()));
        } else {
            findViewById(R.id.provider_lifx_search_wrapper).setVisibility(View.GONE);
            bulbList.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.provider_lifx_authorization_button_text)).setText(Android.getInstance().getApplication().getString(R.string.provider_lifx_unauthorized_button_description));
            ((TextView) findViewById(R.id.provider_lifx_authorization_description)).setText(Android.getInstance().getApplication().getString(R.string.provider_lifx_unauthorized_description));
        }
    }

    /**
     * Only results carrying authRequestCode and RESULT_OK are handled; a cancelled sign-in does
     * nothing. The four extras are read on the UI thread and passed to authorize on an RPC thread,
     * and startSearch then runs on that same thread only if authorize did not throw.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        logger.info("handleResult");
        if(requestCode == authRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                final String clientId = (String) data.getSerializableExtra("client_id");
                final String clientSecret = (String) data.getSerializableExtra("client_secret");
                final String accessToken = (String) data.getSerializableExtra("access_token");
                final String refreshToken = (String) data.getSerializableExtra("refresh_token");
                final RemoteProvider remoteProvider = getProvider().getRemoteProvider();

                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            remoteProvider.authorize(
                                    clientId,
                                    clientSecret,
                                    accessToken,
                                    refreshToken);
                            startSearch();
                        } catch (ServiceException e) {
                            logger.error("handleResult", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the client id and secret to AuthoriseActivity as extras and launches it with
     * authRequestCode, so its result returns to handleActivityResult.
     */
    public void startAuthorise(BaseActivity activity) {
        String clientId = "YOUR_LIFX_CLIENT_ID";
        String clientSecret = "YOUR_LIFX_CLIENT_SECRET";

        Intent intent = new Intent(activity, AuthoriseActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("client_secret", clientSecret);
        activity.startActivityForResult(intent, authRequestCode);
    }

    /**
     * Supplies the OAuth settings that OAuthActivity asks for: a fixed scope, redirect URI and
     * endpoints, plus a client id and secret taken from the launching intent or, after recreation,
     * from the saved state.
     */
    public static class AuthoriseActivity extends OAuthActivity {
        private String clientId, clientSecret;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Bundle bundle;
            // After recreation the saved state holds both values written by onSaveInstanceState;
            // on first start they come from the intent extras. They are read before super.onCreate
            // so the getters already return them if the base class asks during its own onCreate.
            if (savedInstanceState != null) {
                bundle = savedInstanceState;
            } else {
                bundle = getIntent().getExtras();
            }
            clientId = bundle.getString("client_id");
            clientSecret = bundle.getString("client_secret");
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("client_id", clientId);
            outState.putString("client_secret", clientSecret);
        }

        @Override
        protected List<String> getScopes() {
            // A single scope is requested, given as a one-element list.
            return Collections.singletonList("remote_control:all");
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
            return "flic://lifx-callback";
        }

        @Override
        protected String getAuthorizationURL() {
            return "https://cloud.lifx.com/oauth/authorize";
        }

        @Override
        protected String getTokenUrl() {
            return "https://cloud.lifx.com/oauth/token";
        }
    }
}
