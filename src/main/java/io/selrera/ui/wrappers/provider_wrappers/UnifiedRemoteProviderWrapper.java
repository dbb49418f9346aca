/*
 * Describes the remote-control provider to the provider UI: a fixed type constant, a name, icon
 * and texts read from the application's resources, and an intent that opens its own screen. The
 * getters keep no state and read their value again on each call, so the UI may call them in any
 * order. The three type parameters bind this wrapper to the cache state, remote-provider and
 * settings types it is used with.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.UnifiedRemoteProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.EnabledProviders;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.UnifiedRemoteView;

public class UnifiedRemoteProviderWrapper extends ProviderWrapperAdapter<EnabledProviders.EnabledState, EnabledProviders.HeartRateInstallService, UnifiedRemoteProviderSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // Links this wrapper to the action provider through that provider's type constant.
        return UnifiedRemoteProvider.Type.UNIFIED_REMOTE;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.action_unified_remote_action_name);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getActivatedDescription() {
        return null;
    }

    @Override
    public String getActivatedButtonName() {
        return null;
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ur_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ur_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_unified_remote_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_ur_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, UnifiedRemoteView.class);
    }
}
