/*
 * Shows the Yo wrapper's activated or inactivated description depending only on whether the
 * provider is ready, and hides the account button. It reads no ProviderData and adds no rows, so
 * the list keeps the layout's contents.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.java.cache.providers.YoCache;
import io.selrera.settings.java.providers.WrappedFieldAction;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.YoProviderWrapper;

/**
 * Settings screen for the Yo provider: whether it is ready, with the provider's own description.
 */
public class YoView extends ProviderActivity<YoCache.ProviderData, YoCache.RemoteProvider, WrappedFieldAction, YoProviderWrapper> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // setContentView precedes super.onCreate, as on every screen in this package.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshContent() {
        // The choice rests on isReady alone; stored data is not read.
        boolean connected = getProvider().isReady();
        YoProviderWrapper wrapper = new YoProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button is hidden in every state and has no listener.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(View.GONE);
    }
}
