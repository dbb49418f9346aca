package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Holds one plain string field named enabled, not a boolean field. isValid is not overridden
 * here.
 */
public class ToggleActionSettings extends CompositeCondition {

	private final PlainStringField enabled;

	public ToggleActionSettings() {
		this.enabled = new PlainStringField();
	}

	public ToggleActionSettings(PlainStringField enabled) {
		this.enabled = enabled;
	}

	public PlainStringField getEnabled() {
		return enabled;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{enabled};
	}
}
