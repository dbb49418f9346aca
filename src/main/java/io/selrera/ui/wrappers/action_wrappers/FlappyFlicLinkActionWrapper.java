/*
 * Describes an action that sends the user to a separately installed game. It returns a fixed
 * English name and texts, resource drawables and a parsed header color. Its single field wrapper
 * links to the game's Play Store listing by package name. defaultSettings creates a fresh
 * FlappyFlicInstalledRequirement, but getFieldWrappers ignores the settings it receives. The
 * remaining overrides give the category, a release timestamp, a priority value and a false
 * improved flag.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FlappyFlicLinkAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlappyFlicInstalledRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PlayStoreLinkFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FlappyFlicLinkActionWrapper extends ActionWrapperAdapter<FlappyFlicInstalledRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlappyFlicLinkAction.Type.FLAPPY_FLIC_LINK;
    }

    @Override
    public FlappyFlicInstalledRequirement defaultSettings() {
        return new FlappyFlicInstalledRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh, empty, mutable set on each call; the action requires no providers.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return "Flappy Flic";
    }

    @Override
    public String getDescription() {
        return "Play Flappy Flic";
    }

    @Override
    public String getCustomDescription(FlappyFlicInstalledRequirement settings) {
        // Delegates to getDescription, so the two texts cannot drift apart.
        return getDescription();
    }

    @Override
    public CharSequence getReadMoreText() {
        return "The first game we ever created is now available as an external application. The new version includes multiplayer mode.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flappy_flic_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flappy_flic_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_flappy_flic_image);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.FUN);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the JVM's default time zone, converted to epoch milliseconds.
        return new DateTime(2016, 12, 21, 0, 0, 0).getMillis();
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor reads the #RRGGBB form and returns an opaque ARGB int; a malformed string
        // would throw IllegalArgumentException.
        return Color.parseColor("#5088a0");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FlappyFlicInstalledRequirement settings) {
        // The settings argument is unused. The wrapper gets null for both field and label, plus
        // the install hint and the package name it links to. The list is fixed-size.
        return Arrays.asList(new PlayStoreLinkFieldWrapper(null,
                null,
                "You need to install this application from Play Store",
                "io.selrera.apps.flappyflic"));
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public int getActionPriority() {
        return 300;
    }
}
