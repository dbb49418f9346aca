/*
 * Presents the Telldus provider with mostly literal English strings. The name and description are
 * both "Telldus", and the inactivated texts ask the user to add a device. Only the icon comes from
 * resources, and getReadMoreText returns null.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.TelldusProvider;
import io.selrera.settings.java.providers.TelldusProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.TelldusView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments tie the wrapper to the Telldus account, remote-provider and settings types.
 */
public class TelldusProviderWrapper extends ProviderWrapperAdapter<TelldusProvider.TelldusAccount, TelldusProvider.RemoteProvider, TelldusProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(TelldusProviderWrapper.class);

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for TelldusView; the caller starts it.
        return new Intent(context, TelldusView.class);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the cache-layer TelldusProvider holds the simple name in this
        // file.
        return io.selrera.actions.java.providers.TelldusProvider.Type.TELLDUS;
    }

    @Override
    public String getName() {
        return "Telldus";
    }

    @Override
    public String getDescription() {
        return "Telldus";
    }

    @Override
    public String getInactivatedDescription() {
        return "You need to add a Telldus device";
    }

    @Override
    public String getInactivatedButtonName() {
        return "ADD DEVICE";
    }

    @Override
    public Drawable getIcon() {
        // Loaded through ContextCompat with the application context.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_telldus_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return null;
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Telldus devices, press here";
    }

}
