/*
 * Runs the settings screen for a provider whose data is EnabledProviders.EnabledState and whose
 * remote side is EnabledProviders.HeartRateInstallService. Every onLoaded posts checkInstalled to
 * RPCThreads, off the UI thread. refreshContent chooses between an install prompt and the account
 * section based only on the data's isAutoStart flag.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;

import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.EnabledProviders;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.UnifiedRemoteProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifiedRemoteView extends ProviderActivity<EnabledProviders.EnabledState, EnabledProviders.HeartRateInstallService, UnifiedRemoteProviderSettings, UnifiedRemoteProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(UnifiedRemoteView.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place when the base class
        // creates itself.
        setContentView(R.layout.provider_ur);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        // Captured as a final local for the runnable, which calls checkInstalled on the RPC thread
        // each time the screen loads.
        final EnabledProviders.HeartRateInstallService heartRateInstaller = getProvider().getRemoteProvider();

        RPCThreads.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    heartRateInstaller.checkInstalled();
                } catch (ServiceException e) {
                    logger.error("onFlicResume", e);
                }
            }
        });
    }

    @Override
    protected void refreshContent() {
        // When isAutoStart is false, the account section is hidden, the install prompt is shown,
        // and its card gets a store-opening listener. When it is true, only the account section
        // shows.
        if (!getProvider().getData().isAutoStart()) {
            findViewById(R.id.provider_ur_account_information).setVisibility(View.GONE);
            findViewById(R.id.privider_ur_no_app_wrapper).setVisibility(View.VISIBLE);
            ((CardView) findViewById(R.id.provider_ur_no_app_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Relmtech.RemotePaid")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.Relmtech.RemotePaid")));
                    }
                }
            });
        } else {
            findViewById(R.id.privider_ur_no_app_wrapper).setVisibility(View.GONE);
            findViewById(R.id.provider_ur_account_information).setVisibility(View.VISIBLE);
        }
    }
}
