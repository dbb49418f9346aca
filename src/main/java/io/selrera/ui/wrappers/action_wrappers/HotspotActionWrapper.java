/*
 * Describes a hotspot action with one switch field over PrimarySwitchRequirement and no required
 * providers. getCustomDescription reads the switch mode from the same field the wrapper edits. It
 * maps ON, OFF and TOGGLE to three string resources. Texts and drawables come from the application
 * held by the Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.HotspotAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PrimarySwitchRequirement;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class HotspotActionWrapper extends ActionWrapperAdapter<PrimarySwitchRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return HotspotAction.Type.HOTSPOT;
    }

    @Override
    public PrimarySwitchRequirement defaultSettings() {
        return new PrimarySwitchRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // Each call returns a new, empty, mutable set, meaning no provider is needed.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_hotspot_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_hotspot_description);
    }

    @Override
    public String getCustomDescription(PrimarySwitchRequirement settings) {
        // The mode is the current value of the switch field that getFieldWrappers binds its
        // SwitchFieldWrapper to.
        SwitchField.SWITCH_MODE mode = settings.getSwitchField().getValue().value.value;
        // For example, OFF returns the second custom-description resource. Any other enum value
        // reaches default and throws a RuntimeException with no message. A null mode makes the
        // switch throw NullPointerException before any case is matched.
        switch (mode) {
            case ON:
                return Android.getInstance().getApplication().getString(R.string.action_hotspot_custom_description_1);
            case OFF:
                return Android.getInstance().getApplication().getString(R.string.action_hotspot_custom_description_2);
            case TOGGLE:
                return Android.getInstance().getApplication().getString(R.string.action_hotspot_custom_description_3);
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public CharSequence getReadMoreText() {
        // getString drops any styling in the resource, whereas getText, which other wrappers use
        // for read-more text, keeps it.
        return Android.getInstance().getApplication().getString(R.string.action_hotspot_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wifi_hotspot_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wifi_hotspot_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wifi_hotspot_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // The hex string is parsed into an ARGB int; Color.parseColor throws
        // IllegalArgumentException if it is malformed.
        return Color.parseColor("#d0e2f6");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(PrimarySwitchRequirement settings) {
        // The explicit <FieldWrapper> type argument makes this an immutable one-element
        // List<FieldWrapper> instead of a List<SwitchFieldWrapper>, so it matches the return type.
        return Collections.<FieldWrapper>singletonList(
                new SwitchFieldWrapper(settings.getSwitchField(),
                Android.getInstance().getApplication().getString(R.string.action_hotspot_action_field_wrapper), null)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the JVM default time zone, returned as epoch milliseconds, because no zone
        // is given.
        return new DateTime(2016, 5, 24, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 3700;
    }
}
