/*
 * Shows the Trafiklab provider screen: the layout is set before the base onCreate, and the first
 * onLoaded reveals the account information section.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;

import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.TrafiklabProviderWrapper;

public class TrafiklabView extends ProviderActivity<DiscoveryProviders.DiscoveryInfo, DiscoveryProviders.DiscoveryProvider, TrafiklabProviderSettings, TrafiklabProviderWrapper> {

    /**
     * Limits the account-section reveal to the first onLoaded call.
     */
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_trafiklab);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!initialized) {
            findViewById(R.id.provider_trafiklab_account_information).setVisibility(View.VISIBLE);
            initialized = true;
        }
    }

    /**
     * Left empty, so a refresh leaves the views as onLoaded set them.
     */
    @Override
    protected void refreshContent() {
    }

}
