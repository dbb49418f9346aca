/*
 * Supplies the UI with what it needs to show the Shazam action: its kind, required provider,
 * localized name and texts, icons, header colour, default ShazamSettings, categories and a
 * priority value. All resources come from the application held by the Android singleton.
 * getFieldWrappers is not overridden, so whatever ActionWrapperAdapter returns for it applies
 * here.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.ShazamAction;
import io.selrera.actions.android.providers.ShazamProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ShazamSettings;
import io.selrera.ui.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShazamActionWrapper extends ActionWrapperAdapter<ShazamSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return ShazamAction.Type.SHAZAM;
    }

    @Override
    public Set<String> requiredProviders() {
        // The set holds only the Shazam provider type's string form. It is built again on every
        // call, so a caller can change it freely.
        return new HashSet<>(Arrays.asList(new String[]{ShazamProvider.Type.SHAZAM.toString()}));
    }

    @Override
    public ShazamSettings defaultSettings() {
        return new ShazamSettings();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_shazam_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_shazam_description);
    }

    @Override
    public String getCustomDescription(ShazamSettings settings) {
        // The settings are ignored and the generic description string is reused, so every
        // configured instance gets the same summary.
        return Android.getInstance().getApplication().getString(R.string.action_shazam_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_shazam_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_shazam_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_shazam_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_shazam_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#08ABFF");
    }

    @Override
    public List<ActionCategory> getCategories() {
        // The action is listed under two categories, unlike the single-category wrappers beside
        // it. Arrays.asList gives a fixed-size list, so callers cannot add to it.
        return Arrays.asList(ActionCategory.MUSIC, ActionCategory.TOOLS);
    }

    @Override
    public int getActionPriority() {
        return 2400;
    }

}
