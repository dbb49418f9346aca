/*
 * Presents the Twitter provider. Every text except the activated-state label and description is
 * read from string resources through the application object from Android.getInstance(). The type
 * arguments are the generic CredentialProviders credentials and provider types with the Twitter
 * settings class. getInterfaceIntent leads to TwitterView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.TwitterProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.CredentialProviders;
import io.selrera.settings.java.providers.TwitterProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.TwitterView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwitterProviderWrapper extends ProviderWrapperAdapter<CredentialProviders.Credentials, CredentialProviders.CredentialProvider, TwitterProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(TwitterProviderWrapper.class);

    @Override
    public CharSequence getReadMoreText() {
        // getString returns a plain String, so any styling in the read-more resource is dropped.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_twitter_read_more_text);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // From the actions-layer TwitterProvider import; no other class of that name is imported
        // here.
        return TwitterProvider.Type.TWITTER;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_twitter_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_twitter_description);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_twitter_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_twitter_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        // ContextCompat loads the drawable against the application context.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_twitter_icon);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent; the caller must start it.
        return new Intent(context, TwitterView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // A literal label, not read from resources like the inactivated button text.
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "To manage your Twitter account, press here";
    }

}
