/*
 * Describes an action that sends the user to a separately installed counter app. It returns a
 * fixed English name and texts, resource drawables and a parsed header color. Its single field
 * wrapper links to that app's Play Store listing by package name. defaultSettings creates a fresh
 * FlicCounterInstalledRequirement, but getFieldWrappers ignores the settings it receives. Unlike
 * the other link wrappers, it lists two categories; it also gives a release timestamp, a priority
 * value and a false improved flag.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.FlicCounterLinkAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlicCounterInstalledRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PlayStoreLinkFieldWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class FlicCounterLinkActionWrapper extends ActionWrapperAdapter<FlicCounterInstalledRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return FlicCounterLinkAction.Type.FLIC_COUNTER_LINK;
    }

    @Override
    public FlicCounterInstalledRequirement defaultSettings() {
        return new FlicCounterInstalledRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // A fresh, empty, mutable set on each call; the action requires no providers.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return "Flic Counter";
    }

    @Override
    public String getDescription() {
        return "Use Flic Counter";
    }

    @Override
    public String getCustomDescription(FlicCounterInstalledRequirement settings) {
        // Delegates to getDescription, so the two texts always match.
        return getDescription();
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Use your Flics to track score, count trees or whatever you youths are up to. Supports up to 6 individual Flics.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_count_presses_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_count_presses_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_count_presses_image);
    }

    @Override
    public List<ActionCategory> getCategories() {
        // Listed under two categories, in this order, in a fixed-size list.
        return Arrays.asList(ActionCategory.FUN, ActionCategory.TOOLS);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the JVM's default time zone, converted to epoch milliseconds.
        return new DateTime(2016, 12, 21, 0, 0, 0).getMillis();
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed from #RRGGBB into an opaque ARGB int; a malformed string would throw
        // IllegalArgumentException.
        return Color.parseColor("#42ACAA");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FlicCounterInstalledRequirement settings) {
        // The settings argument is unused. The wrapper gets null for both field and label, plus
        // the install hint and the package name it opens. The list is fixed-size.
        return Arrays.asList(new PlayStoreLinkFieldWrapper(null,
                null,
                "You need to install this application from Play Store",
                "io.selrera.apps.fliccounter"));
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public int getActionPriority() {
        return 150;
    }
}
