/*
 * Activity for the Harmony account on the shared account layout. onLoaded binds the account button
 * to an unauthorize call run on the RPC thread pool, then renders. refreshContent derives a
 * connected flag from the account data having an access token. The flag chooses the description
 * and button visibility and, when set, fills one row per hub name.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.HarmonyProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.HarmonySettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.HarmonyProviderWrapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for the Harmony provider: whether it is connected, what it holds, and a button to disconnect it.
 */
public class HarmonyView extends ProviderActivity<HarmonyProvider.Account, HarmonyProvider.HubAuthProvider, HarmonySettings, HarmonyProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(HarmonyView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        findViewById(R.id.provider_wrappers_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remote is fetched on the UI thread when clicked and captured for the
                // background call.
                final HarmonyProvider.HubAuthProvider remote = getProvider().getRemote();
                // unauthorize is kept off the UI thread. Errors go to the log only, and the screen
                // is not refreshed from here.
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
        // Initial render once the provider has loaded.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        HarmonyProvider.Account data = getProvider().getData();
        // Both checks must pass: missing account data or a missing token means disconnected.
        boolean connected = data != null && data.getAccessToken() != null;
        HarmonyProviderWrapper wrapper = new HarmonyProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        findViewById(R.id.provider_wrappers_account_button).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.provider_wrappers_account_button_text)).setText(wrapper.getActivatedButtonName());
        List<String> items = new ArrayList<>();
        if (connected) {
            // Hubs are read only when connected, where data is known non-null, and in the order
            // getHubs returns them.
            for (HarmonyProvider.HubParcel hub : data.getHubs()) items.add(hub.getName());
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.provider_wrappers_account_items);
        // Removing old rows first means three hubs always show three rows, however many times
        // refreshContent runs.
        list.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(this);
            row.setText(item);
            list.addView(row);
        }
    }
}
