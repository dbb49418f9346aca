/*
 * Picks the Runkeeper wrapper's activated or inactivated description based only on whether the
 * provider reports itself ready, and keeps the account button hidden. It reads no stored data and
 * adds no item rows, so the item list keeps whatever the layout declares.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.android.cache.providers.ActivityProviders;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.RunkeeperProviderWrapper;

/**
 * Settings screen for the Runkeeper provider: whether it is ready, with the provider's own description.
 */
public class RunkeeperView extends ProviderActivity<ActivityProviders.ActivitySession, ActivityProviders.ActivityService, RunkeeperProviderSettings, RunkeeperProviderWrapper> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // The layout is set before super.onCreate, so the description and button ids resolve when
        // the superclass runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshContent() {
        // isReady alone decides the text; the provider's data object is never consulted.
        boolean connected = getProvider().isReady();
        RunkeeperProviderWrapper wrapper = new RunkeeperProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button stays hidden whether or not the provider is ready.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(View.GONE);
    }
}
