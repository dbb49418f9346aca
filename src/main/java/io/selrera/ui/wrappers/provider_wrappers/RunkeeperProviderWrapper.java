/*
 * Supplies the provider list with display data for the Runkeeper provider type, binding the
 * wrapper to the activity session and service cache types. Name, read-more text, inactivated texts
 * and icon come from application resources, resolved on each call through the Android singleton's
 * application context. getInterfaceIntent targets RunkeeperView. The description is empty and the
 * activated texts are English literals. The wrapper keeps no state between calls.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.RunkeeperProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.ActivityProviders;
import io.selrera.settings.android.alarm.RunkeeperProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.RunkeeperView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunkeeperProviderWrapper extends ProviderWrapperAdapter<ActivityProviders.ActivitySession, ActivityProviders.ActivityService, RunkeeperProviderSettings> {
	private static final Logger logger = LoggerFactory.getLogger(RunkeeperProviderWrapper.class);

	@Override
	public Executor.Provider.ProviderType getType() {
		// Imported from the actions package, so the Type constant needs no qualification; its
		// toString is the registry key.
		return RunkeeperProvider.Type.RUNKEEPER;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_runkeeper_name);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getText keeps styled spans from the resource, unlike the getString calls used for the
		// other texts.
		return Android.getInstance().getApplication().getResources().getText(R.string.provider_runkeeper_read_more_text);
	}

	@Override
	public String getDescription() {
		// Empty description; the explanation for this provider comes only from the read-more text.
		return "";
	}

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_runkeeper_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_runkeeper_inactivated_button_text);
    }

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_runkeeper_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent naming RunkeeperView as its target.
		return new Intent(context, RunkeeperView.class);
	}

    @Override
    public String getActivatedButtonName() {
        // Literal label, not a resource, so it is not localized.
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your Runkeeper account and activities";
    }
}
