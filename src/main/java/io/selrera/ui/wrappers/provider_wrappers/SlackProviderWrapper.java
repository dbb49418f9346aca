/*
 * Supplies the user-facing presentation of the Slack provider: display strings, icon, provider
 * type and the Intent for its screen. Most text is read from app resources through the application
 * object returned by Android.getInstance(). The activated-state button label and description are
 * fixed English literals instead.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.SlackProvider;
import io.selrera.settings.java.providers.SlackProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.SlackView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type arguments bind this wrapper to the account, remote-provider and settings types that the
 * cache and settings layers define for Slack.
 */
public class SlackProviderWrapper extends ProviderWrapperAdapter<SlackProvider.SlackAccount, SlackProvider.RemoteProvider, SlackProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(SlackProviderWrapper.class);

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_slack_read_more_text);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the imported SlackProvider is the cache-layer class with the
        // same simple name; this one supplies the provider type constant.
        return io.selrera.actions.java.providers.SlackProvider.Type.SLACK;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_slack_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_slack_description);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_slack_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_slack_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_slack_icon);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Builds an explicit Intent naming SlackView. Nothing is started here, so the caller must
        // launch it with a suitable context.
        return new Intent(context, SlackView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // A literal, so it does not go through the resource lookup used by the other labels.
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Slack account, press here";
    }
}
