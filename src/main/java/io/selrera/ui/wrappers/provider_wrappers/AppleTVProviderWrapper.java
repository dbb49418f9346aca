/*
 * Supplies the fixed name, texts, icon, screen intent and type constant that describe one provider
 * to the UI, by overriding the getters of ProviderWrapperAdapter. Each getter returns a literal, a
 * constant or a fresh lookup, and nothing is stored between calls, so the order in which they are
 * called does not matter.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.VolumeProvider;
import io.selrera.settings.java.providers.AppleTVSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.AppleTVView;

public class AppleTVProviderWrapper extends ProviderWrapperAdapter<VolumeProvider.SpeakerList, VolumeProvider.SpeakerRemoteProvider, AppleTVSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the actions layer, while the three type arguments above
        // come from the cache and settings layers.
        return AppleTVProvider.Type.APPLE_TV;
    }

    @Override
    public String getName() {
        return "AppleTV";
    }

    @Override
    public String getDescription() {
        return "AppleTV";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action you need to connect at least one Apple TV";
    }

    @Override
    public String getInactivatedButtonName() {
        return "FIND DEVICE";
    }

    @Override
    public Drawable getIcon() {
        // Resolved against the application context on every call, so no Activity is needed; an
        // unknown drawable id makes the lookup throw Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_appletv_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Returns null, so this provider has no read-more text.
        return null;
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Builds an explicit Intent that names the view class; nothing is launched here, the
        // caller decides when to start it.
        return new Intent(context, AppleTVView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to modify Apple TV's";
    }
}
