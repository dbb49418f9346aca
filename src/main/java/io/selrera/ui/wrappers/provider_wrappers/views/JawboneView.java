/*
 * Links an activity-tracking account to the app through an OAuth flow, shows whether an access
 * token is held, and lists tracked activities that can be uploaded. The authorization card works
 * as a toggle. With no token it starts AuthoriseActivity for a result; with a token it calls
 * unauthorize on the remote. handleActivityResult reads the credentials and tokens returned by the
 * flow and passes them to authorize on the RPC thread. refreshContent redraws the status texts and
 * one row per activity from the provider's cached data. Each remote call is posted to RPCThreads,
 * and a successful upload sends its refreshContent back to the UI thread.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ActivityProvider;
import io.selrera.service.android.cache.providers.ActivityProvider.AuthProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.services.UiService;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.JawboneProviderWrapper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JawboneView extends ProviderActivity<ActivityProvider.Account, AuthProvider, JawboneProviderSettings, JawboneProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(JawboneView.class);

    /**
     * Looked up in onCreate right after the content view is set, so refreshContent depends on
     * onCreate having run first.
     */
    private LinearLayout pathsLayout;

    /**
     * Ensures the card listener is attached and the first render happens only once, even if
     * onLoaded is called again.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_jawbone);
        super.onCreate(savedInstanceState);
        pathsLayout = (LinearLayout) findViewById(R.id.provider_jawbone_paths);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!initialized) {
            CardView authorizationButton = (CardView) findViewById(R.id.provider_jawbone_authorization_button);
            authorizationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Authorization state is judged only by whether the cached data holds an
                    // access token.
                    if(getProvider().getData().getAccessToken() == null) {
                        startAuthorization(JawboneView.this);
                    } else {
                        final AuthProvider authProvider = getProvider().getRemote();
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    authProvider.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume", e);
                                }
                            }
                        });
                    }
                }
            });
            // The flag is set before the first render, so this setup is skipped on later onLoaded
            // calls.
            initialized = true;
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        TextView description = (TextView) findViewById(R.id.provider_jawbone_authorization_button_text);
        TextView globalDescription = (TextView) findViewById(R.id.provider_jawbone_authorization_description);

        // A non-null token shows the account panel and the authorized texts. Otherwise the panel
        // is hidden and the unauthorized texts are used.
        if(getProvider().getData().getAccessToken() != null) {
            findViewById(R.id.provider_jawbone_account_information).setVisibility(View.VISIBLE);
            description.setText(Android.getInstance().getApplication().getString(R.string.provider_jawbone_authorized_button_description));
            globalDescription.setText(Android.getInstance().getApplication().getString(R.string.provider_jawbone_authorized_description));
        } else {
            findViewById(R.id.provider_jawbone_account_information).setVisibility(View.GONE);
            description.setText(Android.getInstance().getApplication().getString(R.string.provider_jawbone_unauthorized_button_description));
            globalDescription.setText(Android.getInstance().getApplication().getString(R.string.provider_jawbone_unauthorized_description));
        }

        // The rows are rebuilt from scratch on every refresh, so entries from an earlier call do
        // not pile up.
        pathsLayout.removeAllViews();
        for(final ActivityProvider.Activity2 activity : getProvider().getData().getActivities()) {
            // Each row is a new, unattached view built from the shared item layout; its remove
            // control is hidden below for every row.
            View path = LayoutInflater.from(JawboneView.this).inflate(R.layout.provider_global_item, null);
            TextView lastUpdate = (TextView) path.findViewById(R.id.provider_global_text);
            TextView tempInfo = (TextView) path.findViewById(R.id.provider_global_title);
            ImageView trackerIcon = (ImageView) path.findViewById(R.id.provider_global_icon);

            LinearLayout removeLayout = (LinearLayout) path.findViewById(R.id.provider_global_remove);
            removeLayout.setVisibility(View.GONE);

            // A fixed US locale keeps day and month names in English whatever the device locale
            // is.
            tempInfo.setText(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US).format(activity.getStartTime()));

            // Active activities show the uploaded text in gray with no click action. All other
            // activities get the base colour and a click handler that uploads them.
            if(activity.isActive()) {
                trackerIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_tracker_icon_small));
                lastUpdate.setText(Android.getInstance().getApplication().getResources().getString(R.string.provider_jawbone_uploaded));
                lastUpdate.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray3));
                path.setOnClickListener(null);
            } else {
                trackerIcon.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_tracker_icon_small));
                lastUpdate.setText(Android.getInstance().getApplication().getResources().getString(R.string.provider_jawbone_upload));
                lastUpdate.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), UiService.getInstance().getBaseColor()));

                path.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProgressDialog progressDialog = new ProgressDialog(JawboneView.this);
                        progressDialog.setTitle(JawboneView.this.getResources().getString(R.string.provider_jawbone_uploading_data));
                        // The dialog can be dismissed by the user, but that does not stop the
                        // request already posted.
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        final AuthProvider authProvider = getProvider().getRemote();
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The activity's UUID is passed to refreshToken. The callback
                                    // is invoked by the remote, possibly off the UI thread.
                                    authProvider.refreshToken(activity.getUuid(), new AuthProvider.AuthCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Only the refresh is posted to the UI thread; dismiss
                                            // is called directly from the callback.
                                            JawboneView.this.runOnUiThread(new Android.ServiceTask() {
                                                @Override
                                                public void run() {
                                                    refreshContent();
                                                }
                                            });

                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onError() {
                                            // On error the progress dialog closes and a
                                            // non-cancelable error dialog names the provider.
                                            progressDialog.dismiss();
                                            UiService.getInstance().showDialog(Android.getInstance().getApplication().getString(R.string.provider_jawbone_name), Android.getInstance().getApplication().getString(R.string.provider_jawbone_unable_to_upload), null, null, true);
                                        }
                                    });
                                } catch (ServiceException e) {
                                    logger.error("providerUpdated", e);
                                    // The dialog is built on the calling thread, which needs a
                                    // looper, so it is shown from the UI thread.
                                    JawboneView.this.runOnUiThread(new Android.ServiceTask() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            UiService.getInstance().showDialog(Android.getInstance().getApplication().getString(R.string.provider_jawbone_name), Android.getInstance().getApplication().getString(R.string.provider_jawbone_unable_to_upload), null, null, true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            pathsLayout.addView(path);
        }
    }

    public void startAuthorization(BaseActivity activity) {
        // The client credentials travel as extras, and AuthoriseActivity reads them back in its
        // onCreate.
        Intent intent = new Intent(activity, AuthoriseActivity.class);
        intent.putExtra("client_id", "YOUR_CLIENT_ID");
        intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
        // Request code checked by the result handling of the parent activity
        activity.startActivityForResult(intent, 134);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed flow changes nothing. The request code is not checked here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The extras are read by the same keys the flow returns and cast to String; a missing key
        // yields null, which is passed to authorize unchanged.
        final String clientId = (String) data.getSerializableExtra("client_id");
        final String clientSecret = (String) data.getSerializableExtra("client_secret");
        final String accessToken = (String) data.getSerializableExtra("access_token");
        final String refreshToken = (String) data.getSerializableExtra("refresh_token");

        final AuthProvider authProvider = getProvider().getRemote();
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    authProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                } catch (ServiceException e) {
                    logger.error("handleResult", e);
                }
            }
        });
    }

    /**
     * Supplies an OAuth flow with the credentials received by intent, plus fixed scopes, redirect
     * URI and endpoints.
     */
    public static class AuthoriseActivity extends OAuthActivity {
        private String clientId;
        private String clientSecret;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // When the activity is recreated, the saved state takes precedence over the launching
            // intent; onSaveInstanceState writes the same two keys so the credentials survive
            // recreation.
            Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
            clientId = args.getString("client_id");
            clientSecret = args.getString("client_secret");
            // The fields are filled before the parent's onCreate runs, so they are already set if
            // that code calls the getters.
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
            // The flow asks for exactly these three scopes.
            return Arrays.asList("move_write", "basic_read", "generic_event_write");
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
            return "flic://jawbone-callback";
        }

        @Override
        protected String getTokenUrl() {
            return "https://jawbone.com/auth/oauth2/token";
        }

        @Override
        protected String getAuthorizationURL() {
            return "https://jawbone.com/auth/oauth2/auth";
        }
    }

}
