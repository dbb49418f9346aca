/*
 * Supplies the provider list with display data for the Philips Hue provider type: a name,
 * read-more text, inactivated texts and icon from application resources, and an Intent that opens
 * PhilipsHueView. Each getter resolves resources on each call through the Android singleton's
 * application context. The description is empty and the activated texts are English literals. The
 * class holds no state.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.PhilipsHueProvider;
import io.selrera.settings.java.providers.PhilipsHueProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.PhilipsHueView;

public class PhilipsHueProviderWrapper extends ProviderWrapperAdapter<PhilipsHueProvider.HueBridgeCollection, PhilipsHueProvider.RemoteProvider, PhilipsHueProviderSettings> {
	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the imported PhilipsHueProvider is the cache class of the same
		// simple name.
		return io.selrera.actions.java.providers.PhilipsHueProvider.Type.PHILIPS_HUE;
	}

	@Override
	public String getName() {
		// The name comes from an action_ prefixed key, not a provider_ one.
		return Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_name);
	}

    @Override
    public CharSequence getReadMoreText() {
		// Context.getText returns the resource's styled CharSequence, like getResources().getText,
		// so markup spans are kept.
		return Android.getInstance().getApplication().getText(R.string.provider_philips_hue_read_more_text);
    }

    @Override
    public String getDescription() {
        // Empty; the explanation for this provider is carried by the read-more text.
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_philips_hue_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_philips_hue_inactivated_button_text);
    }

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_philips_hue_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent targeting PhilipsHueView; starting it is up to the caller.
		return new Intent(context, PhilipsHueView.class);
	}

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "You can always scan for more bridges and bulbs";
    }
}
