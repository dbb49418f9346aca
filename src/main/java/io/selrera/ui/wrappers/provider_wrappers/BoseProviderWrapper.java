/*
 * Describes one provider to the UI by overriding the adapter's getters with literals, a drawable
 * lookup and an explicit Intent for its settings view. It keeps no state, so the getters can be
 * called in any order and any number of times.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.SpeakerProviders;
import io.selrera.settings.java.providers.BoseProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.BoseView;

/**
 * Wrapper for the Bose provider, typed on the speaker group, speaker provider and BoseProviderSettings.
 */
public class BoseProviderWrapper extends ProviderWrapperAdapter<SpeakerProviders.SpeakerGroup, SpeakerProviders.SpeakerProvider, BoseProviderSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return BoseProvider.Type.BOSE;
    }

    @Override
    public String getName() {
        return "Bose";
    }

    @Override
    public String getDescription() {
        // Returns an empty, non-null description; unlike the read-more getter, callers get a blank
        // string here rather than null.
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action, you need to find at least one Bose speaker";
    }

    @Override
    public String getInactivatedButtonName() {
        return "FIND SPEAKER";
    }

    @Override
    public Drawable getIcon() {
        // Looks the icon up again through the application context on each call; a missing id
        // throws Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_bose_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Null means this provider offers no read-more text.
        return null;
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent aimed at the view class; the caller is responsible for starting it.
        return new Intent(context, BoseView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        // Hard-coded literal, so this text does not follow the device locale.
        return "To modify your speakers, press here";
    }
}
