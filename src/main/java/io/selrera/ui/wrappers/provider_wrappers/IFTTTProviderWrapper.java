/*
 * Describes one tag-based provider to the UI through the adapter's getters. The name, inactive
 * texts and read-more text are read from string resources at call time, and the description and
 * activated texts are literals. The class keeps no fields, so every call recomputes its value.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.IFTTTProvider;
import io.selrera.settings.java.providers.IFTTTProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.IFTTTView;

/**
 * Wrapper for the IFTTT provider, typed on the tag set, the remote provider and IFTTTProviderSettings.
 */
public class IFTTTProviderWrapper extends ProviderWrapperAdapter<IFTTTProvider.TagSet, IFTTTProvider.RemoteProvider, IFTTTProviderSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // The imported IFTTTProvider is the cache-layer class used in the type arguments, so the
        // actions-layer class with the type constant is written in full.
        return io.selrera.actions.java.providers.IFTTTProvider.Type.IFTTT;
    }

    @Override
    public String getName() {
        // Read from resources on each call, so the name follows the current locale.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ifttt_name);
    }

    @Override
    public String getDescription() {
        // Blank but non-null description.
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ifttt_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ifttt_inactivated_button_text);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps styling spans from the resource in the returned CharSequence.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_ifttt_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        // Resolved through the application context each time; an unknown id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_ifttt_icon);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for the view class; nothing is launched here.
        return new Intent(context, IFTTTView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to modify your tags";
    }
}
