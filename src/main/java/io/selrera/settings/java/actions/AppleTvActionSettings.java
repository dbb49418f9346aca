/*
 * Groups the four fields of an Apple TV action and decides when they form a complete setting.
 * getChildren hands all four to the CompositeCondition base as Bindable children. isValid always
 * requires the action and its state, and requires the seek direction and value only when the
 * action is SEEK.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SeekDirectionField;
import io.selrera.settings.java.fields.SingleStringSelectField;

public class AppleTvActionSettings extends CompositeCondition {

	private final AppleTVActionField appleTvAction;
	private final SingleStringSelectField actionState;
	private final SeekDirectionField seekDirection;
	private final MultiIntegerField optionalValue;

	public AppleTVActionField getAppleTvAction() {
		return appleTvAction;
	}

	public SingleStringSelectField getActionState() {
		return actionState;
	}

	public SeekDirectionField getSeekDirection() {
		return seekDirection;
	}

	public MultiIntegerField getOptionalValue() {
		return optionalValue;
	}

	public AppleTvActionSettings() {
		this.appleTvAction = new AppleTVActionField();
		this.actionState = new SingleStringSelectField();
		this.seekDirection = new SeekDirectionField();
		this.optionalValue = new MultiIntegerField();
	}

	public AppleTvActionSettings(AppleTVActionField appleTvAction, SingleStringSelectField actionState, SeekDirectionField seekDirection, MultiIntegerField optionalValue) {
		this.appleTvAction = appleTvAction;
		this.actionState = actionState;
		this.seekDirection = seekDirection;
		this.optionalValue = optionalValue;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				appleTvAction,
				seekDirection,
				optionalValue,
				actionState
		};
	}

	@Override
	public boolean isValid() {
		if (!appleTvAction.isValid() || !actionState.isValid())
			return false;
		// This line is reached only after appleTvAction.isValid() has passed, so the selected
		// action is read from a field already checked.
		final AppleTVActionField.Action action = appleTvAction.getValue().value.value;
		if (action == AppleTVActionField.Action.SEEK) {
			return seekDirection.isValid() && optionalValue.isValid();
		} else {
			return true;
		}
	}
}
