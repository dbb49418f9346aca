/*
 * Presents one hub-based lighting provider to the UI: literal texts, an icon, an Intent for its
 * view and the provider type constant. It holds no state, so the getters can be called in any
 * order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.IKEATradfriProvider;
import io.selrera.settings.java.providers.IKEATradfriSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.IKEATradfriView;

public class IKEATradlosProviderWrapper extends ProviderWrapperAdapter<IKEATradfriProvider.HubList, IKEATradfriProvider.RemoteProvider, IKEATradfriSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // Named in full because the imported simple name is the cache-layer class rather than the
        // actions-layer class holding the constant.
        return io.selrera.actions.java.providers.IKEATradfriProvider.Type.IKEA_TRADFRI;
    }

    @Override
    public String getName() {
        // The literal contains a non-ASCII letter, so the source must be compiled with an encoding
        // such as UTF-8 that keeps it intact.
        return "IKEA TRÅDFRI";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return "You need to add an IKEA hub";
    }

    @Override
    public String getInactivatedButtonName() {
        return "Find hub";
    }

    @Override
    public Drawable getIcon() {
        // Loaded from the application context on each call; a missing id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ikea_tradfri_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Null means there is no read-more text.
        return null;
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent targeting the view class; the caller starts it.
        return new Intent(context, IKEATradfriView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your IKEA hubs, press here";
    }
}
