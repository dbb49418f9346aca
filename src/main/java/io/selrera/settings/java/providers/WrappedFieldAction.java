/*
 * Wraps one plain string field as the only child of a composite condition, making an empty field
 * when no field is given.
 */
package io.selrera.settings.java.providers;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

public class WrappedFieldAction extends CompositeCondition {

	private final PlainStringField actionField;

	public WrappedFieldAction(PlainStringField actionField) {
		this.actionField = actionField;
	}

	public WrappedFieldAction() {
		this.actionField = new PlainStringField();
	}

	@Override
	public Bindable<?>[] getChildren() {
		// Each call returns a new array.
		return new Bindable[] { actionField };
	}

	public PlainStringField getActionField() {
		return actionField;
	}
}
