/*
 * Supplies the provider list with display data for the Skype provider type, bound to the flag
 * state and install service cache types. Name, read-more text, inactivated texts and icon are read
 * from application resources on every call through the Android singleton's application context,
 * and getInterfaceIntent targets SkypeView. The description is empty and both activated getters
 * return null.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.SkypeProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.FlagProviders;
import io.selrera.settings.android.alarm.SkypeSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.SkypeView;

public class SkypeProviderWrapper extends ProviderWrapperAdapter<FlagProviders.FlagState, FlagProviders.StepsInstallService, SkypeSettings> {

	@Override
	public Executor.Provider.ProviderType getType() {
		// Imported from the actions package, so no qualification is needed; this constant is what
		// Registry.findByType matches by string.
		return SkypeProvider.Type.SKYPE;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.action_skype_name);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getString returns plain text, dropping any styling spans from the resource.
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_skype_read_more_text);
	}

	@Override
	public String getDescription() {
		return "";
	}

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_skype_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_skype_inactivated_button_text);
    }

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_skype_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent naming SkypeView as its target component.
		return new Intent(context, SkypeView.class);
	}

    @Override
    public String getActivatedButtonName() {
        // Returns null, not an empty label, so callers must check before displaying it.
        return null;
    }

    @Override
    public String getActivatedDescription() {
        // Null as well, matching the button name.
        return null;
    }
}
