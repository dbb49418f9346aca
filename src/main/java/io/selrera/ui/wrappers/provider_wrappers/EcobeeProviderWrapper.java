/*
 * Supplies the display texts, icon, view Intent and type constant for one account-based provider,
 * typed on the cache-layer auth info and auth provider and the provider's settings. The getters
 * are independent and stateless apart from a static logger.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.AuthProviders;
import io.selrera.settings.java.providers.EcobeeSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.EcobeeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcobeeProviderWrapper extends ProviderWrapperAdapter<AuthProviders.AuthInfo, AuthProviders.AuthProvider, EcobeeSettings> {
    /**
     * Static so that one SLF4J logger, named after this class, is shared by every instance.
     */
    private static final Logger logger = LoggerFactory.getLogger(EcobeeProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // Type constant from the actions layer that identifies this provider.
        return EcobeeProvider.Type.ECOBEE;
    }

    @Override
    public String getName() {
        return "ecobee";
    }

    @Override
    public String getDescription() {
        return "ecobee";
    }

    @Override
    public String getInactivatedDescription() {
        return "To find your ecobee thermostat, log in with your ecobee account";
    }

    @Override
    public String getInactivatedButtonName() {
        return "ADD THERMOSTAT";
    }

    @Override
    public Drawable getIcon() {
        // Loaded from the application context on each call; an unknown id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ecobee_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Null means no read-more text is offered.
        return null;
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for the view class; the caller starts it.
        return new Intent(context, EcobeeView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        // Shown once the provider is active, with the MODIFY label above.
        return "To modify your thermostats, press here";
    }
}
