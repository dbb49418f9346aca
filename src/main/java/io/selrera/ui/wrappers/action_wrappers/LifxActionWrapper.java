/*
 * Describes one automation action to the settings screens: its kind, the provider it needs, its
 * text, icons, header colour, category and ranking, and the editors for its settings.
 * getCustomDescription turns the chosen type, switch mode, colour mode and effect into a short
 * summary string. getFieldWrappers builds twelve field wrappers over the settings object. It then
 * runs one visibility task that shows or hides them based on the type, switch mode, colour mode
 * and effect type, and binds that task to those four fields so it runs again whenever any of them
 * changes. Localized text and images all come from the application object returned by
 * Android.getInstance().
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.LifxAction;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.LifxActionSettings;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.RangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LifxEffectTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LifxFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LifxDeviceFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LifxTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;
import io.selrera.ui.wrappers.field_wrappers.DoubleFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Holds no fields of its own, so every method works only from the settings object it is given or
 * from application resources.
 */
public class LifxActionWrapper extends ActionWrapperAdapter<LifxActionSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		// The kind comes from the action's own type constant, which ties this wrapper to that
		// action.
		return LifxAction.Type.LIFX;
	}

	@Override
	public LifxActionSettings defaultSettings() {
		// A new settings object is built on each call, so two callers never share default state.
		return new LifxActionSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		// The returned set has exactly one entry, the string form of the provider type constant,
		// and a new mutable set is built on each call.
		return new HashSet<>(Arrays.asList(LifxProvider.Type.LIFX.toString()));
	}

	@Override
	public String getName() {
		// Resolved on every call, so the name follows the resources of the current configuration.
		return Android.getInstance().getApplication().getString(R.string.action_lifx_toggle_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_lifx_description);
	}

	@Override
	public String getCustomDescription(LifxActionSettings action) {
		// Both parts start empty, so a mode that matches no branch adds nothing instead of a null.
		String colorMode = "";
		String color = "";
		// For a light, the summary joins a switch-mode phrase and, for on or toggle, a colour-mode
		// phrase with no separator. For example, mode on with colour mode random gives the on
		// string followed directly by the random string.
		if (action.getLifxType().getValue().value.value == LifxTypeField.LIFX_TYPE.LIGHT) {
			if (action.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
				colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_on);
				if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
					color = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
				} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
					color = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
				} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
					color = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
				}
			} else if (action.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
				// Off adds no colour phrase, so the summary is the off string alone.
				colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_off);
			} else if (action.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
				colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_toggle);
				if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
					color = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
				} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
					color = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
				} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
					color = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
				}
			}
            // If the switch mode is none of on, off or toggle, both parts stay empty and the light
            // summary is the empty string.
            return colorMode + color;
		} else if (action.getLifxType().getValue().value.value == LifxTypeField.LIFX_TYPE.SCENE) {
            // Scene and effect summaries are fixed English strings, not resources, so they are not
            // localized.
            return "Set scene";
        } else if (action.getLifxType().getValue().value.value == LifxTypeField.LIFX_TYPE.EFFECT) {
            // Effect types other than the three listed fall out of the switch to the empty string
            // below.
            switch (action.getEffectType().getValue().value.value) {
                case BREATHE:
                    return "Start Breathe effect";
                case PULSE:
                    return "Start Pulse effect";
                case STROBE:
                    return "Start Strobe effect";
            }
        }
        // Reached when the type is none of light, scene or effect, or when the effect type matched
        // no case.
        return "";
	}

	@Override
	public CharSequence getReadMoreText() {
		// getText keeps any styling in the resource, which is why the return type is CharSequence
		// rather than String.
		return Android.getInstance().getApplication().getText(R.string.action_lifx_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		// ContextCompat loads the drawable through the application context in a way that works
		// across API levels.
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
		// Parses a fixed hex string into an ARGB int on every call.
		return Color.parseColor("#411796");
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(final LifxActionSettings action) {
		// The type selector is the only wrapper the visibility task never touches, so it is always
		// shown.
		LifxTypeFieldWrapper lifxTypeFieldWrapper = new LifxTypeFieldWrapper(action.getLifxType(), "Type", null);
		// These wrappers are final because the anonymous visibility task and listeners below
		// capture them.
		final LifxFieldWrapper lightsFieldWrapper = new LifxFieldWrapper(action.getLightTarget(), Android.getInstance().getApplication().getString(R.string.settings_lifx_bulbs_label), null);
		final SwitchFieldWrapper switchModeFieldWrapper = new SwitchFieldWrapper(action.getSwitchMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_mode_label), null);
		final LightColorModeFieldWrapper colorModeFieldWrapper = new LightColorModeFieldWrapper(action.getColorMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_color_mode_label), null);
		final LightColorFieldWrapper colorFieldWrapper = new LightColorFieldWrapper(action.getChosenColor(), Android.getInstance().getApplication().getString(R.string.settings_lifx_color_label), null);
		// Created with 0 and 1 as its range arguments.
		final RangeFieldWrapper brightnessFieldWrapper = new RangeFieldWrapper(action.getRandomColor(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_brightness_label), null, 0d, 1d);

		// Scene selection, shown only when the type is scene.
		final LifxDeviceFieldWrapper lifxDeviceFieldWrapper = new LifxDeviceFieldWrapper(action.getSceneSelection(), "Scene", null);

		// Effect picker; its notice explains the colour-transition effects to the user.
		final LifxEffectTypeFieldWrapper lifxEffectTypeFieldWrapper = new LifxEffectTypeFieldWrapper(action.getEffectType(), "Effect", new Notice("Effect", "Breath: Slowly transition between two colors.\n\nPulse: Instantly transition between two colors."));
		final LightColorFieldWrapper colorAFieldWrapper = new LightColorFieldWrapper(action.getEffectColorB(), "From Color", null);
		final LightColorFieldWrapper colorBFieldWrapper = new LightColorFieldWrapper(action.getEffectColorA(), "Second Color", null);
		// Created with 0 as its lower argument and null for the upper one.
		final DoubleFieldWrapper periodFieldWrapper = new DoubleFieldWrapper(action.getEffectCycle(), "Period", new Notice("Period", "Time in seconds of the color change interval."), 0d, null);
		// Created with 0 as its lower argument and null for the upper one, like the period field.
		final IntegerRangeFieldWrapper cyclesFieldWrapper = new IntegerRangeFieldWrapper(action.getEffectValue(), "Cycles", new Notice("Cycles", "Number of cycles before the animation stops."), 0, null);


		// Sets visibility for all wrappers except the type selector from the current settings. It
		// reads the values again on each run instead of caching them, so it always reflects the
		// latest selection.
		final Android.ServiceTask updateVisibilityOfFields = new Android.ServiceTask() {
			@Override
			public void run() {
				// Both levels of the value chain are null-checked. With no type chosen, every
				// conditional field is hidden and only the type selector remains.
				if (action.getLifxType().getValue().value == null || action.getLifxType().getValue().value.value == null) {
					lightsFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					lifxDeviceFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					lifxEffectTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorAFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorBFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					periodFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					cyclesFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
				} else if (action.getLifxType().getValue().value.value == LifxTypeField.LIFX_TYPE.LIGHT) {
					lightsFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					lifxDeviceFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					lifxEffectTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorAFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorBFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					periodFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					cyclesFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

					// With no switch mode yet, the colour-mode picker is offered but the colour
					// and brightness editors stay hidden.
					if (action.getSwitchMode().getValue().value == null || action.getSwitchMode().getValue().value.value == null) {
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					} else if (action.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					} else if (action.getColorMode().getValue().value == null || action.getColorMode().getValue().value.value == null) {
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					} else if (action.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					}
				} else if (action.getLifxType().getValue().value.value == LifxTypeField.LIFX_TYPE.SCENE) {
					lightsFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					lifxDeviceFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					lifxEffectTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorAFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorBFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					periodFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					cyclesFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
				} else if (action.getLifxType().getValue().value.value == LifxTypeField.LIFX_TYPE.EFFECT) {
					switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					brightnessFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					lifxDeviceFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

					lightsFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					lifxEffectTypeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

					// isValid is tested before the value chain is compared. For example, pulse
					// shows both colours, the period and the cycles, while strobe falls to the
					// next branch and shows only the cycles.
					if (action.getEffectType().isValid() && (action.getEffectType().getValue().value.value == LifxEffectTypeField.LIFX_EFFECT_TYPE.BREATHE || action.getEffectType().getValue().value.value == LifxEffectTypeField.LIFX_EFFECT_TYPE.PULSE)) {
						// Show from color & to color
						colorAFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						colorBFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						periodFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
						cyclesFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					} else if (action.getEffectType().isValid()) {
						// Don't show from color & to color
						colorAFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						// Only the cycle count applies here.
						colorBFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						periodFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						cyclesFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
					} else {
						// No effect chosen: hide all effect fields
						colorAFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						// Without a valid effect no effect parameters are offered.
						colorBFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						periodFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
						cyclesFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
					}
				}
			}
		};

		// Runs once now so the initial visibility matches the loaded settings before any change
		// fires a listener.
		updateVisibilityOfFields.run();

		// Each of the four listeners only reruns the visibility task, so a change to any
		// controlling field refreshes every dependent field. All four return the same key string.
		action.getLifxType().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LifxTypeField.LIFX_TYPE>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LifxTypeField.LIFX_TYPE>>> bindable) {
				updateVisibilityOfFields.run();
			}

			@Override
			public String getKey() {
				return "LifxActionWrapper.setupFields";
			}
		});

		// Switch mode changes decide whether the colour fields appear.
		action.getSwitchMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>> selectFieldValueBindable) {
				updateVisibilityOfFields.run();
			}

			@Override
			public String getKey() {
				return "LifxActionWrapper.setupFields";
			}
		});

		// Colour mode changes switch between the colour picker and the brightness range.
		action.getColorMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>> bindable) {
				updateVisibilityOfFields.run();
			}

			@Override
			public String getKey() {
				return "LifxActionWrapper.setupFields";
			}
		});

		// Effect type changes decide which effect parameters are shown.
		action.getEffectType().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LifxEffectTypeField.LIFX_EFFECT_TYPE>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LifxEffectTypeField.LIFX_EFFECT_TYPE>>> bindable) {
				updateVisibilityOfFields.run();
			}

			@Override
			public String getKey() {
				return "LifxActionWrapper.setupFields";
			}
		});

		// The list order is fixed with the type selector first. Arrays.asList returns a fixed-size
		// list, so callers cannot add or remove entries.
		return Arrays.asList(lifxTypeFieldWrapper, lightsFieldWrapper, switchModeFieldWrapper, colorModeFieldWrapper, colorFieldWrapper, brightnessFieldWrapper, lifxDeviceFieldWrapper, lifxEffectTypeFieldWrapper, colorAFieldWrapper, colorBFieldWrapper, periodFieldWrapper, cyclesFieldWrapper);
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		// A single-element immutable list, so callers cannot add categories to it.
		return Collections.singletonList(ActionWrapper.ActionCategory.HOME_AUTOMATION);
	}

	@Override
	public long getReleaseDate() {
		// Joda-Time builds this midnight in the JVM default time zone, so the millisecond value
		// shifts with the device's zone.
		return new DateTime(2016, 10, 19, 0, 0, 0).getMillis();
	}

	@Override
	public int getActionPriority() {
		// A fixed priority value returned unchanged on every call.
		return 900;
	}

	@Override
	public boolean isImproved() {
		// Constant flag; it does not depend on the settings.
		return true;
	}

    @Override
    public boolean showModifyProviderLink() {
        // Constant flag; it does not depend on the settings.
        return true;
    }
}
