/*
 * Describes a local-network light action to the UI. It maps the action kind to LightColorAction
 * settings, supplies icons, texts and catalogue metadata, and builds the editing fields.
 * getFieldWrappers creates five wrappers over the settings object's own fields, so editing a
 * wrapper edits those settings. One visibility task decides which wrappers are shown; it runs once
 * when the fields are built and again whenever the switch or colour-mode field changes.
 * getCustomDescription reads the same two fields to compose a summary from string resources.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.LifxLanAction;
import io.selrera.actions.java.providers.LifxLanProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LightColorAction;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LifxLanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.RangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class LifxLanActionWrapper extends ActionWrapperAdapter<LightColorAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return LifxLanAction.Type.LIFX_LAN;
    }

    @Override
    public LightColorAction defaultSettings() {
        return new LightColorAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new mutable set with one entry, the string form of the provider type, so this
        // action depends on exactly that provider.
        return new HashSet(Arrays.asList(new String[]{LifxLanProvider.Type.LIFX_LAN.toString()}));
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_lifx_lan_description);
    }

    @Override
    public String getCustomDescription(LightColorAction value) {
        // The summary is an action string followed by a colour-mode string, with no separator, and
        // either part stays empty when no branch matches. Example: switch ON with mode CHOOSE
        // gives the on-text then the choose-text, and TOGGLE with RANDOM gives the toggle-text
        // then the random-text.
        String action = "";
        String colorMode = "";
        // Both the switch and colour-mode values are read down to the enum without checks, so each
        // field must hold a value when this is called.
        if (value.getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
            action = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_on);
            if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
            }
        } else if (value.getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
            action = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_off);
        } else if (value.getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
            action = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_toggle);
            // TOGGLE repeats the ON branch's colour-mode mapping, so both modes describe colour
            // the same way.
            if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
            } else if (value.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
            }
        }

        // Gives an empty string, not null, when the switch matches none of the three modes.
        return
                action + colorMode;
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText returns a CharSequence, so any styling in the resource text is kept.
        return Android.getInstance().getApplication().getText(R.string.action_lifx_lan_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lifx_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lifx_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_lifx_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // parseColor with six hex digits yields a fully opaque ARGB int.
        return Color.parseColor("#000000");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(LightColorAction settings) {
        // Each wrapper is built on a field of the passed settings object, so user edits land in
        // settings directly; every wrapper gets null as its third argument.
        LifxLanFieldWrapper bulbsWrapper = new LifxLanFieldWrapper(settings.getTarget(), Android.getInstance().getApplication().getString(R.string.settings_lifx_bulbs_label), null);
        SwitchFieldWrapper modeWrapper = new SwitchFieldWrapper(settings.getSwitch(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_mode_label), null);
        LightColorModeFieldWrapper colorModeWrapper = new LightColorModeFieldWrapper(settings.getColorMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_color_mode_label), null);
        LightColorFieldWrapper colorWrapper = new LightColorFieldWrapper(settings.getColor(), Android.getInstance().getApplication().getString(R.string.settings_lifx_color_label), null);
        // Brightness is edited as a value from 0.0 to 1.0.
        RangeFieldWrapper brightnessWrapper = new RangeFieldWrapper(settings.getBrightness(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_brightness_label), null, 0.0, 1.0);
        // Each run first puts all five wrappers into a base state and then reveals the ones that
        // apply. Because every wrapper is set on every run, a VISIBLE left over from an earlier
        // state cannot linger.
        Android.ServiceTask updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                bulbsWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                modeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                colorModeWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                colorWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                brightnessWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                Equatable.ScalarValue<SwitchField.SWITCH_MODE> mySwitch = settings.getSwitch().getValue().value;
                // A missing switch value is treated like OFF: only the bulbs and mode wrappers
                // stay visible.
                if (mySwitch != null && mySwitch.value != null && mySwitch.value != SwitchField.SWITCH_MODE.OFF) {
                    colorModeWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    Equatable.ScalarValue<LightColorModeField.COLOR_MODE> colorMode = settings.getColorMode().getValue().value;
                    // KEEP or a missing colour mode reveals nothing beyond the selector. Example:
                    // TOGGLE with RANDOM shows bulbs, mode, colour mode and brightness, and hides
                    // the colour picker.
                    if (colorMode != null && colorMode.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                        colorWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else if (colorMode != null && colorMode.value == LightColorModeField.COLOR_MODE.RANDOM) {
                        brightnessWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    }
                }
            }
        };
        // Runs once now so the first visibility matches the stored settings before any change
        // event arrives.
        updateVisibility.run();
        // Re-runs on each switch change, because the switch decides whether the colour controls
        // appear at all.
        settings.getSwitch().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>> bindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "LifxLanActionWrapper.setupFields";
            }
        });

        // A colour-mode change chooses between the picker and the brightness slider, so it re-runs
        // the same task. Both linkables return the same key string.
        settings.getColorMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>> bindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "LifxLanActionWrapper.setupFields";
            }
        });
        // Arrays.asList gives a fixed-size list in display order, so callers cannot add or remove
        // wrappers.
        return Arrays.asList(bulbsWrapper, modeWrapper, colorModeWrapper, colorWrapper, brightnessWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public long getReleaseDate() {
        // No zone is passed to DateTime, so this is midnight in the device's default time zone, as
        // epoch milliseconds.
        return new DateTime(2018, 5, 31, 0, 0, 0).getMillis();
    }

    @Override
    public boolean availableForHubApiVersion(int apiVersion) {
        // Hub API versions below 3 do not offer this action; for example, 2 gives false and 3
        // gives true.
        return apiVersion >= 3;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public int getActionPriority() {
        return 1300;
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public String getName() {
        // The display name is a fixed string rather than a string resource, unlike the
        // description.
        return "LIFX Local Network";
    }
}
