/*
 * Activity for the Eon account on the shared account layout. Once loaded, the account button posts
 * an unauthorize call to the RPC thread pool, and the screen is then drawn. refreshContent counts
 * the provider as connected only if it has credentials holding an access token. That flag picks
 * the description and button visibility and gates a list of device names, one per entry from
 * getAccounts.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.service.ServiceException;
import io.selrera.service.java.cache.providers.EonProvider;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.java.providers.EonProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.EonProviderWrapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for the Eon provider: whether it is connected, what it holds, and a button to disconnect it.
 */
public class EonView extends ProviderActivity<EonProvider.Credentials, EonProvider.AuthProvider, EonProviderSettings, EonProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(EonView.class);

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
                // Taken from the provider when clicked, on the UI thread, and captured for the
                // background task.
                final EonProvider.AuthProvider remote = getProvider().getRemote();
                // The call runs on the RPC threads rather than the UI thread. Failures are only
                // logged, and nothing on screen changes.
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
        // Draws the content immediately after super.onLoaded.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        EonProvider.Credentials data = getProvider().getData();
        // A null credentials object or a null token both count as disconnected.
        boolean connected = data != null && data.getAccessToken() != null;
        EonProviderWrapper wrapper = new EonProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        findViewById(R.id.provider_wrappers_account_button).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.provider_wrappers_account_button_text)).setText(wrapper.getActivatedButtonName());
        List<String> items = new ArrayList<>();
        if (connected) {
            // Each entry contributes its device's name, not its own. When disconnected the list
            // stays empty, so the layout ends up with no rows.
            for (EonProvider.Accessory accessory : data.getAccounts()) items.add(accessory.getDevice().getName());
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.provider_wrappers_account_items);
        // Clearing before adding keeps exactly one row per device across repeated refreshes.
        list.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(this);
            row.setText(item);
            list.addView(row);
        }
    }
}
