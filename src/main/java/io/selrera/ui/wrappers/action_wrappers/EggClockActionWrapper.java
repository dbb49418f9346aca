/*
 * Supplies the UI with everything it shows for the egg-clock action: fixed name, description,
 * icons, header colour, category and priority, plus a summary built from the current settings and
 * the list of editable fields. getCustomDescription maps the chosen EGG_CLOCK_TIME preset to a
 * string resource, and for CUSTOM it spells out the count field's minutes, seconds and
 * milliseconds. getFieldWrappers pairs a preset selector with a delay field. It binds to the
 * preset so that the delay field is shown only while CUSTOM is selected. All text and drawables
 * are resolved through the application returned by Android.getInstance().
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.EggClockAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EggClockSettings;
import io.selrera.settings.java.fields.EggClockTimeField;
import io.selrera.settings.java.fields.EggClockTimeField.EGG_CLOCK_TIME;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.DelayFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EggClockTimeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EggClockActionWrapper extends ActionWrapperAdapter<EggClockSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return EggClockAction.Type.EGG_CLOCK;
    }

    @Override
    public EggClockSettings defaultSettings() {
        return new EggClockSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty HashSet on every call, so a caller that changes it does not affect later
        // calls.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_egg_clock_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_egg_clock_description);
    }

    @Override
    public String getCustomDescription(EggClockSettings settings) {
        // The two .value steps unwrap the select field's value and then its scalar wrapper to
        // reach the enum constant compared below.
        EGG_CLOCK_TIME time = settings.getEggClockTime().getValue().value.value;
        if (time == EGG_CLOCK_TIME.SOFT_BOILED_EGG)
            return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_soft_boiled_egg);
        if (time == EGG_CLOCK_TIME.MEDIUM_BOILED_EGG)
            return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_medium_boiled_egg);
        if (time == EGG_CLOCK_TIME.HARD_BOILED_EGG)
            return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_hard_boiled_egg);
        if (time == EGG_CLOCK_TIME.POTATOES)
            return Android.getInstance().getApplication().getString(R.string.setting_egg_clock_potato);

        // Builds the custom summary from the count field, with each unit followed by its short
        // suffix resource and a space. For example, 2 minutes, 30 seconds and 0 milliseconds give
        // the custom label, then "2", the minute suffix, "30", the second suffix, "0", the
        // millisecond suffix, and a trailing space.
        if (time == EGG_CLOCK_TIME.CUSTOM) {
            String s = Android.getInstance().getApplication().getString(R.string.setting_egg_clock_custom) + " ";
            s += settings.getCountField().getValue().minutes + Android.getInstance().getApplication().getString(R.string.global_time_short_for_minute) + " ";
            s += settings.getCountField().getValue().seconds + Android.getInstance().getApplication().getString(R.string.global_time_short_for_second) + " ";
            s += settings.getCountField().getValue().milliSeconds + Android.getInstance().getApplication().getString(R.string.global_time_short_for_milli_second) + " ";
            return s;
        }

        // Reached only when the preset matches none of the five constants tested above, for
        // instance when it is null. This text is a literal, not a string resource.
        return "Invalid settings";
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_egg_clock_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timer_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timer_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_timer_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parses the hex string into a packed ARGB int on each call.
        return Color.parseColor("#509F27");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final EggClockSettings settings) {
        EggClockTimeFieldWrapper timeWrapper = new EggClockTimeFieldWrapper(settings.getEggClockTime(), Android.getInstance().getApplication().getResources().getString(R.string.settings_egg_clock_label), null);
        // Declared final because the anonymous listener below captures it to toggle its
        // visibility.
        final DelayFieldWrapper delayWrapper = new DelayFieldWrapper(settings.getCountField(), "", null);

        // Sets the starting visibility before binding, so a stored CUSTOM preset shows the delay
        // field on first display. A null select value counts as not custom and hides the field.
        if (settings.getEggClockTime().getValue().value != null && settings.getEggClockTime().getValue().value.value == EggClockTimeField.EGG_CLOCK_TIME.CUSTOM) {
            delayWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
        } else {
            delayWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
        }
        // Re-runs the same CUSTOM test on every change to the preset, so the delay field appears
        // or disappears as the user switches between CUSTOM and the fixed presets.
        settings.getEggClockTime().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<EggClockTimeField.EGG_CLOCK_TIME>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<EggClockTimeField.EGG_CLOCK_TIME>>> data) {
                if (data.getData().value != null && data.getData().value.value == EggClockTimeField.EGG_CLOCK_TIME.CUSTOM) {
                    delayWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                } else {
                    delayWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                }
            }

            @Override
            public String getKey() {
                return "WakeUpSettings.setupFields";
            }
        });
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove wrappers. The
        // delay field stays in the list even when it is hidden.
        return Arrays.asList(
                timeWrapper,
                delayWrapper
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        // An immutable single-element list that places the action only under TOOLS.
        return Collections.singletonList(ActionWrapper.ActionCategory.TOOLS);
    }

    @Override
    public int getActionPriority() {
        return 3000;
    }
}
