/*
 * Presents the Spotify Web Connect provider. Every user-facing text except the activated-state
 * strings is loaded from resources on each call. The icon is the same action_spotify_icon drawable
 * that SpotifyProviderWrapper uses.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.SpotifyWebConnectProvider;
import io.selrera.settings.java.providers.SpotifyWebConnectProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.SpotifyWebConnectView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments link the account, remote-provider and settings types of the web-connect
 * provider across the cache and settings layers.
 */
public class SpotifyWebConnectProviderWrapper extends ProviderWrapperAdapter<SpotifyWebConnectProvider.SpotifyAccount, SpotifyWebConnectProvider.RemoteProvider, SpotifyWebConnectProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(SpotifyWebConnectProviderWrapper.class);

    @Override
    public CharSequence getReadMoreText() {
        // Uses getString, so any styling in the read-more resource is dropped even though the
        // method returns CharSequence; SpotifyProviderWrapper uses getText here instead.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_web_connect_read_more_text);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified to avoid clashing with the imported cache-layer
        // SpotifyWebConnectProvider.
        return io.selrera.actions.java.providers.SpotifyWebConnectProvider.Type.SPOTIFY_WEB_CONNECT;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_web_connect_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_web_connect_description);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_web_connect_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_spotify_web_connect_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_icon);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for SpotifyWebConnectView, to be started by the caller.
        return new Intent(context, SpotifyWebConnectView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your account";
    }
}
