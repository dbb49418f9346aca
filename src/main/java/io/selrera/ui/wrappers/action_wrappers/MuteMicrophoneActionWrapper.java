/*
 * Presents the phone-call microphone action to the UI with one switch setting held in
 * SwitchRequirement. It needs no provider and uses hard-coded English texts for its name,
 * description, summary and read-more text, while its images come from drawable resources. The only
 * field is a mode switch with no visibility logic, and the summary is derived from that switch
 * alone.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.MuteMicrophoneAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SwitchRequirement;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class MuteMicrophoneActionWrapper extends ActionWrapperAdapter<SwitchRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return MuteMicrophoneAction.Type.MUTE_MICROPHONE;
    }

    @Override
    public SwitchRequirement defaultSettings() {
        return new SwitchRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        // An empty mutable set, so this action needs no provider to be set up.
        return new HashSet();
    }

    @Override
    public String getCustomDescription(SwitchRequirement value) {
        // The switch value is read down to the enum without checks, so the field must hold a
        // value.
        if(value.getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
            return "Turn microphone on";
        } else if(value.getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
            return "Turn microphone off";
        } else if(value.getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
            return "Toggle microphone";
        }
        // Unlike the light actions, this returns null rather than an empty string when the switch
        // matches none of the three modes, so callers must handle null.
        return null;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_mute_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_mute_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_mute_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor with six hex digits yields a fully opaque ARGB int.
        return Color.parseColor("#818285");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(SwitchRequirement settings) {
        // The label is a literal rather than a string resource, and null is passed as the third
        // argument, as in the other wrappers.
        SwitchFieldWrapper modeWrapper = new SwitchFieldWrapper(settings.getSwitchField(), "Mode", null);
        // With a single field there is no visibility task or binding, and the list is a fixed-size
        // list of one.
        return Arrays.asList(modeWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // No zone is passed, so this is midnight in the device's default time zone, as epoch
        // milliseconds.
        return new DateTime(2017, 5, 15, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 4200;
    }

    @Override
    public String getDescription() {
        return "Control your microphone";
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public String getName() {
        return "Mute Microphone";
    }

    @Override
    public CharSequence getReadMoreText() {
        // A plain String rather than styled resource text; the blank line separates its two
        // paragraphs.
        return "This action simply controls your microphone during phone calls.\n\nMight not work on all devices.";
    }

}
