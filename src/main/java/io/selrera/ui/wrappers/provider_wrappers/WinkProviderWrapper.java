/*
 * Describes the Wink provider to the provider UI: type constant, icon, screen intent, and texts
 * for the activated and inactivated states. Only the icon is read from resources; name,
 * description and state texts are literal strings. The class also holds a static SLF4J logger,
 * while the getters keep no state, so they may be called in any order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.CacheProviders;
import io.selrera.settings.java.providers.WinkProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.WinkView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkProviderWrapper extends ProviderWrapperAdapter<CacheProviders.Credentials, CacheProviders.Authorizer, WinkProviderSettings> {
    /**
     * One logger per class, shared by every instance.
     */
    private final static Logger logger = LoggerFactory.getLogger(WinkProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        return WinkProvider.Type.WINK;
    }

    @Override
    public String getName() {
        return "Wink";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wink_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return null;
    }

    @Override
    public String getDescription() {
        return "Wink";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your Wink hubs, press here";
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getInactivatedDescription() {
        return "You need to add a Wink Shortcut to use this function";
    }

    @Override
    public String getInactivatedButtonName() {
        return "ADD SHORTCUT";
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, WinkView.class);
    }
}
