/*
 * Combines recipients, a message-mode choice and a custom body for a preset message action.
 * Recipients and mode must always be valid, and the body counts only when the mode is CUSTOM.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.PresetMessageModeField;

public class PresetMessageSettings extends CompositeCondition {
	private final PhoneNumbersField phoneNumbersField;
	private final PlainStringField customBodyField;
	private final PresetMessageModeField presetMessageModeField;

	public PresetMessageSettings() {
		this.phoneNumbersField = new PhoneNumbersField();
		this.customBodyField = new PlainStringField();
		this.presetMessageModeField = new PresetMessageModeField();
	}

	public PresetMessageSettings(PhoneNumbersField phoneNumbersField, PlainStringField customBodyField, PresetMessageModeField presetMessageModeField) {
		this.phoneNumbersField = phoneNumbersField;
		this.customBodyField = customBodyField;
		this.presetMessageModeField = presetMessageModeField;
	}

	@Override
	public boolean isValid() {
		// For example, a non-CUSTOM mode with an invalid body still passes, because the right side
		// of the OR is skipped. Under CUSTOM, that same body makes the result false.
		return phoneNumbersField.isValid() && presetMessageModeField.isValid()
				&& (presetMessageModeField.getValue().value.value != PresetMessageModeField.PRESET_MESSAGE.CUSTOM
						|| customBodyField.isValid());
	}

	@Override
	public Bindable<?>[] getChildren() {
		// Children run recipients, mode, body, which differs from the field and constructor order
		// of recipients, body, mode.
		return new Bindable[]{phoneNumbersField, presetMessageModeField, customBodyField};
	}

	public PhoneNumbersField getReceiversField() {
		return phoneNumbersField;
	}

	public PresetMessageModeField getPresetMessageModeField() {
		return presetMessageModeField;
	}

	public PlainStringField getCustomBodyField() {
		return customBodyField;
	}
}
