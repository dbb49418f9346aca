/*
 * Describes the Android TV provider to the UI: its type, its icon from resources, fixed English
 * texts for the activated and inactivated states, and an explicit intent that opens AndroidTVView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.MediaProvider;
import io.selrera.settings.android.alarm.AndroidTVProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.AndroidTVView;

/**
 * getName and getDescription return the same literal, and there is no read-more text.
 */
public class AndroidTVProviderWrapper extends ProviderWrapperAdapter<MediaProvider.MediaList, MediaProvider.DeviceStore, AndroidTVProviderSettings> {
    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, AndroidTVView.class);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return AndroidTVProvider.Type.ANDROID_TV;
    }

    @Override
    public Drawable getIcon() {
        // ContextCompat.getDrawable gets the drawable from the application context, so the call
        // works on older platform versions too.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(),
                R.drawable.action_androidtv_icon);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to modify Android TV devices";
    }

    @Override
    public String getDescription() {
        return "AndroidTV";
    }

    @Override
    public String getInactivatedButtonName() {
        return "FIND DEVICE";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action you need to connect at least one Android TV";
    }

    @Override
    public String getName() {
        return "AndroidTV";
    }

    @Override
    public CharSequence getReadMoreText() {
        // Returns null instead of text, so callers must handle a missing read-more text.
        return null;
    }
}
