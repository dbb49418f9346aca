/*
 * Holds one plain string field as the sole child of a composite condition, creating an empty field
 * when none is passed in.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

public class SingleFieldAction extends CompositeCondition {
	private final PlainStringField actionField;

	public SingleFieldAction() {
		this.actionField = new PlainStringField();
	}

	public SingleFieldAction(PlainStringField actionField) {
		this.actionField = actionField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		// Each call builds a fresh one-element array.
		return new Bindable[] { actionField };
	}

	public PlainStringField getActionField() {
		return actionField;
	}
}
