/*
 * Presents a device-switching action to the UI. Fixed texts, icons and colour come from app
 * resources, and getCustomDescription summarises the chosen switch mode and how many devices are
 * selected. getFieldWrappers builds five wrappers over the WeMoActionSettings fields, whose
 * visibility depends on the type and switch-mode fields. One shared task recomputes that
 * visibility; listeners on both fields re-run it, and it runs once before the list is returned.
 * Brightness appears only for a non-switch type combined with the ON or TOGGLE mode.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.WeMoAction;
import io.selrera.actions.java.providers.WeMoProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.Schema;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WeMoActionSettings;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.WeMoTypeField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WeMoMultiSelectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WeMoSwitchMultiSelectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WeMoTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class WeMoActionWrapper extends ActionWrapperAdapter<WeMoActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return WeMoAction.Type.WEMO;
    }

    @Override
    public WeMoActionSettings defaultSettings() {
        return new WeMoActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(WeMoProvider.Type.WEMO.toString()));
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_wemo_light_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_wemo_light_description);
    }

    @Override
    public String getCustomDescription(final WeMoActionSettings settings) {

        // The light type reads the light selection. Any other type falls to the else branch and
        // reads the switch-device selection.
        if (settings.getWeMoTypeField().getValue().value.value == WeMoTypeField.WEMO_TYPE.LIGHT) {
            // If the mode matches none of the cases, the action part stays empty.
            String action = "";
            switch (settings.getSwitchField().getValue().value.value) {
                case ON:
                    action = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_on);
                    break;
                case OFF:
                    action = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_off);
                    break;
                case TOGGLE:
                    action = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_toggle);
                    break;
            }
            // More than one selected light picks the plural text. Two lights with mode ON give the
            // on-mode string followed directly by "multiple lights", while zero or one gives "one
            // light". The parts are joined with no separator, so any spacing must come from the
            // resource string.
            final boolean showMultipleLightsDescription = settings.getWeMoLightField().getValue().selected.size() > 1;
            final String lightsMessage = showMultipleLightsDescription ? "multiple lights" : "one light";
            return action+lightsMessage;
        } else {
            String action = "";
            switch (settings.getSwitchField().getValue().value.value) {
                case ON:
                    action = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_on);
                    break;
                case OFF:
                    action = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_off);
                    break;
                case TOGGLE:
                    action = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_toggle);
                    break;
            }
            // Same size test on the switch-device selection, but both count messages come from
            // string resources instead of fixed English text.
            final boolean showMultipleDevicesDescription = settings.getWeMoSwitchField().getValue().selected.size() > 1;
            final String devicesMessage = showMultipleDevicesDescription ? Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_multiple) : Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_single);
            return action+devicesMessage;
        }
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_wemo_light_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wemo_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wemo_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wemo_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor turns the six-digit hex form into an ARGB int with full opacity.
        return Color.parseColor("#13B818");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(WeMoActionSettings settings) {
        // The type selector has no label or notice. The two device wrappers share one label, and
        // the visibility task shows at most one of them at a time.
        final WeMoTypeFieldWrapper typeWrapper = new WeMoTypeFieldWrapper(settings.getWeMoTypeField(), null, null);
        final WeMoSwitchMultiSelectFieldWrapper switchDevicesWrapper = new WeMoSwitchMultiSelectFieldWrapper(settings.getWeMoSwitchField(), Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_device_label), null);
        final WeMoMultiSelectFieldWrapper lightDevicesWrapper = new WeMoMultiSelectFieldWrapper(settings.getWeMoLightField(), Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_device_label), null);
        final SwitchFieldWrapper switchModeWrapper = new SwitchFieldWrapper(settings.getSwitchField(), Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_label), null);
        // Brightness accepts 0 to 255.
        final IntegerRangeOptionWrapper brightnessWrapper = new IntegerRangeOptionWrapper(settings.getBrightnessField(), "Brightness", null, 0, 255);

        // Visibility
        final Runnable updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // The type's boxed value is null until a type is chosen, and that case hides every
                // other wrapper in the final branch.
                final Equatable.ScalarValue<WeMoTypeField.WEMO_TYPE> value = typeWrapper.getField().getValue().value;
                if (value != null) {
                    // Any chosen type shows the switch-mode selector.
                    switchModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    // The switch type shows the switch-device list and always hides brightness.
                    if (value.value == WeMoTypeField.WEMO_TYPE.SWITCH) {
                        switchDevicesWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        lightDevicesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    } else {
                        switchDevicesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        lightDevicesWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        // Any other type shows the light list, and brightness follows the switch
                        // mode: ON or TOGGLE shows it, while OFF or no mode hides it. For example,
                        // a light type with mode OFF leaves the type, light list and mode visible.
                        final Equatable.ScalarValue<SwitchField.SWITCH_MODE> switchValue = switchModeWrapper.getField().getValue().value;
                        if (switchValue != null && (switchValue.value == SwitchField.SWITCH_MODE.TOGGLE || switchValue.value == SwitchField.SWITCH_MODE.ON)) {
                            brightnessWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        } else {
                            brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    }
                } else {
                    switchDevicesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    lightDevicesWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    switchModeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };
        // Changing the type re-runs the task, so the device list swaps between the switch and
        // light wrappers.
        typeWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<WeMoTypeField.WEMO_TYPE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<WeMoTypeField.WEMO_TYPE>>> bindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "WeMoActionWrapper.setupFields";
            }
        });
        // The mode field is bound as well because brightness depends on it. With the light type,
        // going from OFF to ON reveals brightness.
        switchModeWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>> bindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "WeMoActionWrapper.setupFields";
            }
        });
        // Running the task once gives the wrappers a starting visibility that matches the stored
        // type and mode.
        updateVisibility.run();
        // The fixed-size list sets display order. The light and switch device lists sit next to
        // each other, since at most one is shown.
        return Arrays.asList(typeWrapper, lightDevicesWrapper, switchDevicesWrapper, switchModeWrapper, brightnessWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        // singletonList is immutable and holds only the home-automation category.
        return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public long getReleaseDate() {
        // Built at midnight in the default time zone and returned as epoch milliseconds, so the
        // exact value depends on the device's zone.
        return new DateTime(2016, 10, 19, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 1700;
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
