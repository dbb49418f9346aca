package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiStringSelectField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * Pairs a multi-select of Flic buttons with a single config selection. isValid is not
 * overridden, so no rule ties the two together here.
 */
public class ChangeConfigActionSettings extends CompositeCondition {

	private final MultiStringSelectField flics;
	private final SingleStringSelectField config;

	public ChangeConfigActionSettings() {
		this.flics = new MultiStringSelectField();
		this.config = new SingleStringSelectField();
	}

	public ChangeConfigActionSettings(MultiStringSelectField flics, SingleStringSelectField config) {
		this.flics = flics;
		this.config = config;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				flics,
				config
		};
	}

	public SingleStringSelectField getConfigField() {
		return config;
	}

	public MultiStringSelectField getFlicsField() {
		return flics;
	}
}
