/*
 * Presents one credential-based provider to the UI and limits where it is offered through
 * availableCountries. Inactive and read-more texts come from string resources, while the name,
 * description and activated texts are literals. No state is shared between getters besides the
 * static logger, so they can be called in any order.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.EonProvider;
import io.selrera.settings.java.providers.EonProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.EonView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for the E.ON provider, typed on the credentials, the auth provider and EonProviderSettings.
 */
public class EonProviderWrapper extends ProviderWrapperAdapter<EonProvider.Credentials, EonProvider.AuthProvider, EonProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(EonProviderWrapper.class);

    @Override
    public Executor.Provider.ProviderType getType() {
        // Named in full because the imported EonProvider is the cache-layer class; the type
        // constant lives in the actions-layer class of the same simple name.
        return io.selrera.actions.java.providers.EonProvider.Type.EON;
    }

    @Override
    public String getName() {
        return "E.ON";
    }

    @Override
    public String getDescription() {
        return "E.ON provider";
    }

    @Override
    public String getInactivatedDescription() {
        // Fetched from resources each call, so it follows the current locale.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_eon_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // Uses getString, so any styling markup in the resource is flattened to plain text before
        // being returned as a CharSequence.
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_read_more_text);
    }

    @Override
    public Set<String> availableCountries() {
        // Builds a new mutable set on every call, so a caller that changes it does not affect
        // later results; here the set holds exactly one entry, "SE".
        return new HashSet<>(Collections.singletonList("SE"));
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent for the view class; launching it is up to the caller.
        return new Intent(context, EonView.class);
    }

    @Override
    public String getActivatedButtonName() {
        // Literal rather than a resource, so this label and the description below stay the same
        // whatever the device locale.
        return "MODIFIERA";
    }

    @Override
    public String getActivatedDescription() {
        return "Tryck här för att hantera din inloggning och enheter.";
    }
}
