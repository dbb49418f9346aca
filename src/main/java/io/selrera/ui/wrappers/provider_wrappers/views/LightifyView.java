/*
 * Fills the shared account layout from the provider's TokenInfo. The description and the account
 * button depend on one test: data is loaded and holds a non-null access token. When that test
 * passes, each entry's name is listed as a plain text row. onCreate sets the layout before the
 * superclass runs. onLoaded wires the button and then calls refreshContent. A click posts
 * unauthorize to the RPC thread pool, and any ServiceException it throws is only logged; this
 * class does not redraw after that call.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.SettingsProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.LightifyProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.LightifyProviderWrapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for the Lightify provider: whether it is connected, what it holds, and a button to disconnect it.
 */
public class LightifyView extends ProviderActivity<SettingsProviders.TokenInfo, SettingsProviders.TokenProvider, LightifyProviderSettings, LightifyProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(LightifyView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view is in place when the
        // superclass runs; every id looked up below belongs to this layout.
        setContentView(R.layout.provider_wrappers_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // A View keeps a single click listener, so calling onLoaded again replaces the earlier
        // listener rather than adding a second one.
        findViewById(R.id.provider_wrappers_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remote is fetched on the UI thread at click time, and the background task
                // uses that captured reference.
                final SettingsProviders.TokenProvider remote = getProvider().getRemote();
                // unauthorize can throw ServiceException, so it runs on the RPC threads rather
                // than the UI thread; a failure is logged and nothing is shown to the user.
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
        // The screen is drawn only after the listener is attached.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        SettingsProviders.TokenInfo data = getProvider().getData();
        // Null data counts as disconnected, and the later reads of data are guarded by this flag,
        // so they never dereference null.
        boolean connected = data != null && data.getAccessToken() != null;
        LightifyProviderWrapper wrapper = new LightifyProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button is visible only while connected; its label is always set to the activated
        // name because the button is hidden otherwise.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.provider_wrappers_account_button_text)).setText(wrapper.getActivatedButtonName());
        // When the provider is not connected the list stays empty, so the container below ends up
        // blank.
        List<String> items = new ArrayList<>();
        if (connected) {
            for (SettingsProviders.Identity identity : data.getEntries()) items.add(identity.getName());
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.provider_wrappers_account_items);
        // The container is cleared before rows are added, so refreshing twice with two entries
        // still shows two rows, not four.
        list.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(this);
            row.setText(item);
            list.addView(row);
        }
    }
}
