/*
 * Shows whether the device-admin provider is authorized and lets the user switch it on or off.
 * Once the base class has loaded the provider, onLoaded attaches the button listener and calls
 * refreshContent, which picks the texts from isReady. A click while not ready opens the system
 * add-device-admin screen through authorize, and a RESULT_OK reply with the matching request code
 * is forwarded to the remote's authorize. A click while ready calls the remote's unauthorize
 * instead. Both remote calls run on the RPC thread, and their failures are only logged.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import io.selrera.core.android.services.Android;
import io.selrera.service.ServiceException;
import io.selrera.service.android.cache.providers.DeviceAdminProvider;
import io.selrera.service.cache.providers.ProviderCacheEntry;
import io.selrera.service.services.RPCThreads;
import io.selrera.settings.android.alarm.AdminProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.AdminProviderWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminView extends ProviderActivity<DeviceAdminProvider.AdminComponent, DeviceAdminProvider.DeviceAdminRemote, AdminProviderSettings, AdminProviderWrapper> {
    private static final Logger logger = LoggerFactory.getLogger(AdminView.class);
    private TextView authorizationButtonText;
    private TextView	authorizationDescription;
    private CardView authorizationButton;
    /**
     * Guards onLoaded so that repeated calls neither attach the click listener again nor repeat
     * the first refresh.
     */
    private boolean listenersSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_admin);
        super.onCreate(savedInstanceState);

        // Kept in fields because refreshContent rewrites these texts on every refresh.
        authorizationButtonText = (TextView) findViewById(R.id.provider_admin_authorization_button_text);
        authorizationDescription= (TextView) findViewById(R.id.provider_admin_authorization_description);
        authorizationButton = (CardView) findViewById(R.id.provider_admin_authorization_button);
    }

    /**
     * Builds an ACTION_ADD_DEVICE_ADMIN intent naming the provider's receiver component and a
     * localized explanation. The system shows its activation screen, and the outcome comes back
     * through handleActivityResult.
     */
    public void authorize(){
        String explanation = getResources().getString(R.string.provider_admin_popup_title);
        ComponentName adminReceiver = getProvider().getData().getComponent();

        Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
        intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);

        // Request code 13 must equal the value checked in handleActivityResult, or the result is
        // ignored.
        startActivityForResult(intent, 13);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a matching request code with RESULT_OK is acted on. A cancelled screen or any other
        // request falls through and changes nothing.
        if(requestCode == 13 && resultCode == RESULT_OK) {
            final ProviderCacheEntry entry = getProvider();
            RPCThreads.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The entry is used in raw form, so the remote has to be cast to the admin
                    // remote type before authorize can be called.
                    try {
                        ((DeviceAdminProvider.DeviceAdminRemote) entry.getRemote()).authorize();
                    } catch(ServiceException e) {
                        logger.error("handleResult", e);
                    }
                }
            });
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (!listenersSet) {
            authorizationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remote is fetched at click time, so it reflects the provider as it is
                    // now.
                    final DeviceAdminProvider.DeviceAdminRemote remote = getProvider().getRemote();

                    // The check runs on each click: not ready starts the activation screen on the
                    // UI thread, and ready posts unauthorize to the RPC thread.
                    if (!getProvider().isReady()) {
                        runOnUiThread(new Android.ServiceTask() {
                            @Override
                            public void run() {
                                authorize();
                            }
                        });
                    } else {
                        RPCThreads.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    remote.unauthorize();
                                } catch (ServiceException e) {
                                    logger.error("onFlicResume", e);
                                }
                            }
                        });
                    }
                }
            });

            listenersSet = true;
            // Run once after the listener is attached, so the texts and the account panel match
            // the loaded state.
            refreshContent();
        }
    }

    @Override
    protected void refreshContent() {
        // When ready, the account panel is shown with the authorized texts. Otherwise the panel is
        // set to GONE, so it takes no space, and the unauthorized texts are shown.
        if (getProvider().isReady()) {
            findViewById(R.id.provider_admin_account_information).setVisibility(View.VISIBLE);
            authorizationButtonText.setText(Android.getInstance().getApplication().getString(R.string.provider_admin_authorized_button_description));
            authorizationDescription.setText(Android.getInstance().getApplication().getString(R.string.provider_admin_authorized_description));
        } else {
            findViewById(R.id.provider_admin_account_information).setVisibility(View.GONE);
            authorizationButtonText.setText(Android.getInstance().getApplication().getString(R.string.provider_admin_unauthorized_button_description));
            authorizationDescription.setText(Android.getInstance().getApplication().getString(R.string.provider_admin_unauthorized_description));
        }
    }
}
