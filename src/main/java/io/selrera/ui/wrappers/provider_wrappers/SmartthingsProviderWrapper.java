/*
 * Describes the SmartThings provider to the UI with fixed literals rather than resource lookups.
 * The same "SmartThings" text serves as name, description, inactivated text, inactivated button
 * label and read-more text. getIcon, getActivatedButtonName and getActivatedDescription return
 * null, so this wrapper supplies no icon and no activated-state text.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import io.selrera.actions.java.providers.SmartThingsProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.SmartthingsProvider;
import io.selrera.settings.java.providers.SmartThingsProviderSettings;
import io.selrera.ui.wrappers.provider_wrappers.views.SmartthingsView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartthingsProviderWrapper extends ProviderWrapperAdapter<SmartthingsProvider.SmartthingsProviderConfig, SmartthingsProvider.SmartthingsRemoteProvider, SmartThingsProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(SmartthingsProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // The type constant comes from the actions-layer SmartThingsProvider. Its capitalization
        // differs from the cache-layer SmartthingsProvider imported for the type arguments.
        return SmartThingsProvider.Type.SMARTTHINGS;
    }

    @Override
    public String getName() {
        return "SmartThings";
    }

    @Override
    public String getDescription() {
        return "SmartThings";
    }

    @Override
    public String getInactivatedDescription() {
        return "SmartThings";
    }

    @Override
    public String getInactivatedButtonName() {
        return "SmartThings";
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public CharSequence getReadMoreText() {
        return "SmartThings";
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for SmartthingsView; the caller starts it.
        return new Intent(context, SmartthingsView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return null;
    }

    @Override
    public String getActivatedDescription() {
        return null;
    }

}
