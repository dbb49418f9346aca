package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiStringSelectField;

/**
 * A single multi-select of scenes. isValid is not overridden, so no action-specific rule
 * applies here.
 */
public class WinkActionSettings extends CompositeCondition {

	private final MultiStringSelectField scenes;

	public MultiStringSelectField getSceneField() {
		return scenes;
	}

	public WinkActionSettings() {
		this.scenes = new MultiStringSelectField();
	}

	public WinkActionSettings(MultiStringSelectField scenes) {
		this.scenes = scenes;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				scenes
		};
	}
}
