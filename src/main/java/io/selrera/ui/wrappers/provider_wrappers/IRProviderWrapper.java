/*
 * Supplies the provider list with display data for the IR provider type: a localized name,
 * description, inactivated texts and icon taken from the application's resources, plus an Intent
 * that opens IRView. Each getter looks resources up again through the Android singleton's
 * application context, so nothing is cached and strings follow the current locale. The class holds
 * no state. ProviderWrapper.Registry finds it by comparing the string form of getType.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.IRProvider;
import io.selrera.settings.java.providers.IRProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.IRView;

public class IRProviderWrapper extends ProviderWrapperAdapter<IRProvider.IrDevice, IRProvider.RemoteProvider, IRProviderSettings> {

	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the imported IRProvider is the cache class of the same simple
		// name. This enum constant's toString is the key that Registry.findByType matches.
		return io.selrera.actions.java.providers.IRProvider.Type.IR;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_ir_name);
	}

	@Override
	public CharSequence getReadMoreText() {
		// Empty text, so this provider has no extra explanation to show.
		return "";
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_ir_description);
	}

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ir_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ir_inactivated_button_text);
    }

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ir_icon_small);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent naming IRView as its target component; starting it is left to the
		// caller.
		return new Intent(context, IRView.class);
	}

    @Override
    public String getActivatedButtonName() {
        // The activated label and description are hard-coded English, not resource strings, so
        // they are not localized.
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your IR commands";
    }
}
