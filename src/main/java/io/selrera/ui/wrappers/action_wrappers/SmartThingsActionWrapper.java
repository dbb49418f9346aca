/*
 * Presents the SmartThings action, which has nothing to configure. It uses EmptyAction as its
 * settings type, returns an empty field list, and gives its name and descriptions as literal
 * English strings rather than string resources. Icons and the header background still come from
 * drawable resources through the application held by the Android singleton. The read-more text
 * carries the whole setup walk-through for the companion app, and the action is listed only under
 * home automation.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.SmartThingsAction;
import io.selrera.actions.java.providers.SmartThingsProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EmptyAction;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SmartThingsActionWrapper extends ActionWrapperAdapter<EmptyAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return SmartThingsAction.Type.SMARTTHINGS;
    }

    @Override
    public Set<String> requiredProviders() {
        // The set holds only the SmartThings provider type string and is rebuilt on every call.
        return new HashSet<>(Arrays.asList(new String[]{SmartThingsProvider.Type.SMARTTHINGS.toString()}));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_smartthings_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_smartthings_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_smartthings_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#E2E3E4");
    }

    @Override
    public EmptyAction defaultSettings() {
        return new EmptyAction();
    }

    @Override
    public String getName() {
        // The name and both descriptions are hardcoded, so they do not change with the locale the
        // way the resource-based texts of the other wrappers do.
        return "SmartThings";
    }

    @Override
    public String getDescription() {
        return "Trigger SmartThings";
    }

    @Override
    public String getCustomDescription(EmptyAction settings) {
        // The settings argument is ignored, so every instance shows the same line.
        return "Trigger SmartThings";
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(EmptyAction settings) {
        // A new, empty, mutable list on each call means no field wrappers are offered for this
        // action.
        return new ArrayList<>();
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public boolean isImproved() {
        // This is explicitly false, while the Slack wrapper returns true.
        return false;
    }

    @Override
    public long getReleaseDate() {
        // Joda-Time takes midnight in the device's default time zone and converts it to epoch
        // milliseconds.
        return new DateTime(2017, 5, 3, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 2000;
    }

    @Override
    public CharSequence getReadMoreText() {
        // Paragraphs are split by blank lines (\n\n). The braces such as {Routine name} are
        // literal text shown to the user and are not filled in. The string is returned directly,
        // not through getText on a resource, so it carries no styling.
        return "Smart things is a bit tricky to set up. The first thing you should do is to download and log in to the SmartThings app.\n\nWhile in the SmartThings app, in the lower menu - press 'Automation' and choose 'SmartApps'. Press 'Add a SmartApp', scroll to the bottom of that list and pick 'My Apps'. Obviously choose Pushly and follow the steps to authenticate.\n\nAfter this step, all your Pushly buttons should appear under 'My Home' in the bottom navigation menu - followed by click, double click and hold. This is your triggers, handle this power with care.\n\nTo add an SmartThings action - again go to 'Automation' - but this time pick 'Routines'. Add a new Routine, name it and then go to 'Automatically perform {Routine name}'. Press that thing and choose 'Button is pushed or held'. They will ask you 'Which button'. What do they think? Pushly of course.. Choose your trigger (for example {Pushly name} - hold, to perform the Routine on a hold event). Press 'Done' and then go back with the left arrow.\n\nEnter the rest of the information to let the SmartThings app know what you want to happen when that trigger happens.\n\nLast but not the least - go to the Pushly button in the Pushly app that you just assigned a Smart Things action to. Add the SmartThings action to the correct trigger (Click, Double Click or Hold). Easy peasy.";
    }

}
