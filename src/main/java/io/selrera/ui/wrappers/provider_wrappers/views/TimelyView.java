/*
 * Lets the user log in to or out of Timely through OAuth and lists the Timely accounts with their
 * projects. onCreate sets the layout, onLoaded wires the refresh and login buttons on the first
 * load and draws the content, and refreshContent rebuilds the account list from the provider
 * wrapper's data each time it is called. Login goes out to the nested OAuth activity, and its
 * result comes back through handleActivityResult. That method authorizes the provider on the RPC
 * thread and then starts a project refresh. Provider calls are posted to RPCThreads, and view
 * changes made from there are sent back with runOnUiThread.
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
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.service.mirrors.services.CacheMirror;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.TimelyProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.wrappers.provider_wrappers.TimelyProviderWrapper;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelyView extends ProviderActivity<UserProviders.UserAuthInfo, UserProviders.UserAuthProvider, TimelyProviderSettings, TimelyProviderWrapper> {

    /**
     * Set once the first onLoaded has attached the click listeners, so later onLoaded calls
     * neither add them again nor redraw.
     */
    private boolean initialized = false;
    /**
     * Parent for the inflated account rows. It is found in onCreate after the layout is set, so it
     * is null until onCreate has run, and refreshContent depends on that.
     */
    private LinearLayout projectsContainer;

    private static final Logger logger = LoggerFactory.getLogger(TimelyView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate, so its views already exist while the base
        // class creates itself and when projectsContainer is looked up below.
        setContentView(R.layout.provider_timely);
        super.onCreate(savedInstanceState);
        projectsContainer = (LinearLayout) findViewById(R.id.provider_timely_projects);
    }

    /**
     * Shows a busy state on the search button, then registers a callback on the auth provider from
     * the RPC thread. Success refreshes the cached providers and error does not, but both, and a
     * ServiceException while registering, restore the button through onRefreshFinished. This
     * method is also called from the RPC thread by handleActivityResult, which is why each view
     * change here is posted with runOnUiThread.
     */
    private void refreshProjects() {
        // One animation object is shared by the start step and onRefreshFinished, so the spinner
        // that is cancelled is the same one that was started.
        final Animation spinnerAnimation = HelpFunctions.createSpinnerAnimation();
        final UserProviders.UserAuthProvider userAuthProvider = getProviderWrapper().getProvider();
        final FrameLayout searchButton = (FrameLayout) findViewById(R.id.provider_timely_search);
        final TextView searchText = (TextView) findViewById(R.id.provider_timely_search_text);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Disabling the button blocks a second refresh while one is pending.
                searchButton.setEnabled(false);
                searchText.setText("Refreshing...");
                HelpFunctions.startAnimation(TimelyView.this, spinnerAnimation, R.id.global_refresh_button_arrow, 1);

            }
        });

        // Built once and passed to runOnUiThread from each outcome below, so every path returns
        // the button to its idle label and enabled state.
        final Runnable onRefreshFinished = new Runnable() {
            @Override
            public void run() {
                HelpFunctions.cancelAnimation(spinnerAnimation);
                searchText.setText("Refresh accounts and projects");
                searchButton.setEnabled(true);
            }
        };
        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    userAuthProvider.setCallback(new UserProviders.UserAuthProvider.UserAuthCallback() {
                        @Override
                        public void onSuccess() throws ServiceException {
                            try {
                                // A failed cache refresh is only logged; the button is still
                                // restored on the next line.
                                CacheMirror.getInstance().getProviders().refresh();
                            } catch (ServiceException e) {
                                logger.error("", e);
                            }
                            runOnUiThread(onRefreshFinished);
                        }

                        @Override
                        public void onError() throws ServiceException {
                            runOnUiThread(onRefreshFinished);
                        }
                    });
                } catch (ServiceException e) {
                    // Registering the callback threw, so the button is restored here instead.
                    runOnUiThread(onRefreshFinished);
                    logger.error("onFlicResume", e);
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Listeners and the first draw happen only on the first load; a later onLoaded only runs
        // the base class step.
        if (!initialized) {
            // Captured once here; the click handler below reuses this provider for unauthorize.
            final UserProviders.UserAuthProvider userAuthProvider = getProviderWrapper().getProvider();
            ((FrameLayout) findViewById(R.id.provider_timely_search)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshProjects();
                }
            });
            ((CardView) findViewById(R.id.provider_timely_authorization_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null access token means not logged in, so the card starts OAuth. Otherwise
                    // it logs out by calling unauthorize on the RPC thread, away from the UI
                    // thread.
                    if (getProviderWrapper().getData().getAccessToken() == null) {
                        startAuthorisation(TimelyView.this);
                    } else {
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    userAuthProvider.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume", e);
                                }
                            }
                        });
                    }
                }
            });
            initialized = true;
            // Draws once, right after the listeners exist, so the screen shows the current login
            // state.
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // The search controls and project list are shown only while an access token is present,
        // and the button label and description switch between log in and log out to match.
        if (getProviderWrapper().getData().getAccessToken() != null) {
            findViewById(R.id.provider_timely_search_wrapper).setVisibility(View.VISIBLE);
            projectsContainer.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.provider_timely_authorization_button_text)).setText("LOG OUT");
            ((TextView) findViewById(R.id.provider_timely_authorization_description)).setText("Log out from this Timely account");
        } else {
            findViewById(R.id.provider_timely_search_wrapper).setVisibility(View.GONE);
            projectsContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.provider_timely_authorization_button_text)).setText("LOG IN");
            ((TextView) findViewById(R.id.provider_timely_authorization_description)).setText("To see your Timely accounts, log in with your Timely account");
        }

        // Old rows are cleared first, so each call rebuilds the list instead of appending
        // duplicates.
        projectsContainer.removeAllViews();
        // Entries are read on the calling thread, and this captured list is what the UI task below
        // draws; an empty list adds nothing.
        final List<? extends UserProviders.UserGroup> groups = getProviderWrapper().getData().getEntries();
        // Inflation and view building are posted to the UI thread; runOnUiThread runs the task at
        // once when already on that thread.
        runOnUiThread(new Android.ServiceTask() {
            @Override
            public void run() {
                // Each group becomes one inflated item card titled with its name, with one row per
                // sub-item added into its connected_lights layout.
                for (UserProviders.UserGroup item : groups) {
                    final View newView = LayoutInflater.from(TimelyView.this).inflate(R.layout.provider_global_item, null);
                    TextView newViewTextView = (TextView) newView.findViewById(R.id.provider_global_text);
                    final TextView newViewTextViewTitle = (TextView) newView.findViewById(R.id.provider_global_title);
                    final LinearLayout newViewProjects = (LinearLayout) newView.findViewById(R.id.connected_lights);

                    ImageView newViewIcon = (ImageView) newView.findViewById(R.id.provider_global_icon);
                    newViewIcon.setBackground(ContextCompat.getDrawable(TimelyView.this, R.drawable.provider_timely_account));

                    LinearLayout newViewRemove = (LinearLayout) newView.findViewById(R.id.provider_global_remove);
                    newViewTextViewTitle.setText(item.getName());

                    // Each project icon gets its own id so that its name can be placed after it
                    int idOffset = 2;
                    for (UserProviders.UserInfo projectItem : item.getSubItems()) {

                        RelativeLayout projectLayout = new RelativeLayout(TimelyView.this);
                        // The project icon is 20dp square, vertically centred and inset 50dp from
                        // the left of its row.
                        LayoutParams attachedLayoutParams = new LayoutParams((int) HelpFunctions.dpToPx(20), (int) HelpFunctions.dpToPx(20));
                        attachedLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        attachedLayoutParams.leftMargin = (int) HelpFunctions.dpToPx(50);

                        ImageView projectImage = new ImageView(TimelyView.this);
                        // A newly built view has id View.NO_ID (-1), so with idOffset starting at
                        // 2 the first icon gets id 1, the second 2, and so on. The counter
                        // restarts for each group, so ids repeat between groups, but each icon
                        // sits in its own RelativeLayout, and END_OF only looks among siblings.
                        projectImage.setId(projectImage.getId() + idOffset);
                        idOffset++;
                        projectImage.setBackground(ContextCompat.getDrawable(TimelyView.this, R.drawable.provider_timely_projects));
                        projectImage.setLayoutParams(attachedLayoutParams);
                        projectLayout.addView(projectImage);

                        LayoutParams projectName = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        TextView attachedDescription = new TextView(TimelyView.this);
                        projectName.setMarginStart((int) HelpFunctions.dpToPx(20));
                        // setMargins follows setMarginStart and sets left 20dp, top and bottom
                        // 10dp and right 0.
                        projectName.setMargins((int) HelpFunctions.dpToPx(20), (int) HelpFunctions.dpToPx(10), 0, (int) HelpFunctions.dpToPx(10));
                        // Anchors the project name after the icon using the id given to the icon
                        // above.
                        projectName.addRule(RelativeLayout.END_OF, projectImage.getId());
                        attachedDescription.setLayoutParams(projectName);
                        attachedDescription.setText(projectItem.getName());
                        attachedDescription.setTextColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray2));
                        attachedDescription.setTextSize(15);
                        projectLayout.addView(attachedDescription);

                        View divider = new View(TimelyView.this);
                        divider.setBackgroundColor(ContextCompat.getColor(Android.getInstance().getApplication(), R.color.gray4));
                        // A 1dp full-width divider is added after each project row.
                        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) HelpFunctions.dpToPx(1)));

                        newViewProjects.addView(projectLayout);
                        newViewProjects.addView(divider);
                    }
                    // The remove control from the shared item layout is hidden for Timely
                    // accounts.
                    newViewRemove.setVisibility(View.GONE);
                    projectsContainer.addView(newView);
                }
            }
        });
    }

    /**
     * Opens the nested OAuth activity for a result, which arrives in handleActivityResult.
     */
    public void startAuthorisation(BaseActivity act) {
        Intent intent = new Intent(act, AuthoriseActivity.class);
        act.startActivityForResult(intent, 13);
    }


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled login leaves the provider as it was.
        if (resultCode == RESULT_OK) {
            // The four values are read as serializable extras and cast to String, so these keys
            // must match the ones the OAuth activity puts into its result.
            final String clientId = (String) data.getSerializableExtra("client_id");
            final String clientSecret = (String) data.getSerializableExtra("client_secret");
            final String accessToken = (String) data.getSerializableExtra("access_token");
            final String refreshToken = (String) data.getSerializableExtra("refresh_token");

            final UserProviders.UserAuthProvider userAuthProvider = getProviderWrapper().getProvider();
            // Authorization runs on the RPC thread, and refreshProjects follows only if authorize
            // returns without a ServiceException; refreshProjects posts its own view changes to
            // the UI thread.
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        userAuthProvider.authorize(clientId, clientSecret, accessToken, refreshToken);
                        refreshProjects();
                    } catch (ServiceException e) {
                        logger.error("handleResult", e);
                    }
                }
            });
        }
    }

    /**
     * Configures the OAuth flow for Timely with no scopes, a custom-scheme redirect, and the
     * Timely token and authorize endpoints.
     */
    public static class AuthoriseActivity extends OAuthActivity {

        @Override
        protected List<String> getScopes() {
            // An empty scope list: Arrays.asList of a zero-length array returns a fixed-size list
            // with no elements.
            return Arrays.asList(new String[0]);
        }

        @Override
        protected String getClientId() {
            return "YOUR_TIMELY_CLIENT_ID";
        }

        @Override
        protected String getClientSecret() {
            return "YOUR_TIMELY_CLIENT_SECRET";
        }

        @Override
        protected String getRedirectUri() {
            // The OAuth redirect target, which has to match the redirect registered for the client
            // id.
            return "flic://timely-callback";
        }

        @Override
        protected String getTokenUrl() {
            return "https://api.timelyapp.com/1.1/oauth/token";

        }

        @Override
        protected String getAuthorizationURL() {
            return "https://api.timelyapp.com/1.1/oauth/authorize";
        }
    }

}
