/*
 * Describes one provider to the UI, reading most of its user-facing texts from string resources so
 * they follow the device locale. The getters share no state, and each resource lookup goes through
 * the application context held by the Android singleton at the moment of the call.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.ConfigProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.ButtonProviders;
import io.selrera.settings.java.providers.ConfigSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.ConfigView;

public class ConfigProviderWrapper extends ProviderWrapperAdapter<ButtonProviders.ButtonList, ButtonProviders.ButtonConfigProvider, ConfigSettings> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return ConfigProvider.Type.CONFIG;
    }

    @Override
    public String getName() {
        return "Configs";
    }

    @Override
    public String getDescription() {
        return "Configs";
    }

    @Override
    public String getInactivatedDescription() {
        // Read from string resources on each call, so the text is localized by the current
        // configuration.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_config_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        // Also taken from resources, so the button label matches the locale of the description
        // above.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_config_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_change_config_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Uses getText rather than getString, so any styling spans in the resource stay in the
        // returned CharSequence.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_config_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent targeting the view class; nothing is started here.
        return new Intent(context, ConfigView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // These activated-state strings are literals, so unlike the inactive texts they stay the
        // same in every locale.
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to modify your current Configs";
    }
}
