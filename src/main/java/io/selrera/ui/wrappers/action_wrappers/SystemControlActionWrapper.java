/*
 * Describes the system-control action for the settings screens. Resource strings and drawables are
 * loaded through the application held by the Android singleton. getCustomDescription builds a
 * one-line summary from the saved switch mode, the selected control and the brightness value.
 * getFieldWrappers builds three editors over one settings object and ties the visibility of the
 * brightness and mode editors to the selected control through a shared task. The editors must
 * therefore be built from the same settings instance they will edit.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SystemControlAction;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Android.ServiceTask;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SystemControlSettings;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;
import io.selrera.settings.java.fields.SwitchField.SWITCH_MODE;
import io.selrera.settings.java.fields.SystemControlField.SYSTEM_CONTROL;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SystemControlFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings wrapper for the system-control action. It supplies the names, icons and editable fields
 * for SystemControlSettings, and needs no providers.
 */
public class SystemControlActionWrapper extends ActionWrapperAdapter<SystemControlSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return SystemControlAction.Type.SYSTEM_CONTROL;
    }

    @Override
    public SystemControlSettings defaultSettings() {
        return new SystemControlSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new empty set on each call, so no provider is listed as needed, and a caller
        // can modify the result without touching shared state.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_system_control_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_system_control_description);
    }

    @Override
    public String getCustomDescription(SystemControlSettings actionSettings) {
        // The summary is prefix plus result: the prefix comes from the switch mode and the result
        // from the selected control. Either part stays empty when nothing matches, so an unmatched
        // control yields only the mode text.
        String result = "";
        String prefix = "";
        SWITCH_MODE switchMode = null;
        // The mode is read only when the inner value is present. Otherwise switchMode stays null,
        // matches no branch, and the prefix stays empty.
        if (actionSettings.getSwitchValue().getValue().value != null) {
            switchMode = actionSettings.getSwitchValue().getValue().value.value;
        }
        if (switchMode == SWITCH_MODE.TOGGLE) {
            prefix = Android.getInstance().getApplication().getString(R.string.setting_system_control_toggle);
        } else if (switchMode == SWITCH_MODE.ON) {
            prefix = Android.getInstance().getApplication().getString(R.string.setting_system_control_on);
        } else if (switchMode == SWITCH_MODE.OFF) {
            prefix = Android.getInstance().getApplication().getString(R.string.setting_system_control_off);
        }
        if (actionSettings.getSystemControl().getValue().value.value == SYSTEM_CONTROL.BLUETOOTH) {
            result = Android.getInstance().getApplication().getString(R.string.setting_system_control_bluetooth);
        } else if (actionSettings.getSystemControl().getValue().value.value == SYSTEM_CONTROL.WIFI) {
            result = Android.getInstance().getApplication().getString(R.string.setting_system_control_wifi);
        } else if (actionSettings.getSystemControl().getValue().value.value == SYSTEM_CONTROL.ROTATE_MODE) {
            result = Android.getInstance().getApplication().getString(R.string.setting_system_control_rotation);
        } else if (actionSettings.getSystemControl().getValue().value.value == SYSTEM_CONTROL.BACKGROUND_LIGHT) {
            // For the background light, the stored brightness is appended after the label and the
            // mode prefix is dropped, because the mode editor is hidden for this control. For
            // example, a saved value of 128 gives the brightness label followed by 128.
            result = Android.getInstance().getApplication().getString(R.string.setting_system_control_brightness) + actionSettings.getSettingValue().getValue().value.value;
            prefix = "";
        }
        return prefix + result;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_system_control_read_more);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_system_control_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_system_control_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_system_control_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parses the hex string into the ARGB int used for the header gradient.
        return Color.parseColor("#6c4cc7");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final SystemControlSettings settings) {
        // Each editor takes its settings field, a label from resources and no notice. The
        // brightness editor is limited to 0 through 255.
        final SystemControlFieldWrapper systemControlWrapper = new SystemControlFieldWrapper(settings.getSystemControl(), Android.getInstance().getApplication().getString(R.string.setting_system_control_system_label), null);
        final IntegerRangeFieldWrapper brightnessWrapper = new IntegerRangeFieldWrapper(settings.getSettingValue(), Android.getInstance().getApplication().getString(R.string.setting_system_brightness_label), null, 0, 255);
        final SwitchFieldWrapper modeWrapper = new SwitchFieldWrapper(settings.getSwitchValue(), Android.getInstance().getApplication().getString(R.string.setting_system_control_mode_label), null);
        // Brightness only applies to the background light; every other control uses the switch mode.
        final ServiceTask visibilityUpdater = new ServiceTask() {
            @Override
            public void run() {
                // With no control selected, both dependent editors are hidden and only the control
                // picker remains in view.
                if (settings.getSystemControl().getValue().value == null) {
                    brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    modeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (settings.getSystemControl().getValue().value.value == SYSTEM_CONTROL.BACKGROUND_LIGHT) {
                    brightnessWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    modeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else {
                    brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    modeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                }
            }
        };

        // Runs once right away so the initial visibility matches the saved control before any link
        // fires.
        visibilityUpdater.run();

        // Reruns the same visibility task each time the control field calls this link, so choosing
        // another control swaps which dependent editor is shown.
        settings.getSystemControl().bind(new Linkable<SelectFieldValue<ScalarValue<SYSTEM_CONTROL>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<SYSTEM_CONTROL>>> bindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                // Fixed key string returned for this link.
                return "SystemControlSettings.typeField";
            }
        });

        // The picker comes first, then the brightness and mode editors. All three are always
        // returned, and the hidden ones are only kept out of view.
        List<FieldWrapper> result = new ArrayList<>();
        result.add(systemControlWrapper);
        result.add(brightnessWrapper);
        result.add(modeWrapper);
        return result;
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        // Lists the action under the phone-control category only.
        return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        // Fixed priority value returned as is.
        return 3200;
    }

}
