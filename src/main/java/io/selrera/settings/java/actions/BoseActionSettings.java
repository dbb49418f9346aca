/*
 * Holds the fields of a Bose speaker action and checks them against the chosen action. isValid
 * first requires the action field and then branches. NAVIGATE needs the navigate choice and the
 * device, and also the volume action and level when navigation is VOLUME. PRESET needs the device
 * and the preset, and every other action needs only the device. getChildren exposes all six fields
 * to the CompositeCondition base.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.IntegerField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class BoseActionSettings extends CompositeCondition {

	private final BoseActionField action;
	private final SingleStringSelectField device;
	private final MusicNavigateField navigate;
	private final VolumeActionField volumeAction;
	private final MultiIntegerField volumeLevel;
	private final IntegerField preset;

	public BoseActionField getActionField() {
		return action;
	}

	public IntegerField getBosePresetField() {
		return preset;
	}

	public MultiIntegerField getVolumeField() {
		return volumeLevel;
	}

	public VolumeActionField getVolumeActionField() {
		return volumeAction;
	}

	public BoseActionSettings() {
		this.action = new BoseActionField();
		this.device = new SingleStringSelectField();
		this.navigate = new MusicNavigateField();
		this.volumeAction = new VolumeActionField();
		this.volumeLevel = new MultiIntegerField();
		this.preset = new IntegerField();
	}

	/**
	 * The parameter order puts preset before volumeLevel, unlike the field declarations and
	 * getChildren, so callers must pass them in this order.
	 */
	public BoseActionSettings(BoseActionField action, SingleStringSelectField device, MusicNavigateField navigate, VolumeActionField volumeAction, IntegerField preset, MultiIntegerField volumeLevel) {
		this.action = action;
		this.device = device;
		this.navigate = navigate;
		this.volumeAction = volumeAction;
		this.preset = preset;
		this.volumeLevel = volumeLevel;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				action,
				device,
				navigate,
				volumeAction,
				volumeLevel,
				preset
		};
	}

	public SingleStringSelectField getBoseSpeakerField() {
		return device;
	}

	public MusicNavigateField getNavigateField() {
		return navigate;
	}

	@Override
	public boolean isValid() {
		if (!action.isValid())
			return false;
		// This local variable shadows the field, so the code below reaches the field through
		// this.action.
		final BoseActionField.BOSE_ACTION action = this.action.getValue().value.value;
		if (action == BoseActionField.BOSE_ACTION.NAVIGATE) {
			if (!this.navigate.isValid() || !this.device.isValid())
				return false;
			// Example: action NAVIGATE with navigation VOLUME and a valid device returns the
			// combined validity of volumeAction and volumeLevel. Any other navigation returns true
			// without looking at them.
			final MusicNavigateField.NAVIGATE navigate = this.navigate.getValue().value.value;
			if (navigate == MusicNavigateField.NAVIGATE.VOLUME) {
				return this.volumeAction.isValid() && this.volumeLevel.isValid();
			}
			return true;
		} else if (action == BoseActionField.BOSE_ACTION.PRESET) {
			return this.device.isValid() && this.preset.isValid();
		} else {
			return device.isValid();
		}
	}
}
