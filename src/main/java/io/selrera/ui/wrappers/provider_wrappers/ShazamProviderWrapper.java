/*
 * Supplies the provider list with display data for the Shazam provider type, bound to the toggle
 * state and install service cache types. Name, inactivated texts, read-more text and icon come
 * from application resources through the Android singleton's application context, and
 * getInterfaceIntent targets ShazamView. The description is empty, and both activated getters
 * return null. Callers that show the activated state must handle those nulls.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.ToggleProviders;
import io.selrera.settings.android.alarm.ShazamSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.ShazamView;

public class ShazamProviderWrapper extends ProviderWrapperAdapter<ToggleProviders.ToggleState, ToggleProviders.FitnessInstallService, ShazamSettings> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return ShazamProvider.Type.SHAZAM;
    }

    @Override
    public String getName() {
        // Uses an action_ prefixed key for the name, while the other texts use provider_ keys.
        return Android.getInstance().getApplication().getResources().getString(R.string.action_shazam_name);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_shazam_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_shazam_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_shazam_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getString gives a plain String, so styling in the resource is not kept.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_shazam_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent targeting ShazamView.
        return new Intent(context, ShazamView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // Null rather than an empty string; code that shows the label must check for it before
        // use.
        return null;
    }

    @Override
    public String getActivatedDescription() {
        // Also null, like the button name above.
        return null;
    }
}
