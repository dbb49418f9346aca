/*
 * Supplies the provider list with display data for the LIFX account provider type: name, read-more
 * text, description, inactivated texts and icon from application resources, plus an Intent that
 * opens LifxView. Every getter resolves resources on each call through the Android singleton's
 * application context. The description, inactivated texts and icon share their resource keys with
 * LifxLanProviderWrapper, so one edit affects both. The activated texts are English literals.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.LifxProvider;
import io.selrera.settings.java.providers.LifxProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.LifxView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifxProviderWrapper extends ProviderWrapperAdapter<LifxProvider.LifxAccount, LifxProvider.RemoteProvider, LifxProviderSettings> {
	private static final Logger logger = LoggerFactory.getLogger(LifxProviderWrapper.class);

	@Override
	public Executor.Provider.ProviderType getType() {
		// Fully qualified because the imported LifxProvider is the cache class; this enum constant
		// is the key that Registry.findByType compares by string.
		return io.selrera.actions.java.providers.LifxProvider.Type.LIFX;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_name);
	}

	@Override
	public CharSequence getReadMoreText() {
        // getString flattens the resource to a plain String, so styled markup in it is not kept.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_lifx_read_more_text);
    }

	@Override
	public String getDescription() {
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
		// Same drawable as the LAN wrapper; the two entries differ here only by name and read-more
		// text.
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lifx_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent targeting LifxView; the caller starts it.
		return new Intent(context, LifxView.class);
	}

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        // Hard-coded English, so this text is not translated with the resource strings.
        return "Press here to manage your LIFX-account";
    }
}
