/*
 * Describes the VLC provider to the provider UI: its type constant, icon, the screen that opens
 * for it, and labels for the activated and inactivated states. Only the icon is read from
 * resources; the name and all state texts are literal strings and do not follow the device
 * language. Each getter is stateless, so the UI may call them in any order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.VLCProvider;
import io.selrera.settings.java.providers.VLCProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.VLCView;

public class VLCProviderWrapper extends ProviderWrapperAdapter<VLCProvider.VLCServerList, VLCProvider.RemoteProvider, VLCProviderSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the service-side VLCProvider imported above has the same simple
        // name; the type constant belongs to the actions one.
        return io.selrera.actions.java.providers.VLCProvider.Type.VLC;
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, VLCView.class);
    }

    @Override
    public String getName() {
        return "VLC";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vlc_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return null;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your VLC hosts";
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY HOSTS";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action, you need to find at least one machine running VLC";
    }

    @Override
    public String getInactivatedButtonName() {
        return "FIND HOST";
    }
}
