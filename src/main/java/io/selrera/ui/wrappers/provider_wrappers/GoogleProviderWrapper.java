/*
 * Describes one OAuth-based provider to the UI: name, description, inactive texts, icon and
 * read-more text all come from resources, while the activated texts are literals. Each getter
 * resolves its value at call time through the application context, and the only shared member is
 * the static logger.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.OAuthProviders;
import io.selrera.settings.java.providers.GoogleProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.GoogleView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for the Google provider, typed on the OAuth info, the OAuth provider and GoogleProviderSettings.
 */
public class GoogleProviderWrapper extends ProviderWrapperAdapter<OAuthProviders.OAuthInfo, OAuthProviders.OAuthProvider, GoogleProviderSettings> {
    /**
     * Class-scoped SLF4J logger, static so that every instance shares it.
     */
    private static final Logger logger = LoggerFactory.getLogger(GoogleProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // Type constant from the actions layer; the generic arguments come from the cache and
        // settings layers instead.
        return GoogleProvider.Type.GOOGLE;
    }

    @Override
    public String getName() {
        // Context.getString on the Application reads from its resources, so the name follows the
        // current locale.
        return Android.getInstance().getApplication().getString(R.string.provider_google_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.provider_google_description);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_google_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_google_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        // Recreated from the application context on each call; an unknown drawable id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_google_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styling spans from the resource, which is why the return type is
        // CharSequence.
        return Android.getInstance().getApplication().getText(R.string.provider_google_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent aimed at the view class; nothing is started here.
        return new Intent(context, GoogleView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // Literal label, so it is not localized like the resource-backed texts above.
        return "Change Account";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to change Google account.";
    }
}
