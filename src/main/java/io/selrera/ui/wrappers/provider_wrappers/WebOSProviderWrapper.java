/*
 * Describes the WebOS provider to the provider UI: type constant, icon, screen intent, and texts
 * for the activated and inactivated states. Only the icon comes from resources; name, description
 * and state texts are literal strings. Getters are stateless, so the UI may call them in any
 * order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.MediaProviders;
import io.selrera.settings.java.providers.WebOSSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.WebOSView;

public class WebOSProviderWrapper extends ProviderWrapperAdapter<MediaProviders.MediaPlayerGroup, MediaProviders.MediaProvider, WebOSSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return WebOSProvider.Type.WEB_OS;
    }

    @Override
    public String getName() {
        return "WebOS";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_webos_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return null;
    }

    @Override
    public String getDescription() {
        return "WebOS";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your WebOS devices, press here";
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action you need to connect at least one LG TV";
    }

    @Override
    public String getInactivatedButtonName() {
        return "FIND DEVICE";
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, WebOSView.class);
    }
}
