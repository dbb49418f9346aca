/*
 * Shows the Strava wrapper's activated or inactivated description depending only on the provider's
 * isReady result, and keeps the account button hidden. It reads no RecordedSession data and adds
 * no rows, so the list area stays as the layout has it.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.selrera.service.android.cache.providers.RecordProviders;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.StravaProviderWrapper;

/**
 * Settings screen for the Strava provider: whether it is ready, with the provider's own description.
 */
public class StravaView extends ProviderActivity<RecordProviders.RecordedSession, RecordProviders.ProfileSyncService, StravaProviderSettings, StravaProviderWrapper> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // The layout is set before super.onCreate, so the views looked up later exist.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshContent() {
        // Only readiness is checked; no session data is read.
        boolean connected = getProvider().isReady();
        StravaProviderWrapper wrapper = new StravaProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // No button action exists on this screen, so the button is hidden in both states.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(View.GONE);
    }
}
