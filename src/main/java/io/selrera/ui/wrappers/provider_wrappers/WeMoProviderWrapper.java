/*
 * Describes the WeMo provider to the provider UI: type constant, icon, screen intent, and texts
 * for both states. Name, description, read-more and inactivated texts come from the application's
 * resources, while the activated description and button label are English literals. Nothing is
 * stored between calls, so each getter can be called alone and in any order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.WeMoProvider;
import io.selrera.settings.java.providers.WeMoSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.WeMoView;

public class WeMoProviderWrapper extends ProviderWrapperAdapter<WeMoProvider.WeMoHub, WeMoProvider.RemoteProvider, WeMoSettings> {
    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_read_more_text);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Written in full because the WeMoProvider imported above is the service-cache class used
        // in the type parameters; the type constant lives in the actions package.
        return io.selrera.actions.java.providers.WeMoProvider.Type.WEMO;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_description);
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Wemo devices, press here";
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wemo_icon);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, WeMoView.class);
    }
}
