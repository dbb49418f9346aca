/*
 * Supplies the provider list with display data for the LAN variant of the LIFX provider type, with
 * name, texts and icon taken from application resources and an Intent that opens LifxLanView.
 * Every getter resolves resources on each call through the Android singleton's application
 * context. The description, inactivated texts and icon share their resource keys with
 * LifxProviderWrapper, so changing those resources changes both entries. The class holds no state.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.LifxLanProvider;
import io.selrera.settings.java.providers.LifxLanProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.LifxLanView;

public class LifxLanProviderWrapper extends ProviderWrapperAdapter<LifxLanProvider.LanDeviceGroup, LifxLanProvider.RemoteProvider, LifxLanProviderSettings> {

	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the imported LifxLanProvider is the cache class of the same
		// simple name; this constant is the lookup key.
		return io.selrera.actions.java.providers.LifxLanProvider.Type.LIFX_LAN;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_lan_name);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getString returns a plain String, so any styling spans in the resource are dropped.
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_lan_read_more_text);
	}

	@Override
	public String getDescription() {
		// Uses the same description key as LifxProviderWrapper; only the name and read-more keys
		// are specific to the LAN variant.
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_description);
	}

	@Override
	public String getInactivatedDescription() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_inactivated_text);
	}

	@Override
	public String getInactivatedButtonName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_inactivated_button_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lifx_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		return new Intent(context, LifxLanView.class);
	}

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        // Fixed English text, not read from resources.
        return "Press here to manage your LIFX bulbs";
    }
}
