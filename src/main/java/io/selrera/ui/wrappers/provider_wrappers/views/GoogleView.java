/*
 * Activity for the Google account on the shared account layout. onLoaded attaches a disconnect
 * handler to the account button and renders once. refreshContent bases everything on whether OAuth
 * data with an access token exists. Unlike the other account screens, it lists no items, so the
 * item container is left untouched.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.OAuthProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.GoogleProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.GoogleProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for the Google provider: whether it is connected, what it holds, and a button to disconnect it.
 */
public class GoogleView extends ProviderActivity<OAuthProviders.OAuthInfo, OAuthProviders.OAuthProvider, GoogleProviderSettings, GoogleProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(GoogleView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // The listener is attached in onLoaded after the parent's work, then the screen is drawn.
        findViewById(R.id.provider_wrappers_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time on the UI thread, then captured by the posted task.
                final OAuthProviders.OAuthProvider remote = getProvider().getRemote();
                // Revocation runs on the RPC thread pool. A ServiceException is logged and
                // otherwise dropped, and the screen is not refreshed here.
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            remote.unauthorize();
                        } catch (ServiceException e) {
                            logger.error("unauthorize", e);
                        }
                    }
                });
            }
        });
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        OAuthProviders.OAuthInfo data = getProvider().getData();
        // Null data or a null token shows the inactive description and hides the button.
        boolean connected = data != null && data.getAccessToken() != null;
        GoogleProviderWrapper wrapper = new GoogleProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button is visible only when connected, so disconnect is offered only for an
        // authorized account.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.provider_wrappers_account_button_text)).setText(wrapper.getActivatedButtonName());
    }
}
