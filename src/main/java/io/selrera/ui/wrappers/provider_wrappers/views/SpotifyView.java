/*
 * Shows the Spotify wrapper's activated or inactivated description depending only on whether the
 * provider is ready, and hides the account button. The OAuthCredentials data is never read and no
 * rows are added, so the item container keeps its layout contents.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.android.cache.providers.ContentProviders;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.SpotifyProviderWrapper;

/**
 * Settings screen for the Spotify provider: whether it is ready, with the provider's own description.
 */
public class SpotifyView extends ProviderActivity<ContentProviders.OAuthCredentials, ContentProviders.ContentService, SpotifyProviderSettings, SpotifyProviderWrapper> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // setContentView runs before super.onCreate, so the shared layout's views exist for the
        // superclass.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshContent() {
        // isReady decides the text; the credentials themselves are not inspected.
        boolean connected = getProvider().isReady();
        SpotifyProviderWrapper wrapper = new SpotifyProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button is hidden whether or not the provider is ready.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(View.GONE);
    }
}
