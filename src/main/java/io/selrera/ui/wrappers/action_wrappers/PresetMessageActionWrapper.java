/*
 * Describes the preset message action to the settings UI: its name, description, read-more text,
 * icons and header color come from the application resources, and it builds the editors for its
 * three settings. getCustomDescription maps the selected preset to a localized string, or to the
 * user's own body text when the custom preset is chosen. getFieldWrappers creates the receivers,
 * preset and body editors. It then ties the body editor's visibility to the preset field, both at
 * creation and each time the field's listener is called.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.PresetMessageAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PresetMessageSettings;
import io.selrera.settings.java.fields.PresetMessageModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhoneContactWrapper;
import io.selrera.ui.wrappers.field_wrappers.PresetMessageModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PresetMessageActionWrapper extends ActionWrapperAdapter<PresetMessageSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return PresetMessageAction.Type.PRESET_MESSAGE;
	}

	@Override
	public PresetMessageSettings defaultSettings() {
		return new PresetMessageSettings();
	}

	/**
	 * No provider has to be connected for this action, so the set is empty; a new set is built on
	 * every call, so a caller that changes it affects no other caller.
	 */
	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_preset_messsage_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_preset_messsage_description);
	}

	/**
	 * Reads the preset constant three levels down in the mode field's value and compares it with
	 * each enum constant by identity, which is correct because enum constants are singletons.
	 */
	@Override
	public String getCustomDescription(PresetMessageSettings settings) {
		PresetMessageModeField.PRESET_MESSAGE preset_message_value = settings.getPresetMessageModeField().getValue().value.value;
		// Each built-in preset has its own localized string; for example, a stored value of
		// ON_MY_WAY takes the branch that returns the setting_preset_message_omw text.
		if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.HOME) {
			return Android.getInstance().getApplication().getString(R.string.setting_preset_message_home);
		} else if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.CAR) {
			return Android.getInstance().getApplication().getString(R.string.setting_preset_message_car);
		} else if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.FLIC) {
			return Android.getInstance().getApplication().getString(R.string.setting_preset_message_flic);
		} else if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.MEETING) {
			return Android.getInstance().getApplication().getString(R.string.setting_preset_message_meeting);
		} else if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.OFFICE) {
			return Android.getInstance().getApplication().getString(R.string.setting_preset_message_office);
		} else if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.ON_MY_WAY) {
			return Android.getInstance().getApplication().getString(R.string.setting_preset_message_omw);
		} else if (preset_message_value == PresetMessageModeField.PRESET_MESSAGE.CUSTOM) {
			// The custom preset has no fixed text, so the description is whatever body the user
			// typed into the custom body field.
			return settings.getCustomBodyField().getValue().value.value;
		} else {
			// Reached for any preset value not matched above, including a null constant; this text
			// is a literal and is not localized.
			return "Invalid settings";
		}
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_preset_messsage_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_im_home_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_im_home_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_im_home_image);
	}

	/**
	 * Color.parseColor reads the six hex digits as red, green and blue and sets full opacity.
	 */
	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#64B6D4");
	}

	/**
	 * The editors are returned in display order: receivers, then preset selector, then custom
	 * body. Arrays.asList returns a fixed-size list, so callers cannot add or remove editors.
	 */
	@Override
	public List<FieldWrapper> getFieldWrappers(final PresetMessageSettings settings) {
		PhoneContactWrapper phoneContactWrapper = new PhoneContactWrapper(settings.getReceiversField(),
				Android.getInstance().getApplication().getString(R.string.settings_send_sms_receivers_label),
				null,
				true);
		PresetMessageModeFieldWrapper presetMessageModeFieldWrapper = new PresetMessageModeFieldWrapper(settings.getPresetMessageModeField(),
				Android.getInstance().getApplication().getString(R.string.settings_preset_message_label),
				null);
		// Declared final so the anonymous task below can capture it and change its visibility
		// later.
		final MultiLineTextFieldWrapper textInputFieldWrapper3 = new MultiLineTextFieldWrapper(settings.getCustomBodyField(),
				Android.getInstance().getApplication().getString(R.string.setting_preset_message_body_label),
				null);
		// The message body is only shown when the custom preset is selected
		final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
			@Override
			public void run() {
				// The outer value is checked for null before its preset is read, so an empty
				// selection hides the body instead of throwing.
				if (settings.getPresetMessageModeField().getValue().value != null && settings.getPresetMessageModeField().getValue().value.value == PresetMessageModeField.PRESET_MESSAGE.CUSTOM) {
					textInputFieldWrapper3.setVisibility(ModifyVisibility.Visibility.VISIBLE);
				} else {
					textInputFieldWrapper3.setVisibility(ModifyVisibility.Visibility.GONE);
				}
			}
		};
		// Running the task once before binding sets the body's visibility from the stored
		// settings; without it, the body keeps the wrapper's initial visibility until the listener
		// is first called.
		updateVisibility.run();
		// Registers a listener on the mode field whose link method re-runs the visibility task;
		// the settings object and the body wrapper stay reachable through the captured variables.
		settings.getPresetMessageModeField().bind(new Linkable<SelectField.SelectFieldValue<ScalarValue<PresetMessageModeField.PRESET_MESSAGE>>>() {
			@Override
			public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<PresetMessageModeField.PRESET_MESSAGE>>> bindable) {
				updateVisibility.run();
			}

			@Override
			public String getKey() {
				// The same constant key is used every time getFieldWrappers runs.
				return "PresetMessageActionWrapper.setupFields";
			}
		});
		return Arrays.asList(phoneContactWrapper, presetMessageModeFieldWrapper, textInputFieldWrapper3);
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.COMMUNICATION);
	}

	@Override
	public int getActionPriority() {
		return 4900;
	}
}
