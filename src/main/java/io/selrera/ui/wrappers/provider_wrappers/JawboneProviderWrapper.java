/*
 * Supplies the provider list with display data for the Jawbone provider type: name, read-more
 * text, inactivated texts and icon come from the application's resources, and getInterfaceIntent
 * targets JawboneView. Each getter resolves resources anew through the Android singleton's
 * application context, so locale changes show up without any cached copy. The description is
 * empty, and the activated texts are fixed English literals. The wrapper has no state of its own
 * and is looked up by the string form of its type.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.JawboneProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.ActivityProvider;
import io.selrera.settings.android.alarm.JawboneProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.JawboneView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JawboneProviderWrapper extends ProviderWrapperAdapter<ActivityProvider.Account, ActivityProvider.AuthProvider, JawboneProviderSettings> {
	private final static Logger logger = LoggerFactory.getLogger(JawboneProviderWrapper.class);

	@Override
	public Executor.Provider.ProviderType getType() {
		return JawboneProvider.Type.JAWBONE;
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getResources().getString(R.string.provider_jawbone_name);
	}

	@Override
	public CharSequence getReadMoreText() {
		// getText rather than getString keeps any styling in the resource, such as bold or links,
		// as spans in the returned CharSequence.
		return Android.getInstance().getApplication().getResources().getText(R.string.action_jawbone_read_more_text);
	}

	@Override
	public String getDescription() {
		// The description is empty; the longer explanation for this provider comes only from
		// getReadMoreText.
		return "";
	}

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_jawbone_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_jawbone_inactivated_button_text);
    }

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_jawbone_icon);
	}

	@Override
	public Intent getInterfaceIntent(Context context) {
		// Explicit Intent with JawboneView as its target component; the caller decides when to
		// start it.
		return new Intent(context, JawboneView.class);
	}

    @Override
    public String getActivatedButtonName() {
        // Hard-coded and not localized, unlike the inactivated texts above.
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your Flic activites";
    }
}
