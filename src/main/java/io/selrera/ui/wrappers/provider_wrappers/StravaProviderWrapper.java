/*
 * Presents the Strava provider. The name is the literal "Strava" and the description is empty,
 * while the inactivated texts, icon and read-more text come from resources through
 * Android.getInstance(). The type arguments are the generic RecordProviders session and
 * profile-sync types plus the Strava settings class. getInterfaceIntent points at StravaView.
 */
package io.selrera.ui.wrappers.provider_wrappers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Executor;
import io.selrera.service.android.cache.providers.RecordProviders;
import io.selrera.settings.android.alarm.StravaProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.provider_wrappers.views.StravaView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StravaProviderWrapper extends ProviderWrapperAdapter<RecordProviders.RecordedSession, RecordProviders.ProfileSyncService, StravaProviderSettings> {
    private static final Logger logger = LoggerFactory.getLogger(StravaProviderWrapper.class);

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styled spans in the read-more resource.
        return Android.getInstance().getApplication().getResources().getText(R.string.provider_strava_read_more_text);
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // From the Android-side actions package, imported directly because no other StravaProvider
        // is imported here.
        return StravaProvider.Type.STRAVA;
    }

    @Override
    public String getName() {
        // A literal, so the name stays the same in every locale while the inactivated texts follow
        // the resources.
        return "Strava";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getInactivatedDescription() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_strava_inactivated_text);
    }

    @Override
    public String getInactivatedButtonName() {
        return Android.getInstance().getApplication().getResources().getString(R.string.provider_strava_inactivated_button_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_strava_icon);
    }

    @Override
    public Intent getInterfaceIntent(Context context) {
        // Explicit Intent; nothing is launched until the caller starts it.
        return new Intent(context, StravaView.class);
    }

    @Override
    public String getActivatedButtonName() {
        return "MANAGE";
    }

    @Override
    public String getActivatedDescription() {
        return "Press here to manage your Strava account and activities";
    }
}
