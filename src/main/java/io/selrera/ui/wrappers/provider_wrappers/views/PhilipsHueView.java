/*
 * Fills the shared account layout from the provider's bridge collection. The screen counts as
 * connected when data is loaded and holds at least one bridge. Each bridge is then listed as its
 * id followed by its IP address in parentheses. The account button is hidden in every state and no
 * click listener is set, so this screen only displays state.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.PhilipsHueProviderWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the PhilipsHue provider: whether it is connected, what it holds, and a button that opens the provider.
 */
public class PhilipsHueView extends ProviderActivity<PhilipsHueProvider.HueBridgeCollection, PhilipsHueProvider.RemoteProvider, PhilipsHueProviderSettings, PhilipsHueProviderWrapper> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // The layout is set before super.onCreate, so the ids looked up in refreshContent exist.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshContent() {
        PhilipsHueProvider.HueBridgeCollection data = getProvider().getData();
        // An empty bridge list counts as disconnected, the same as null data.
        boolean connected = data != null && !data.getBridges().isEmpty();
        PhilipsHueProviderWrapper wrapper = new PhilipsHueProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // Unlike the token screens, the button stays hidden even when connected.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(View.GONE);
        List<String> items = new ArrayList<>();
        if (connected) {
            for (PhilipsHueProvider.HueBridge bridge : data.getBridges()) items.add(bridge.getId() + " (" + bridge.getIpAddress() + ")");
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.provider_wrappers_account_items);
        // The container is cleared first, so each refresh replaces the rows instead of appending
        // to them.
        list.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(this);
            row.setText(item);
            list.addView(row);
        }
    }
}
