/*
 * Presents the Sonos provider in the UI. The name, inactivated texts, icon and read-more text come
 * from app resources via Android.getInstance(). The activated button label and description are
 * literals, and the description is empty. getInterfaceIntent gives the entry point to SonosView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.java.cache.providers.SonosProvider;
import io.selrera.settings.java.providers.SonosProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.SonosView;

public class SonosProviderWrapper extends ProviderWrapperAdapter<SonosProvider.SonosDeviceList, SonosProvider.RemoteProvider, SonosProviderSettings> {

    @Override
    public Executor.Provider.ProviderType getType() {
        // Fully qualified because the simple name SonosProvider is already taken by the
        // cache-layer import.
        return io.selrera.actions.java.providers.SonosProvider.Type.SONOS;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.action_sonos_name);
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_sonos_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_sonos_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        // Loads the icon against the application context rather than a caller's context.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sonos_icon);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styled spans from the string resource; getString would return plain
        // text.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_sonos_read_more_text);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        return new Intent(context, SonosView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MODIFY";
    }

    @Override
    public String getActivatedDescription() {
        return "To modify your Sonos speakers, press here";
    }

    @Override
    public String getDescription() {
        // Returns an empty string rather than a resource, so no description text is supplied.
        return "";
    }

}
