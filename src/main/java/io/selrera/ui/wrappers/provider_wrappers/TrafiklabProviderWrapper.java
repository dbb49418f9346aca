/*
 * Presents the Trafiklab provider and limits it to one country: availableCountries returns a set
 * holding only "SE". The name, description, inactivated texts, icon and read-more text come from
 * resources, while both activated-state texts are null. getInterfaceIntent leads to TrafiklabView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.providers.TrafiklabProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.DiscoveryProviders;
import io.selrera.settings.java.providers.TrafiklabProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.TrafiklabView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TrafiklabProviderWrapper extends ProviderWrapperAdapter<DiscoveryProviders.DiscoveryInfo, DiscoveryProviders.DiscoveryProvider, TrafiklabProviderSettings> {


    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_trafiklab_read_more_text);
    }

    /**
     * Overrides the supertype's country set with just the two-letter code SE. A new HashSet is
     * built on each call, so a caller can change the returned set without affecting later calls.
     */
    @Override
    public Set<String> availableCountries() {
        return new HashSet<>(Collections.singletonList("SE"));
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        return TrafiklabProvider.Type.TRAFIKLAB;
    }

    @Override
    public String getName() {
        // Calls Context.getString directly, which resolves through the same application resources
        // as the getResources().getString calls elsewhere.
        return Android.getInstance().getApplication().getString(R.string.provider_trafiklab_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.provider_trafiklab_description);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_trafiklab_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_trafiklab_inactivated_button_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, TrafiklabView.class);
    }

    @Override
    public Drawable getIcon() {
        // Uses a provider_ drawable rather than the action_ drawables the other wrappers here
        // load.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.provider_trafiklab_icon);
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
