/*
 * Describes an action that sends the user to a separately installed game, with a fixed English
 * name and texts, resource drawables and a parsed header color. Its only field wrapper links to
 * the game's Play Store listing by package name. defaultSettings creates a fresh
 * FlicFlyerInstalledRequirement, which getFieldWrappers receives but never reads. The remaining
 * overrides give one category, a release timestamp, a priority value and a false improved flag.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FlicFlyerLinkAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlicFlyerInstalledRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PlayStoreLinkFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FlicFlyerLinkActionWrapper extends ActionWrapperAdapter<FlicFlyerInstalledRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlicFlyerLinkAction.Type.FLIC_FLYER_LINK;
    }

    @Override
    public FlicFlyerInstalledRequirement defaultSettings() {
        return new FlicFlyerInstalledRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh, empty, mutable set; no providers are required.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return "Flic Flyer";
    }

    @Override
    public String getDescription() {
        return "Play Flic Flyer";
    }

    @Override
    public String getCustomDescription(FlicFlyerInstalledRequirement settings) {
        // Delegates to getDescription, so both texts change together.
        return getDescription();
    }

    @Override
    public CharSequence getReadMoreText() {
        return "A small game where you should avoid military airplanes.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flic_flyer_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        // Returns the same drawable resource as getIcon; there is no separate small variant.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flic_flyer_icon);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flic_flyer_image);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.FUN);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the JVM's default time zone, returned as epoch milliseconds.
        return new DateTime(2016, 12, 21, 0, 0, 0).getMillis();
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed from #RRGGBB into an opaque ARGB int; a malformed string would throw
        // IllegalArgumentException.
        return Color.parseColor("#5088a0");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FlicFlyerInstalledRequirement flicFlyerInstalledRequirement) {
        // The settings argument is unused. Null field and label, the install hint, and the package
        // name the link opens; the list is fixed-size.
        return Arrays.asList(new PlayStoreLinkFieldWrapper(null,
                null,
                "You need to install this application from Play Store",
                "io.selrera.apps.flicflyer"));
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public int getActionPriority() {
        return 250;
    }
}
