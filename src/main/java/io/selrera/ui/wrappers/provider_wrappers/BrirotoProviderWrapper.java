/*
 * Maps one provider to its UI presentation: fixed labels, an icon, an Intent for its view and the
 * provider type constant. The generic arguments tie the adapter to the cache-layer share setting
 * and remote types and to the alarm settings class, and no state is kept between getter calls.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.BrirotoProvider;
import io.selrera.settings.android.alarm.BrirotoSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.BrirotoView;

public class BrirotoProviderWrapper extends ProviderWrapperAdapter<BrirotoProvider.ShareSetting, BrirotoProvider.BrirotoRemote, BrirotoSettings> {
    /**
     * Fully qualified because the simple name BrirotoProvider refers to the imported service-layer
     * class.
     */
    @Override
    public Executor.Provider.ProviderType getType() {
        // The simple name is taken by the service-layer import, so the actions-layer class has to
        // be named in full.
        return io.selrera.actions.android.providers.BrirotoProvider.Type.BRIROTO;
    }

    @Override
    public String getName() {
        return "Briroto";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        // Shown while the provider is not yet usable, together with the CONFIGURE button label
        // below.
        return "Glymps needs to be configured before you can use it.";
    }

    @Override
    public String getInactivatedButtonName() {
        return "CONFIGURE";
    }

    @Override
    public Drawable getIcon() {
        // Resolved through the application context on each call; an unknown drawable id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_briroto_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Returns an empty string, not null as several sibling wrappers do, so a plain null check
        // treats this as text being present.
        return "";
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for the view class; the caller launches it.
        return new Intent(context, BrirotoView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your current tickets press here";
    }
}
