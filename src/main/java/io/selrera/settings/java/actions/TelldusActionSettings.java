/*
 * Holds the fields for a Telldus device action and checks that the fields needed by the selected
 * device type and dimmer action are valid. The device type picks a branch in isValid: switch
 * actions check the switch and switch setting fields, and dimmer actions check the dimmer action
 * and step fields, plus the level field for SET. getChildren always returns all six fields in
 * declaration order, whichever branch applies. The default constructor creates new fields with the
 * level starting at 190, and the other constructor stores the six fields it is given.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.TelldusTypeField;
import io.selrera.settings.java.fields.ValueField;

public class TelldusActionSettings extends CompositeCondition {

	private final TelldusTypeField telldusType;
	private final SwitchField switchField;
	private final MultiStringSelectField switchSettingField;
	private final DimmerActionField dimmerActionField;
	private final MultiIntegerField levelField;
	private final MultiStringSelectField dimmerStepField;

	public TelldusTypeField getTelldusType() {
		return telldusType;
	}

	public MultiStringSelectField getDimmerStepField() {
		return dimmerStepField;
	}

	public DimmerActionField getDimmerActionField() {
		return dimmerActionField;
	}

	public MultiIntegerField getLevelField() {
		return levelField;
	}

	public TelldusActionSettings() {
		this.telldusType = new TelldusTypeField();
		this.switchField = new SwitchField();
		this.switchSettingField = new MultiStringSelectField();
		this.dimmerActionField = new DimmerActionField();
		this.levelField = new MultiIntegerField(new ValueField.ValueFieldValue<Equatable.ValueBox<Integer>>(new Equatable.ValueBox<Integer>(190)));
		this.dimmerStepField = new MultiStringSelectField();
	}

	public TelldusActionSettings(TelldusTypeField telldusType, SwitchField switchField, MultiStringSelectField switchSettingField, DimmerActionField dimmerActionField, MultiIntegerField levelField, MultiStringSelectField dimmerStepField) {
		this.telldusType = telldusType;
		this.switchField = switchField;
		this.switchSettingField = switchSettingField;
		this.dimmerActionField = dimmerActionField;
		this.levelField = levelField;
		this.dimmerStepField = dimmerStepField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[] { telldusType, switchField, switchSettingField, dimmerActionField, levelField, dimmerStepField };
	}

	public SwitchField getSwitchField() {
		return switchField;
	}

	public MultiStringSelectField getSwitchSettingField() {
		return switchSettingField;
	}

	/**
	 * The type is validated first so that its value can be compared. Any type other than SWITCH or
	 * DIMMER is invalid.
	 */
	@Override
	public boolean isValid() {
		if (!telldusType.isValid())
			return false;
		if (telldusType.getValue().value.value == TelldusTypeField.TelldusType.SWITCH)
			return switchField.isValid() && switchSettingField.isValid();
		else if (telldusType.getValue().value.value == TelldusTypeField.TelldusType.DIMMER) {
			// This is checked before the nested value is dereferenced below, which would otherwise
			// throw a NullPointerException when no dimmer action is set.
			if (dimmerActionField.getValue().value == null)
				return false;
			// UP and DOWN do not check the level field, so an invalid level does not block them;
			// only SET requires it.
			if (dimmerActionField.getValue().value.value == DimmerActionField.DimmerAction.DOWN || dimmerActionField.getValue().value.value == DimmerActionField.DimmerAction.UP)
				return dimmerActionField.isValid() && dimmerStepField.isValid();
			else if (dimmerActionField.getValue().value.value == DimmerActionField.DimmerAction.SET)
				return dimmerActionField.isValid() && levelField.isValid() && dimmerStepField.isValid();
			else
				return false;
		} else
			return false;
	}
}
