/*
 * Describes an activity-tracking action to the settings UI through its metadata: kind, required
 * provider, texts, icons, category and priority. Its settings type is TrackActivityAction, and the
 * form edits that type's tracking mode and tracking flag through a mode picker and a boolean
 * toggle.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.StravaAction;
import io.selrera.actions.android.providers.StravaProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TrackActivityAction;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TrackActivityModeFieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class StravaActionWrapper extends ActionWrapperAdapter<TrackActivityAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return StravaAction.Type.STRAVA;
    }

    @Override
    public TrackActivityAction defaultSettings() {
        // A new settings object is built on each call, so no default instance is shared.
        return new TrackActivityAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // Builds a new mutable one-element set holding the provider type's string form.
        return new HashSet<>(Arrays.asList(StravaProvider.Type.STRAVA.toString()));
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_strava_name);
    }

    @Override
    public String getDescription() {
        return "Activity tracker";
    }

    @Override
    public String getCustomDescription(TrackActivityAction settings) {
        // The given settings are ignored, so every configured instance shows the same text as
        // getDescription.
        return "Activity tracker";
    }

    @Override
    public CharSequence getReadMoreText() {
        // Unlike getText, getString drops any styling spans in the resource and returns plain
        // text.
        return Android.getInstance().getApplication().getString(R.string.action_strava_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_strava_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_strava_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_strava_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#F05E22");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(TrackActivityAction settings) {
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        // The mode picker's label reuses the action_jawbone_type_field string resource. A new
        // ArrayList is returned with the mode picker first and the flag toggle second, and a
        // caller may append to it.
        fieldWrappers.add(new TrackActivityModeFieldWrapper(settings.getTrackActivityMode(), Android.getInstance().getApplication().getString(R.string.action_jawbone_type_field), null));
        fieldWrappers.add(new BooleanFieldWrapper(settings.getTrackingFlag(), Android.getInstance().getApplication().getString(R.string.action_strava_label), null));
        return fieldWrappers;
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        return Collections.singletonList(ActionWrapper.ActionCategory.LIFESTYLE);
    }

    @Override
    public long getReleaseDate() {
        // Epoch milliseconds for midnight, computed in the JVM's default time zone.
        return new DateTime(2017, 1, 24, 0, 0, 0).getMillis();
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public int getActionPriority() {
        // This is lower than the 1200 returned by SpotifyWebConnectActionWrapper.
        return 500;
    }
}
