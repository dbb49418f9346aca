/*
 * Presents the Timely provider using literal strings for the name, description and all state
 * texts; only the icon is loaded from resources. The type arguments are the generic UserProviders
 * auth-info and auth-provider types with the Timely settings class. getInterfaceIntent leads to
 * TimelyView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.TimelyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.UserProviders;
import io.selrera.settings.java.providers.TimelyProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.TimelyView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelyProviderWrapper extends ProviderWrapperAdapter<UserProviders.UserAuthInfo, UserProviders.UserAuthProvider, TimelyProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(TimelyProviderWrapper.class);


    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, TimelyView.class);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // From the actions-layer TimelyProvider, imported directly because no cache-layer class of
        // that name is used here.
        return TimelyProvider.Type.TIMELY;
    }

    @Override
    public String getName() {
        return "Timely";
    }

    @Override
    public String getDescription() {
        return "Timely";
    }

    @Override
    public String getInactivatedDescription() {
        return "To use this action you need to log in with your Timely account";
    }

    @Override
    public String getInactivatedButtonName() {
        // Label paired with the log-in message from getInactivatedDescription.
        return "LOG IN";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timely_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Empty rather than null, so callers get a non-null CharSequence with no text.
        return "";
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Timely account and projects, press here";
    }

}
