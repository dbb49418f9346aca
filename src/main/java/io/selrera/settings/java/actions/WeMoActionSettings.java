/*
 * Holds the fields of a WeMo action and validates them by device type. A SWITCH type needs the
 * switch selection and the switch action. Any other non-null type needs the bridge light, the
 * switch action and the level. getChildren lists all five fields for the CompositeCondition base.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BridgeLightField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.WeMoSwitchMultiSelectField;
import io.selrera.settings.java.fields.WeMoTypeField;

public class WeMoActionSettings extends CompositeCondition {
	private final WeMoTypeField type;
	private final BridgeLightField bridgeLight;
	private final WeMoSwitchMultiSelectField switches;
	private final SwitchField switchAction;
	private final MultiIntegerField level;

	public WeMoActionSettings() {
		this.type = new WeMoTypeField();
		this.bridgeLight = new BridgeLightField();
		this.switches = new WeMoSwitchMultiSelectField();
		this.switchAction = new SwitchField();
		this.level = new MultiIntegerField();
		// After construction the level's value is replaced with a box holding 100, so a new
		// instance starts at that level rather than at whatever the field's own constructor set.
		this.level.getValue().value = new Equatable.ValueBox<>(100);
	}

	public WeMoActionSettings(WeMoTypeField type, BridgeLightField bridgeLight, WeMoSwitchMultiSelectField switches, SwitchField switchAction, MultiIntegerField level) {
		this.type = type;
		this.bridgeLight = bridgeLight;
		this.switches = switches;
		this.switchAction = switchAction;
		this.level = level;
	}

	public WeMoTypeField getWeMoTypeField() {
		return type;
	}

	public BridgeLightField getWeMoLightField() {
		return bridgeLight;
	}

	public WeMoSwitchMultiSelectField getWeMoSwitchField() {
		return switches;
	}

	public SwitchField getSwitchField() {
		return switchAction;
	}

	public MultiIntegerField getBrightnessField() {
		return level;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				type,
				bridgeLight,
				switches,
				switchAction,
				level
		};
	}

	@Override
	public boolean isValid() {
		// The type is tested for a null selection here instead of by calling isValid on the type
		// field, and a null selection fails at once.
		final Equatable.ScalarValue<WeMoTypeField.WEMO_TYPE> type = this.type.getValue().value;
		if (type == null)
			return false;
		if (type.value == WeMoTypeField.WEMO_TYPE.SWITCH) {
			return this.switches.isValid() && this.switchAction.isValid();
		} else {
			return this.bridgeLight.isValid() && this.switchAction.isValid() && this.level.isValid();
		}
	}
}
