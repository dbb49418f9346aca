/*
 * Presents one provider to the UI through the adapter's getters: display texts, an icon, an Intent
 * that opens its view and the provider type. All values are literals or lookups made at call time,
 * so the class holds no state.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.ChromeCastProvider;
import io.selrera.settings.java.providers.ChromeCastSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.ChromeCastView;

public class ChromeCastProviderWrapper extends ProviderWrapperAdapter<ChromeCastProvider.CastDeviceList, ChromeCastProvider.RemoteProvider, ChromeCastSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // Written in full because the imported simple name refers to the cache-layer class used in
        // the type arguments, not the actions-layer one that owns the type constant.
        return io.selrera.actions.java.providers.ChromeCastProvider.Type.CHROME_CAST;
    }

    @Override
    public String getName() {
        return "Chromecast";
    }

    @Override
    public String getDescription() {
        return "Chromecast";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action, you need to add at least one Chromecast";
    }

    @Override
    public String getInactivatedButtonName() {
        return "ADD CHROMECAST";
    }

    @Override
    public Drawable getIcon() {
        // Fetched through the application context each time; a missing drawable id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_chromecast_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Null signals that there is no read-more text.
        return null;
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent naming the view class; starting it is left to the caller.
        return new Intent(context, ChromeCastView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your chromecasts, press here";
    }
}
