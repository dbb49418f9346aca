package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiStringSelectField;

/**
 * A single multi-select of items. isComposite is not overridden, so no action-specific rule
 * applies here.
 */
public class WinkActionSettings extends CompositeCondition {

	private final MultiStringSelectField items;

	public MultiStringSelectField getSceneField() {
		return items;
	}

	public WinkActionSettings() {
		this.items = new MultiStringSelectField();
	}

	public WinkActionSettings(MultiStringSelectField items) {
		this.items = items;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				items
		};
	}
}
