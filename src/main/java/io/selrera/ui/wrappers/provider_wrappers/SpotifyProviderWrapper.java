/*
 * Presents the Spotify provider. The name, inactivated text, button label, icon and read-more text
 * come from resources, the description is empty, and the activated-state strings are literals. Its
 * type arguments are the generic ContentProviders types (OAuth credentials and content service)
 * plus a settings class in the android alarm settings package, not a Spotify-specific cache class.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.ContentProviders;
import io.selrera.settings.android.alarm.SpotifyProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.SpotifyView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotifyProviderWrapper extends ProviderWrapperAdapter<ContentProviders.OAuthCredentials, ContentProviders.ContentService, SpotifyProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the Android-side actions package SpotifyProvider.
        return SpotifyProvider.Type.SPOTIFY;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.action_spotify_name);
    }

    @Override
    public String getDescription() {
        // No description text is supplied for this provider.
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        // ContextCompat.getDrawable resolves the drawable for the running API level using the
        // application context.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps styled spans from the resource, matching the CharSequence return type.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_spotify_read_more);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent targeting SpotifyView; the caller must start it.
        return new Intent(context, SpotifyView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Spotify account, press here";
    }

}
