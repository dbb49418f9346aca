/*
 * Describes the device-admin provider to the provider screens: it reports the ADMIN type, supplies
 * names, descriptions, icon and read-more text, and opens AdminView as its management screen. Most
 * texts come from the application's string resources through the shared Android instance.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.AdminProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.DeviceAdminProvider;
import io.selrera.settings.android.alarm.AdminProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.AdminView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminProviderWrapper extends ProviderWrapperAdapter<DeviceAdminProvider.AdminComponent, DeviceAdminProvider.DeviceAdminRemote, AdminProviderSettings> {

    private final static Logger logger = LoggerFactory.getLogger(AdminProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // This type ties the wrapper to the admin provider in the provider framework.
        return AdminProvider.Type.ADMIN;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.provider_admin_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.provider_admin_description);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_admin_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_admin_inactivated_button_text);
    }

    @Override
    public String getActivatedDescription() {
        // Unlike the other texts, the activated description and button name are fixed literals
        // rather than resources.
        return "To manage the admin privileges, press here";
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_admin_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_admin_read_more);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // The intent targets AdminView inside the given context, which opens the admin management
        // screen.
        return new Intent(context, AdminView.class);
    }
}
