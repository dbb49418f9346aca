/*
 * Describes a smart-light action for the UI and keeps its form consistent with the options chosen.
 * getCustomDescription joins a switch-mode text and a color-mode text taken from string resources.
 * getFieldWrappers builds five wrappers and one update task that sets the visibility of the
 * color-mode, color and brightness wrappers from the current power and color-mode values. The task
 * is bound to both select fields, so a change to either re-runs it. It is also run once before the
 * list is returned, so the first form matches the stored settings. Exactly one provider type is
 * required.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.IKEATradfriAction;
import io.selrera.actions.java.providers.IKEATradfriProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.IkeaLightAction;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TradfriMultiSelectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TradlosColorFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class IKEATradfriActionWrapper extends ActionWrapperAdapter<IkeaLightAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return IKEATradfriAction.Type.IKEA_TRADFRI;
    }

    @Override
    public IkeaLightAction defaultSettings() {
        return new IkeaLightAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new mutable set holding exactly one entry, the provider type's string form, is built
        // on each call.
        return new HashSet<>(Arrays.asList(IKEATradfriProvider.Type.IKEA_TRADFRI.toString()));
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public String getName() {
        return "IKEA TRÅDFRI";
    }

    @Override
    public String getDescription() {
        return "Swedish bulbs!";
    }

    /**
     * The result is the mode text followed directly by the color-mode text, with no separator. ON
     * and TOGGLE append a color-mode part; OFF appends none. Example: ON with RANDOM gives the on
     * text then the random text, while OFF with CHOOSE gives only the off text. A value matching
     * no branch leaves its part empty, so the result can be an empty string.
     */
    @Override
    public String getCustomDescription(IkeaLightAction settings) {
        String mode = "";
        String colorMode = "";
        // getValue().value.value unwraps the select value and then its scalar to reach the enum
        // constant, which is compared by identity.
        if (settings.getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
            mode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_on);
            if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                colorMode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep));
            } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                colorMode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose));
            } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                colorMode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random));
            }
        } else if (settings.getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
            mode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_off));
        } else if (settings.getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
            mode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_toggle));
            if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                colorMode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep));
            } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                colorMode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose));
            } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                colorMode = (Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random));
            }
        }
        return mode + colorMode;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ikea_tradfri_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ikea_tradfri_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ikea_tradfri_image);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#e2e3e4");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(IkeaLightAction settings) {
        final TradfriMultiSelectFieldWrapper light = new TradfriMultiSelectFieldWrapper(settings.getLight(), "Light", null);
        final SwitchFieldWrapper power = new SwitchFieldWrapper(settings.getSwitch(), "Power", null);
        final LightColorModeFieldWrapper colorMode = new LightColorModeFieldWrapper(settings.getColorMode(), "Color", null);
        final TradlosColorFieldWrapper color = new TradlosColorFieldWrapper(settings.getIkeaColor(), "Color", null);
        // 0 and 255 are passed as the range bounds for brightness.
        final IntegerRangeOptionWrapper brightness = new IntegerRangeOptionWrapper(settings.getBrightnessField(), "Brightness", null, 0, 255);

        // One shared task recomputes all three dependent visibilities from scratch on every run.
        // It can therefore be triggered any number of times, by either field, and always lands on
        // the same state for the same values.
        final Runnable update = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid power value is treated like OFF: all three dependent wrappers are
                // hidden.
                if (power.getField().isValid()) {
                    // ON and TOGGLE both reveal the color-mode choice, and then the color mode
                    // decides the rest.
                    if (power.getField().getValue().value.value == SwitchField.SWITCH_MODE.ON || power.getField().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
                        colorMode.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        if (colorMode.getField().isValid()) {
                            // CHOOSE shows both color and brightness, RANDOM shows brightness
                            // only, and KEEP or any other value hides both.
                            if (colorMode.getField().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                                color.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                brightness.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            } else {
                                if (colorMode.getField().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                                    color.setVisibility(ModifyVisibility.Visibility.GONE);
                                    brightness.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                } else {
                                    color.setVisibility(ModifyVisibility.Visibility.GONE);
                                    brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                                }
                            }
                        } else {
                            color.setVisibility(ModifyVisibility.Visibility.GONE);
                            brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    } else {
                        colorMode.setVisibility(ModifyVisibility.Visibility.GONE);
                        color.setVisibility(ModifyVisibility.Visibility.GONE);
                        brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    colorMode.setVisibility(ModifyVisibility.Visibility.GONE);
                    color.setVisibility(ModifyVisibility.Visibility.GONE);
                    brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };


        // Re-runs the update whenever the power field notifies its links, so changing the switch
        // immediately shows or hides the color options.
        power.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>> bindable) {
                update.run();
            }

            @Override
            public String getKey() {
                return "IKEATradlosActionWrapper.setupFields";
            }
        });

        // The same update runs on color-mode changes, since that value decides whether color and
        // brightness appear.
        colorMode.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>> bindable) {
                update.run();
            }
            @Override
            public String getKey() {
                return "IKEATradlosActionWrapper.setupFields";
            }
        });

        // Runs once now so the wrappers start with visibility that matches the settings passed in,
        // before any change occurs.
        update.run();

        // The light and power wrappers are never touched by the update, so they always keep their
        // default visibility.
        return Arrays.asList(light, power, colorMode, color, brightness);
    }

    /**
     * A fixed moment in the JVM default time zone, returned as milliseconds since the epoch. The
     * exact value therefore shifts with the device zone.
     */
    @Override
    public long getReleaseDate() {
        return new DateTime(2017, 5, 9, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 350;
    }

    /**
     * Returned as a literal rather than a resource, so unlike the other texts it is not localized.
     */
    @Override
    public CharSequence getReadMoreText() {
        return "With smart lighting, you can change the atmosphere in your home with the touch of a button. One remote control puts you in charge of up to 10 different wireless LED lights. Dim them, turn them on or off, and change the warmth of their glow. IKEA's smart lighting range includes wireless LED bulbs, panels, and doors for furniture too.";
    }
    @Override
    public boolean isImproved() {
        return false;
    }
}
