/*
 * Action kind UNSUPPORTED. Its only constructor is protected and passes null for the id, settings,
 * duration and data, so only subclasses or code in the same package can create one.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.settings.java.actions.UnsupportedActionSettings;

public class UnsupportedAction extends BaseAction<UnsupportedActionSettings, Void> {
	@Override
	public Kind getType() {
		return getUnsupportedType();
	}

	public enum Type implements Kind {
		UNSUPPORTED
	}

	public Type getUnsupportedType() {
		return Type.UNSUPPORTED;
	}

	/**
	 * All four base values are null, so an instance carries no id or settings of its own.
	 */
	protected UnsupportedAction() {
		super(null, null, null, null);
	}
}
