/*
 * Fills the shared account layout from the provider's SpotifyAccount, keyed on whether the account
 * holds a non-null access token. The description switches on that test, and the account button
 * shows only when it passes. onCreate sets the layout before the superclass runs, and onLoaded
 * wires the button and then draws the screen. A click posts unauthorize to the RPC thread pool,
 * where a ServiceException is logged and not surfaced. No item rows are built.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.SpotifyWebConnectProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for the SpotifyWebConnect provider: whether it is connected, what it holds, and a button to disconnect it.
 */
public class SpotifyWebConnectView extends ProviderActivity<SpotifyWebConnectProvider.SpotifyAccount, SpotifyWebConnectProvider.RemoteProvider, SpotifyWebConnectProviderSettings, SpotifyWebConnectProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyWebConnectView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // The layout is set before the superclass runs, so the ids below exist.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Each onLoaded call installs a fresh listener that replaces the previous one.
        findViewById(R.id.provider_wrappers_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remote is read when the button is clicked, not when the listener is
                // attached.
                final SpotifyWebConnectProvider.RemoteProvider remote = getProvider().getRemote();
                // The call goes to the RPC threads so a remote or slow unauthorize cannot block
                // the UI thread; errors are only logged.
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
        // The first draw happens here, after the listener is wired.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        SpotifyWebConnectProvider.SpotifyAccount data = getProvider().getData();
        // Both a missing account and a null access token count as disconnected.
        boolean connected = data != null && data.getAccessToken() != null;
        SpotifyWebConnectProviderWrapper wrapper = new SpotifyWebConnectProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button appears only while connected; its text is always the activated name because
        // it is never shown otherwise.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.provider_wrappers_account_button_text)).setText(wrapper.getActivatedButtonName());
    }
}
