/*
 * Supplies the provider list with display data for the Lightify provider type, binding the wrapper
 * to the token-based cache types from SettingsProviders. Name, read-more text, description,
 * inactivated texts and icon are read from application resources on every call through the Android
 * singleton's application context, and getInterfaceIntent targets LightifyView. The activated
 * button and description are fixed English literals. The class holds no mutable state.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.SettingsProviders;
import io.selrera.settings.java.providers.LightifyProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.LightifyView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightifyProviderWrapper extends ProviderWrapperAdapter<SettingsProviders.TokenInfo, SettingsProviders.TokenProvider, LightifyProviderSettings> {
	private final static Logger logger = LoggerFactory.getLogger(LightifyProviderWrapper.class);

	@Override
	public Executor.Provider.ProviderType getType() {
		// No qualification is needed here because the imported LightifyProvider is the actions
		// class itself; its Type constant is the registry key.
		return LightifyProvider.Type.LIGHTIFY;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lightify_name);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getString yields a plain String, so resource styling is not carried through.
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lightify_read_more_text);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lightify_description);
	}

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_lightify_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_lightify_inactivated_button_text);
    }

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lightify_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent with LightifyView as its target component.
		return new Intent(context, LightifyView.class);
	}

    @Override
    public String getActivatedButtonName() {
        // Reads MODIFY rather than MANAGE; both labels are literals, not resources.
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To handle your Lightify bulbs, press here";
    }
}
