/*
 * Supplies the UI with the bulb-group light action's kind, its default LightifyActionSettings, its
 * one required provider, its resource-based texts and images, and its catalogue metadata.
 * getFieldWrappers wraps five fields of the given settings object and installs one visibility task
 * that reacts to the switch and colour-mode fields. The summary text reads those same two fields.
 * The field labels and summary strings reuse string resources named for other light actions.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.LightifyAction;
import io.selrera.actions.java.providers.LightifyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LightifyActionSettings;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightifyMultiSelectFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * UI wrapper for the bulb-group light action that uses LightifyActionSettings. It builds the fields,
 * keeps their visibility in step with the switch and colour mode, and composes the summary text.
 */
public class LightifyActionWrapper extends ActionWrapperAdapter<LightifyActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return LightifyAction.Type.LIGHTIFY;
    }

    @Override
    public LightifyActionSettings defaultSettings() {
        return new LightifyActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new mutable set with one entry, the provider type's string, so this action depends on
        // that provider alone.
        return new HashSet(Arrays.asList(new String[]{LightifyProvider.Type.LIGHTIFY.toString()}));
    }

    @Override
    public String getName() {
        // The name comes from a string resource, so it follows the device locale like the
        // description.
        return Android.getInstance().getApplication().getString(R.string.action_lightify_name);

    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_lightify_description);
    }

    @Override
    public String getCustomDescription(LightifyActionSettings value) {
        // The summary joins an action string and a colour-mode string with no separator. Example:
        // switch ON with mode RANDOM gives the on-text then the random-text.
        String action = "";
        String colorMode = "";
        // The switch and colour-mode values are read down to the enum without checks, so both
        // fields must hold a value when this runs.
        if (value.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
            action = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_on);
            if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
            }
        } else if (value.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
            action = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_off);
        } else if (value.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
            action = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_toggle);
            // TOGGLE describes colour the same way as ON.
            if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
            }
        }

        // Gives an empty string when the switch matches none of the three modes.
        return
                action + colorMode;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_lightify_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lightify_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lightify_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lightify_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor with six hex digits yields a fully opaque ARGB int.
        return Color.parseColor("#F15F23");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(LightifyActionSettings settings) {
        // The bulb picker edits the light-on field, and the labels are the same resources the
        // other local-network light action uses.
        LightifyMultiSelectFieldWrapper bulbsWrapper = new LightifyMultiSelectFieldWrapper(settings.getLightOn(), Android.getInstance().getApplication().getString(R.string.settings_lightify_bulbs_label), null);
        SwitchFieldWrapper modeWrapper = new SwitchFieldWrapper(settings.getSwitchMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_mode_label), null);
        LightColorModeFieldWrapper colorModeWrapper = new LightColorModeFieldWrapper(settings.getColorMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_color_mode_label), null);
        LightColorFieldWrapper colorWrapper = new LightColorFieldWrapper(settings.getChosenColor(), Android.getInstance().getApplication().getString(R.string.settings_lifx_color_label), null);
        // This brightness wrapper edits the random-colour setting as an integer from 0 to 100, and
        // it is shown only in RANDOM mode.
        IntegerRangeOptionWrapper brightnessWrapper = new IntegerRangeOptionWrapper(settings.getRandomColor(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_brightness_label), null, 0 ,100);
        // This task sets only the colour-mode, colour and brightness wrappers. The bulbs and mode
        // wrappers are never changed here, so they keep whatever visibility they were created
        // with.
        Android.ServiceTask updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                Equatable.ScalarValue<SwitchField.SWITCH_MODE> mySwitch = settings.getSwitchMode().getValue().value;
                if (mySwitch != null && mySwitch.value != null) {
                    // OFF hides all three colour controls, leaving only bulbs and mode.
                    if(mySwitch.value == SwitchField.SWITCH_MODE.OFF) {
                        colorModeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        colorWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    } else {
                        Equatable.ScalarValue<LightColorModeField.COLOR_MODE> colorMode = settings.getColorMode().getValue().value;
                        // A missing colour mode fails this test and falls through to the KEEP
                        // branch, which shows only the colour-mode selector.
                        if (colorMode != null && colorMode.value != LightColorModeField.COLOR_MODE.KEEP) {
                            // CHOOSE shows the selector and the colour picker and hides
                            // brightness. Example: ON with CHOOSE leaves bulbs, mode, colour mode
                            // and colour visible.
                            if (colorMode.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                                colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                colorWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

                            } else if (colorMode.value == LightColorModeField.COLOR_MODE.RANDOM) {
                                colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                colorWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                brightnessWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            }
                        } else {
                            // KEEP needs neither a colour nor a brightness, so only the selector
                            // remains.
                            colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    }
                } else {
                    // With no switch value the colour-mode selector stays visible, whereas an OFF
                    // switch hides it.
                    colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    colorWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };
        // Runs once now so the first visibility matches the stored settings before any change is
        // reported.
        updateVisibility.run();
        // Any switch change re-runs the task, because OFF hides the colour controls that other
        // modes may show.
        settings.getSwitchMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>> bindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "LifxActionWrapper.setupFields";
            }
        });

        // A colour-mode change switches between picker and brightness, so it re-runs the same
        // task; both linkables return the same key string.
        settings.getColorMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>> bindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "LifxActionWrapper.setupFields";
            }
        });
        // Arrays.asList gives a fixed-size list in display order.
        return Arrays.asList(bulbsWrapper, modeWrapper, colorModeWrapper, colorWrapper, brightnessWrapper);

    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public long getReleaseDate() {
        // No zone is passed, so this is midnight in the device's default time zone, as epoch
        // milliseconds.
        return new DateTime(2016, 10, 24, 0, 0, 0).getMillis();
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public int getActionPriority() {
        return 900;
    }

    @Override
    public boolean isImproved() {
        return false;
    }
}
