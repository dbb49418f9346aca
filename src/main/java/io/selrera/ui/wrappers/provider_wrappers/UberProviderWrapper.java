/*
 * Presents the Uber provider. The name, inactivated button text, icon and read-more text come from
 * resources. The description is empty, and the inactivated description and activated-state texts
 * are literal English. getInterfaceIntent gives an explicit Intent for UberView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.UberProvider;
import io.selrera.settings.android.alarm.UberProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.UberView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UberProviderWrapper extends ProviderWrapperAdapter<UberProvider.UberAccount, UberProvider.RemoteProvider, UberProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(UberProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported UberProvider is the cache-layer class used in the
        // type arguments.
        return io.selrera.actions.android.providers.UberProvider.Type.UBER;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.action_uber_name);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        // A literal, unlike the button label beside it, which is read from a resource.
        return "To use this action, log in with your Uber account";
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources()
                .getString(R.string.provider_uber_unauthorized_button_description);
    }

    @Override
    public Drawable getIcon() {
        // Drawable resolved through ContextCompat with the application context.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_uber_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps styled spans from the resource.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_uber_read_more);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Nothing is launched here; the caller starts the returned Intent.
        return new Intent(context, UberView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Uber account, press here";
    }

}
