/*
 * Describes the navigation provider to the provider UI: its type constant, a name, icon and
 * inactivated texts taken from the application's resources, and an intent for its screen.
 * Activated-state text and button are null, so only the inactivated state carries wording. The
 * getters hold no state and fetch resources on every call, so call order does not matter.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.WazeProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.ActiveProviders;
import io.selrera.settings.android.alarm.WazeProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.WazeView;

public class WazeProviderWrapper extends ProviderWrapperAdapter<ActiveProviders.ActiveState, ActiveProviders.SleepInstallService, WazeProviderSettings> {
    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the action provider, which is what ties this UI entry to
        // that action.
        return WazeProvider.Type.WAZE;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.action_waze_name);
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
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_waze_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_waze_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_waze_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_waze_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, WazeView.class);
    }
}
