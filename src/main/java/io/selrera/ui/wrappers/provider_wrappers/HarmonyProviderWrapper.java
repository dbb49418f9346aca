/*
 * Supplies the UI description of one hub-based provider, typed on the cache-layer account and hub
 * auth provider plus its settings. The name, inactive texts and read-more text are read from
 * resources at call time, while the description and activated texts are literals. Apart from a
 * static logger the class holds no state.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.HarmonyProvider;
import io.selrera.settings.java.providers.HarmonySettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.HarmonyView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarmonyProviderWrapper extends ProviderWrapperAdapter<HarmonyProvider.Account, HarmonyProvider.HubAuthProvider, HarmonySettings> {
    /**
     * Static SLF4J logger named after this class and shared by all instances.
     */
    private static final Logger logger = LoggerFactory.getLogger(HarmonyProviderWrapper.class);
    @Override
    public Executor.Provider.ProviderType getType() {
        // The imported HarmonyProvider is the cache-layer class, so the actions-layer class that
        // holds the type constant must be named in full.
        return io.selrera.actions.java.providers.HarmonyProvider.Type.HARMONY;
    }

    @Override
    public String getName() {
        // Resolved from resources on each call, so the name follows the current locale.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_harmony_name);
    }

    @Override
    public String getDescription() {
        // Empty but non-null description.
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_harmony_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_harmony_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        // Loaded through the application context every time; a missing drawable id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_logitech_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps styled spans from the resource, unlike getString.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_harmony_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for the view class; the caller decides when to launch it.
        return new Intent(context, HarmonyView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your Harmony Hub's, press here";
    }
}
