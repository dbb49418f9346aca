/*
 * Describes the phone volume-control action and builds its settings editors. The summary depends
 * on the selected volume action; for SET, UP and DOWN it also names the selected volume type, and
 * SET adds the level out of 10. getFieldWrappers creates four editors over the settings object and
 * runs a visibility routine once. It then binds that routine to the volume-action field, so each
 * change shows only the editors that action uses.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.VolumeControlAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.VolumeAction;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class VolumeControlActionWrapper extends ActionWrapperAdapter<VolumeAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return VolumeControlAction.Type.VOLUME_CONTROL;
    }

    @Override
    public VolumeAction defaultSettings() {
        return new VolumeAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // An empty set, so no provider is needed.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_volume_control_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_volume_control_description);
    }

    @Override
    public long getReleaseDate() {
        // Uses the default time zone, so the millisecond value depends on the device's zone.
        return new DateTime(2016, 10, 24, 0, 0, 0).getMillis();
    }

    @Override
    public String getCustomDescription(VolumeAction settings) {
        // This needs a selected action, because its scalar is read directly and compared by value
        // in each branch below.
        Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION> volume_action = settings.getVolumeAction().getValue().value;
        if (volume_action.value == VolumeActionField.VOLUME_ACTION.SET) {
            // The type's toString is lower-cased before it is joined with the text parts. With
            // level 7, the text ends in "7/10".
            return Android.getInstance().getApplication().getString(R.string.action_volume_control_custom_description_1) +
                    settings.getVolumeType().getValue().value.value.toString().toLowerCase()+
                    Android.getInstance().getApplication().getString(R.string.action_volume_control_custom_description_2) +
                    ((Equatable.ValueBox<Integer>) ((ValueField.ValueFieldValue) settings.getVolumeLevel().getValue()).value).value + "/10";
        } else if (volume_action.value == VolumeActionField.VOLUME_ACTION.UP) {
            return Android.getInstance().getApplication().getString(R.string.action_volume_control_custom_description_up) +
                    settings.getVolumeType().getValue().value.value.toString().toLowerCase() +
                    Android.getInstance().getApplication().getString(R.string.action_volume_control_custom_description_3);
        } else if (volume_action.value == VolumeActionField.VOLUME_ACTION.DOWN) {
            return Android.getInstance().getApplication().getString(R.string.action_volume_control_custom_description_down) +
                    settings.getVolumeType().getValue().value.value.toString().toLowerCase() +
                    Android.getInstance().getApplication().getString(R.string.action_volume_control_custom_description_3);
        } else if (volume_action.value == VolumeActionField.VOLUME_ACTION.MUTE) {
            // MUTE returns a fixed literal instead of a resource string, and ignores both the type
            // and the switch.
            return "Control mute";
        }
        // Reached only for an action outside the four values checked above.
        return "";
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_volume_control_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_volume_control_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_volume_control_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_volume_control_image);
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        return Arrays.asList(ActionWrapper.ActionCategory.PHONE_CONTROL, ActionCategory.MUSIC);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#2f3142");
    }

    @Override
    public int getActionPriority() {
        return 3900;
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final VolumeAction settings) {
        final VolumeActionFieldWrapper volumeActionFieldWrapper = new VolumeActionFieldWrapper(settings.getVolumeAction(), Android.getInstance().getApplication().getString(
                R.string.settings_volume_control_action_label), null, true, true, true, true);
        // The range is 0 to 10, which matches the "/10" shown in the SET summary.
        final IntegerRangeFieldWrapper volumeLevelFieldWrapper = new IntegerRangeFieldWrapper(settings.getVolumeLevel(), Android.getInstance().getApplication().getString(
                R.string.settings_volume_control_volume_label), null, 0, 10);
        final VolumeTypeFieldWrapper volumeTypeFieldWrapper = new VolumeTypeFieldWrapper(settings.getVolumeType(), Android.getInstance().getApplication().getString(
                R.string.settings_volume_control_type_label), null);
        // The switch editor has an empty label and becomes visible only for MUTE.
        final SwitchFieldWrapper switchValueFieldWrapper = new SwitchFieldWrapper(settings.getSwitchValue(), "", null);

        // Shows only the fields that apply to the selected volume action
        final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // With no selection, every dependent editor is hidden. The action editor itself is
                // never hidden by this routine.
                if (settings.getVolumeAction().getValue().value == null) {
                    volumeLevelFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    switchValueFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (settings.getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
                    volumeLevelFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    volumeTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    switchValueFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (settings.getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.UP ||
                        settings.getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.DOWN) {
                    volumeLevelFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    switchValueFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (settings.getVolumeAction().getValue().value.value == VolumeActionField.VOLUME_ACTION.MUTE) {
                    volumeLevelFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    switchValueFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                }
            }
        };
        // Runs once so the editors match the stored action before the first change arrives.
        updateVisibility.run();

        // Binds to the same settings field the action editor was built on, so edits made in that
        // editor rerun the routine.
        settings.getVolumeAction().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>> field) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "VolumeControlSettings.setupFields";
            }
        });

        // List order: action, level, switch, then type. The type editor comes last even though it
        // is built before the switch.
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        fieldWrappers.add(volumeActionFieldWrapper);
        fieldWrappers.add(volumeLevelFieldWrapper);
        fieldWrappers.add(switchValueFieldWrapper);
        fieldWrappers.add(volumeTypeFieldWrapper);
        return fieldWrappers;
    }

    @Override
    public boolean isImproved() {
        return true;
    }
}
