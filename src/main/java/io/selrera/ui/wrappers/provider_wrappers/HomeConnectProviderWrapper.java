/*
 * Presents one appliance provider to the UI: literal display texts, an icon, an Intent for its
 * management view and the provider type constant. The generic arguments bind it to the cache-layer
 * session and remote provider types and the matching settings class. Nothing is stored except a
 * static logger, so the getters are independent.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.HomeConnectProvider;
import io.selrera.settings.java.providers.HomeConnectProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.HomeConnectView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for the Home Connect provider, typed on the session, the remote provider and
 * HomeConnectProviderSettings.
 */
public class HomeConnectProviderWrapper extends ProviderWrapperAdapter<HomeConnectProvider.Session, HomeConnectProvider.RemoteProvider, HomeConnectProviderSettings> {
    /**
     * Static logger, one per class, shared by every instance.
     */
    private static final Logger logger = LoggerFactory.getLogger(HomeConnectProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // Named in full because the imported simple name refers to the cache-layer class, not the
        // actions-layer class that owns the type constant.
        return io.selrera.actions.java.providers.HomeConnectProvider.Type.HOME_CONNECT;
    }

    @Override
    public String getName() {
        return "Home Connect";
    }

    @Override
    public String getDescription() {
        return "Home Connect Provider";
    }

    @Override
    public String getInactivatedDescription() {
        return "You need one Home Connect device in order to use this action.";
    }

    @Override
    public String getInactivatedButtonName() {
        return "ADD DEVICE";
    }

    @Override
    public Drawable getIcon() {
        // Fetched through the application context on each call; an unknown drawable id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_home_connect_icon_small);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Plain literal rather than a resource, so this read-more text is neither localized nor
        // styled.
        return "Control all your Home Connect devices with the press of a Flic.";
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent naming the view class; starting it is left to the caller.
        return new Intent(context, HomeConnectView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // Literal button label, fixed in every locale.
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your Home Connect account";
    }
}
