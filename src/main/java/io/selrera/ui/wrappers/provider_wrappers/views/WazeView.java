/*
 * Runs the settings screen for a provider whose data is ActiveProviders.ActiveState and whose
 * remote side is ActiveProviders.SleepInstallService. Each onLoaded posts checkInstalled to
 * RPCThreads, keeping it off the UI thread. refreshContent switches between an install prompt and
 * the account section based only on the data's isPaused flag.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;

import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.ActiveProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.WazeProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.WazeProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WazeView extends ProviderActivity<ActiveProviders.ActiveState, ActiveProviders.SleepInstallService, WazeProviderSettings, WazeProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(WazeView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for the base class's
        // own creation.
        setContentView(R.layout.provider_waze);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        // Captured as a final local for the runnable, which repeats the install check on every
        // load.
        final ActiveProviders.SleepInstallService sleepInstaller = getProvider().getRemoteProvider();

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    sleepInstaller.checkInstalled();
                } catch (ServiceException e) {
                    logger.error("onFlicResume", e);
                }
            }
        });
    }

    @Override
    protected void refreshContent() {
        // When isPaused is false, the account section is hidden and the install prompt is shown
        // with a store-opening listener. When it is true, the prompt is hidden and the account
        // section is shown.
        if (!getProvider().getData().isPaused()) {
            findViewById(R.id.provider_waze_account_information).setVisibility(View.GONE);
            findViewById(R.id.privider_waze_no_app_wrapper).setVisibility(View.VISIBLE);
            ((CardView) findViewById(R.id.provider_waze_no_app_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The Play Store app link is tried first. ActivityNotFoundException
                        // switches to the web store URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                    }
                }
            });
        } else {
            findViewById(R.id.privider_waze_no_app_wrapper).setVisibility(View.GONE);
            findViewById(R.id.provider_waze_account_information).setVisibility(View.VISIBLE);
        }
    }
}
